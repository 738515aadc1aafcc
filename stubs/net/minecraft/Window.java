// Stand-in for Minecraft's game window (Window): 1280x720, GUI scale 1, a fixed non-zero handle.
package net.minecraft;

public class Window {
	private final int width = 1280;
	private final int height = 720;

	public long method_4490() {
		return 1L;
	}

	public int method_4480() {
		return width;
	}

	public int method_4507() {
		return height;
	}

	public int method_4489() {
		return width;
	}

	public int method_4506() {
		return height;
	}

	public int method_4486() {
		return width;
	}
}
