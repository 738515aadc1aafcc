// Stand-in for Minecraft's text style (Style): the stand-in prints plain text, so a style holds nothing.
package net.minecraft;

public class class_2583 {
	public static final class_2583 field_24360 = new class_2583();

	public class_2583 method_27703(class_5251 color) {
		// Ignores the colour; Minecraft returns a coloured copy.
		return this;
	}
}
