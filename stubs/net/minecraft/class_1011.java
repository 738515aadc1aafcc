// Stand-in for Minecraft's native image (NativeImage): a real ARGB pixel array.
package net.minecraft;

public class class_1011 {
	private final int width;
	private final int[] pixels;

	public class_1011(int width, int height) {
		this.width = width;
		this.pixels = new int[width * height];
	}

	public void method_61941(int x, int y, int argb) {
		// An x past the width lands on the next row; Minecraft's image throws instead.
		pixels[y * width + x] = argb;
	}

	public int getColor(int x, int y) {
		return pixels[y * width + x];
	}
}
