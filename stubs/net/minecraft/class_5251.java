// Stand-in for Minecraft's text colour (TextColor): made for a style, never shown.
package net.minecraft;

public class class_5251 {
	public static class_5251 method_27717(int rgb) {
		// The colour is ignored here; Minecraft's text colour keeps it.
		return new class_5251();
	}
}
