// Stand-in for Minecraft's in-game overlay renderer (InGameOverlayRenderer): the underwater and fire overlays.
package net.minecraft;

import org.joml.Matrix4f;

public class class_4603 {
	/** The local player is burning (set from the console). */
	public static boolean playerOnFire;

	/** Draws the first-person overlays that apply to the player. */
	public static void renderOverlays(class_4587 matrices, class_4597 vertexConsumers) {
		class_310 client = class_310.method_1551();
		if (client.field_1724.method_5869()) {
			renderUnderwaterOverlay(client, matrices, vertexConsumers);
		}
		// Minecraft checks whether the player is burning; here a static flag decides.
		if (playerOnFire) {
			renderFireOverlay(matrices, vertexConsumers);
		}
	}

	/** Two flame quads, one on each side of the view. */
	private static void renderFireOverlay(class_4587 matrices, class_4597 vertexConsumers) {
		class_1058 sprite = class_1088.field_5370.method_24148();
		class_4588 buffer = vertexConsumers.getBuffer(class_1921.method_65217(sprite.method_45852()));
		for (int side = 0; side < 2; side++) {
			matrices.method_22903();
			matrices.method_46416(-(side * 2 - 1) * 0.24F, -0.3F, 0.0F);
			Matrix4f matrix = matrices.method_23760().method_23761();
			buffer.method_22918(matrix, -0.5F, -0.5F, -0.5F).method_22913(sprite.method_4577(), sprite.method_4575()).method_22915(1.0F, 1.0F, 1.0F, 0.9F);
			buffer.method_22918(matrix, 0.5F, -0.5F, -0.5F).method_22913(sprite.method_4594(), sprite.method_4575()).method_22915(1.0F, 1.0F, 1.0F, 0.9F);
			buffer.method_22918(matrix, 0.5F, 0.5F, -0.5F).method_22913(sprite.method_4594(), sprite.method_4593()).method_22915(1.0F, 1.0F, 1.0F, 0.9F);
			buffer.method_22918(matrix, -0.5F, 0.5F, -0.5F).method_22913(sprite.method_4577(), sprite.method_4593()).method_22915(1.0F, 1.0F, 1.0F, 0.9F);
			matrices.method_22909();
		}
		class_4597.class_4598.note("fire overlay");
	}

	/** One faint quad of the underwater texture over the whole view. */
	private static void renderUnderwaterOverlay(class_310 client, class_4587 matrices, class_4597 vertexConsumers) {
		class_4588 buffer = vertexConsumers.getBuffer(class_1921.method_65217(class_2960.method_60655("minecraft", "textures/misc/underwater.png")));
		Matrix4f matrix = matrices.method_23760().method_23761();
		buffer.method_22918(matrix, -1.0F, -1.0F, -0.5F).method_22915(1.0F, 1.0F, 1.0F, 0.1F);
		buffer.method_22918(matrix, 1.0F, -1.0F, -0.5F).method_22915(1.0F, 1.0F, 1.0F, 0.1F);
		buffer.method_22918(matrix, 1.0F, 1.0F, -0.5F).method_22915(1.0F, 1.0F, 1.0F, 0.1F);
		buffer.method_22918(matrix, -1.0F, 1.0F, -0.5F).method_22915(1.0F, 1.0F, 1.0F, 0.1F);
	}
}
