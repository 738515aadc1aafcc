// Stand-in for Minecraft's text renderer (TextRenderer): 6 pixels a character; text drawn in the world is printed.
package net.minecraft;

import org.joml.Matrix4f;

public class class_327 {
	public int method_1727(String text) {
		// Fixed six pixels a character here. Minecraft uses each glyph's own width.
		return text.length() * 6;
	}

	public void method_27521(String text, float x, float y, int color, boolean shadow, Matrix4f matrix, class_4597 consumers,
			class_6415 layerType, int backgroundColor, int light) {
		System.out.println(String.format("[draw] world-text \"%s\" color=#%08X", text, color));
	}

	public enum class_6415 {
		field_33993
	}
}
