// Stand-in for Minecraft's held item renderer (HeldItemRenderer): first-person transforms, a quad for each held item or the bare hand.
package net.minecraft;

import java.util.Locale;

import com.mojang.blaze3d.vertex.VertexFormat;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_759 {
	private static final class_1921 ITEM = new class_1921("item", VertexFormat.class_5596.field_27382);
	private static final class_1921 ARM = new class_1921("arm", VertexFormat.class_5596.field_27382);

	private class_1799 lastStack;

	public void renderItem(float tickDelta, class_4587 matrices, class_4597 vertexConsumers, class_746 player) {
		// Equip progress is only 0 or 1 here; Minecraft eases it over ticks and interpolates it by
		// tickDelta.
		class_1799 stack = player.method_6047();
		// A new stack is raised from below unless the swap animation is skipped.
		float equipProgress = lastStack == null || method_65910(lastStack, stack) || shouldSkipHandAnimationOnSwap() ? 0.0F : 1.0F;
		lastStack = stack;
		class_1306 arm = player.method_6068();
		float swingProgress = player.getHandSwingProgress(tickDelta);
		class_4597.class_4598.note(String.format(Locale.ROOT, "swing progress=%.2f duration=%d", swingProgress, player.getHandSwingDuration()));
		renderFirstPersonItem(player, arm, swingProgress, stack, equipProgress, matrices, vertexConsumers);
		class_1799 offStack = player.method_31548().method_5438(40);
		if (!offStack.method_7960()) {
			// The off hand never swings here; Minecraft swings whichever hand was last swung.
			renderFirstPersonItem(player, arm == class_1306.field_6183 ? class_1306.LEFT : class_1306.field_6183, 0.0F, offStack, 0.0F, matrices, vertexConsumers);
		}
	}

	/** One arm: its item, or the bare hand when it holds nothing (only the main arm shows a bare hand). */
	private void renderFirstPersonItem(class_746 player, class_1306 arm, float swingProgress, class_1799 stack, float equipProgress, class_4587 matrices, class_4597 vertexConsumers) {
		matrices.method_22903();
		swingArm(equipProgress, swingProgress, matrices, arm == class_1306.field_6183 ? 1 : -1, arm);
		applyEquipOffset(matrices, arm, equipProgress);
		applySwingOffset(matrices, arm, swingProgress);
		// Minecraft draws the bare arm only when the player is not invisible; this stub does not
		// check.
		if (stack.method_7960()) {
			renderArm(matrices, vertexConsumers, arm);
		} else {
			draw(matrices, vertexConsumers, ITEM, "held " + stack.method_7909() + " " + armName(arm));
		}
		matrices.method_22909();
	}

	private void renderArm(class_4587 matrices, class_4597 vertexConsumers, class_1306 arm) {
		draw(matrices, vertexConsumers, ARM, "hand " + armName(arm));
	}

	/** One quad, tallied with where it ends up: "<what> pos=x,y,z rot=x,y,z scale=s" (rotation in degrees). */
	private static void draw(class_4587 matrices, class_4597 vertexConsumers, class_1921 layer, String what) {
		Matrix4f matrix = matrices.method_23760().method_23761();
		class_4588 buffer = vertexConsumers.getBuffer(layer);
		buffer.method_22918(matrix, -0.5F, -0.5F, 0.0F).method_1336(255, 255, 255, 255);
		buffer.method_22918(matrix, 0.5F, -0.5F, 0.0F).method_1336(255, 255, 255, 255);
		buffer.method_22918(matrix, 0.5F, 0.5F, 0.0F).method_1336(255, 255, 255, 255);
		buffer.method_22918(matrix, -0.5F, 0.5F, 0.0F).method_1336(255, 255, 255, 255);
		Vector3f pos = matrix.getTranslation(new Vector3f());
		Vector3f rot = matrix.getEulerAnglesXYZ(new Vector3f());
		class_4597.class_4598.note(String.format(Locale.ROOT, "%s pos=%.2f,%.2f,%.2f rot=%d,%d,%d scale=%.2f", what, pos.x, pos.y, pos.z,
				Math.round(Math.toDegrees(rot.x)), Math.round(Math.toDegrees(rot.y)), Math.round(Math.toDegrees(rot.z)), matrix.getScale(new Vector3f()).x));
	}

	private static String armName(class_1306 arm) {
		return arm == class_1306.field_6183 ? "right" : "left";
	}

	/** The two stacks count as the same held item. */
	protected boolean method_65910(class_1799 oldStack, class_1799 newStack) {
		return oldStack == newStack;
	}

	private boolean shouldSkipHandAnimationOnSwap() {
		return false;
	}

	private void swingArm(float equipProgress, float swingProgress, class_4587 matrices, int armX, class_1306 arm) {
		// Linear here; Minecraft shapes these offsets with sine curves of the progress.
		matrices.method_46416(armX * -0.4F * swingProgress, 0.2F * swingProgress, -0.2F * swingProgress);
	}

	private void applyEquipOffset(class_4587 matrices, class_1306 arm, float equipProgress) {
		int direction = arm == class_1306.field_6183 ? 1 : -1;
		matrices.method_46416(direction * 0.56F, -0.52F - equipProgress * 0.6F, -0.72F);
	}

	private void applySwingOffset(class_4587 matrices, class_1306 arm, float swingProgress) {
		int direction = arm == class_1306.field_6183 ? 1 : -1;
		// Minecraft applies four rotations, including fixed 45-degree turns, with sine-shaped
		// progress.
		matrices.method_22907(class_7833.field_40716.rotationDegrees(direction * -20.0F * swingProgress));
		matrices.method_22907(class_7833.field_40714.rotationDegrees(-80.0F * swingProgress));
	}
}
