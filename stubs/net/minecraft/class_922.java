// Stand-in for Minecraft's living entity renderer (LivingEntityRenderer): render state, hurt overlay, body and name tag.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

import org.joml.Matrix4f;

public class class_922<T extends class_1309, S extends class_10042, M extends class_583<? super S>> extends class_897 {
	private static final class_1921 BODY = new class_1921("entity", VertexFormat.class_5596.field_27382);
	private static final int FULL_BRIGHT = 15728880;

	/**
	 * Fills only field_53460, unlike Minecraft's LivingEntityRenderer, which copies much more of
	 * the entity into the state.
	 */
	public void updateRenderState(T entity, S state, float tickProgress) {
		state.field_53460 = entity.field_6235 > 0;
	}

	public static int getOverlay(class_10042 state, float whiteOverlayProgress) {
		return class_4608.method_23625(class_4608.method_23210(whiteOverlayProgress), class_4608.method_23212(state.field_53460));
	}

	/**
	 * Draws one entity: its body as six quads, the hurt tint its overlay samples (tallied as
	 * "hurt <name> tint=#AARRGGBB") and its name tag.
	 */
	public void render(T entity, S state, float tickProgress, class_4587 matrices, class_4597 vertexConsumers, class_243 cameraPos, class_4608 overlayTexture) {
		updateRenderState(entity, state, tickProgress);
		int overlay = getOverlay(state, 0.0F);
		class_243 pos = entity.method_30950(tickProgress).method_1020(cameraPos);
		Matrix4f matrix = matrices.method_23760().method_23761();
		class_4588 buffer = vertexConsumers.getBuffer(BODY);
		for (int vertex = 0; vertex < 24; vertex++) {
			buffer.method_22918(matrix, (float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350).method_1336(255, 255, 255, 255);
		}
		if (overlay >>> 16 < 8) {
			class_4597.class_4598.note("hurt " + entity.method_5477().getString() + " tint=" + String.format("#%08X", overlayTexture.getColor(overlay)));
		}
		renderLabelIfPresent(state, entity.method_5476(), matrices, vertexConsumers, FULL_BRIGHT);
	}
}
