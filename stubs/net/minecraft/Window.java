// Stand-in for Minecraft's game window (Window): 1280x720, GUI scale 1, a GLFW window on GLFW's null platform (no display needed).
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class Window {
	private final int width = 1280;
	private final int height = 720;
	private final long handle;

	public Window() {
		GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
		if (!GLFW.glfwInit()) {
			throw new IllegalStateException("GLFW could not start");
		}
		GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
		handle = GLFW.glfwCreateWindow(width, height, "Minecraft", 0L, 0L);
		// Without focus GLFW ignores glfwSetCursorPos.
		GLFW.glfwFocusWindow(handle);
	}

	public long method_4490() {
		return handle;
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
