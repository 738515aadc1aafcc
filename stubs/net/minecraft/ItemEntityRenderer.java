// Stand-in for Minecraft's dropped item renderer (ItemEntityRenderer): fills the item render state and draws the item.
package net.minecraft;

import java.util.Locale;

import com.mojang.blaze3d.vertex.VertexFormat;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class ItemEntityRenderer {
	private static final class_1921 DROPPED = new class_1921("dropped_item", VertexFormat.class_5596.field_27382);

	public void updateRenderState(ItemEntity entity, class_10039 state, float tickProgress) {
		state.stack = entity.getStack();
		state.pos = entity.method_30950(tickProgress);
	}

	/** One quad at the item, tallied as "dropped <item> size=<scale of the matrix>". */
	public void render(class_10039 state, class_4587 matrices, class_4597 vertexConsumers, class_243 cameraPos) {
		matrices.method_22903();
		class_243 pos = state.pos.method_1020(cameraPos);
		matrices.method_22904(pos.field_1352, pos.field_1351, pos.field_1350);
		Matrix4f matrix = matrices.method_23760().method_23761();
		class_4588 buffer = vertexConsumers.getBuffer(DROPPED);
		buffer.method_22918(matrix, -0.25F, 0.0F, 0.0F).method_1336(255, 255, 255, 255);
		buffer.method_22918(matrix, 0.25F, 0.0F, 0.0F).method_1336(255, 255, 255, 255);
		buffer.method_22918(matrix, 0.25F, 0.5F, 0.0F).method_1336(255, 255, 255, 255);
		buffer.method_22918(matrix, -0.25F, 0.5F, 0.0F).method_1336(255, 255, 255, 255);
		class_4597.class_4598.note(String.format(Locale.ROOT, "dropped %s size=%.2f", state.stack.method_7909(), matrix.getScale(new Vector3f()).x));
		matrices.method_22909();
	}
}
