// Stand-in for Minecraft's 2D draw context (DrawContext): records drawn text and fills after the 2D matrix transform.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
	private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
	/** One "[draw] text ..." line per drawn text, in drawing order. */
	public final List<String> texts = new ArrayList<>();
	/** Filled rectangles as {x1, y1, x2, y2, argb}, transformed. */
	public final List<int[]> fills = new ArrayList<>();

	public Matrix3x2fStack method_51448() {
		return matrices;
	}

	private Vector2f transform(float x, float y) {
		return matrices.transformPosition(x, y, new Vector2f());
	}

	public void method_25294(int x1, int y1, int x2, int y2, int argb) {
		Vector2f from = transform(x1, y1);
		Vector2f to = transform(x2, y2);
		fills.add(new int[] {Math.round(from.x), Math.round(from.y), Math.round(to.x), Math.round(to.y), argb});
	}

	/** Empty text draws nothing, so it is not recorded. */
	public void method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
		if (text.isEmpty()) {
			return;
		}
		Vector2f at = transform(x, y);
		texts.add(String.format("[draw] text \"%s\" x=%d y=%d color=#%08X", text, Math.round(at.x), Math.round(at.y), color));
	}

	/** Draws a GUI sprite, recorded as "[draw] sprite <id> x= y=". */
	public void drawSprite(String id, int x, int y, int width, int height) {
		Vector2f at = transform(x, y);
		texts.add(String.format("[draw] sprite %s x=%d y=%d", id, Math.round(at.x), Math.round(at.y)));
	}

	/** Draws an item icon (nothing to record). */
	public void drawItem(class_1309 entity, class_1937 world, class_1799 stack, int x, int y, int seed) {
	}

	/** Draws the count of a stack of more than one, and a durability bar for a damaged one. */
	public void drawStackOverlay(class_327 textRenderer, class_1799 stack, int x, int y, String countText) {
		if (stack.method_7960()) {
			return;
		}
		if (stack.getCount() != 1 || countText != null) {
			String text = countText == null ? String.valueOf(stack.getCount()) : countText;
			method_51433(textRenderer, text, x + 17 - textRenderer.method_1727(text), y + 9, 0xFFFFFFFF, true);
		}
		if (stack.isDamageable() && stack.getDamage() > 0) {
			int width = Math.round(13.0F - stack.getDamage() * 13.0F / stack.getMaxDamage());
			method_25294(x + 2, y + 13, x + 15, y + 15, 0xFF000000);
			// Always green here. Minecraft shades the bar from green to red as damage grows.
			method_25294(x + 2, y + 13, x + 2 + width, y + 14, 0xFF00FF00);
		}
	}
}
