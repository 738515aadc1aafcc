// Stand-in for Minecraft's held item renderer (HeldItemRenderer): first-person transforms and one quad for the held item.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

import org.joml.Matrix4f;

public class class_759 {
	private static final class_1921 ITEM = new class_1921("item", VertexFormat.class_5596.field_27382);

	private class_1799 lastStack;

	public void renderItem(float tickDelta, class_4587 matrices, class_4597 vertexConsumers, class_746 player) {
		class_1799 stack = player.method_6047();
		// A new stack is raised from below unless the swap animation is skipped.
		float equipProgress = lastStack == null || method_65910(lastStack, stack) || shouldSkipHandAnimationOnSwap() ? 0.0F : 1.0F;
		lastStack = stack;
		float swingProgress = 0.0F;
		class_1306 arm = player.method_6068();
		matrices.method_22903();
		swingArm(equipProgress, swingProgress, matrices, arm == class_1306.field_6183 ? 1 : -1, arm);
		applyEquipOffset(matrices, arm, equipProgress);
		applySwingOffset(matrices, arm, swingProgress);
		if (!stack.method_7960()) {
			Matrix4f matrix = matrices.method_23760().method_23761();
			class_4588 buffer = vertexConsumers.getBuffer(ITEM);
			buffer.method_22918(matrix, -0.5F, -0.5F, 0.0F).method_1336(255, 255, 255, 255);
			buffer.method_22918(matrix, 0.5F, -0.5F, 0.0F).method_1336(255, 255, 255, 255);
			buffer.method_22918(matrix, 0.5F, 0.5F, 0.0F).method_1336(255, 255, 255, 255);
			buffer.method_22918(matrix, -0.5F, 0.5F, 0.0F).method_1336(255, 255, 255, 255);
		}
		matrices.method_22909();
	}

	/** The two stacks count as the same held item. */
	protected boolean method_65910(class_1799 oldStack, class_1799 newStack) {
		return oldStack == newStack;
	}

	private boolean shouldSkipHandAnimationOnSwap() {
		return false;
	}

	private void swingArm(float equipProgress, float swingProgress, class_4587 matrices, int armX, class_1306 arm) {
		matrices.method_46416(armX * -0.4F * swingProgress, 0.2F * swingProgress, -0.2F * swingProgress);
	}

	private void applyEquipOffset(class_4587 matrices, class_1306 arm, float equipProgress) {
		int direction = arm == class_1306.field_6183 ? 1 : -1;
		matrices.method_46416(direction * 0.56F, -0.52F - equipProgress * 0.6F, -0.72F);
	}

	private void applySwingOffset(class_4587 matrices, class_1306 arm, float swingProgress) {
		int direction = arm == class_1306.field_6183 ? 1 : -1;
		matrices.method_22907(class_7833.field_40716.rotationDegrees(direction * -20.0F * swingProgress));
		matrices.method_22907(class_7833.field_40714.rotationDegrees(-80.0F * swingProgress));
	}
}
