// Stand-in for Minecraft's mouse handler (Mouse): cursor position, lock state, buttons, scrolling and mouse look.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_312 {
	private final class_310 client;
	private double x;
	private double y;
	private double deltaX;
	private double deltaY;
	private int heldButton = -1;
	private boolean cursorLocked = true;

	public class_312(class_310 client) {
		this.client = client;
		centre();
	}

	private void centre() {
		x = client.method_22683().method_4480() / 2.0;
		y = client.method_22683().method_4507() / 2.0;
		GLFW.glfwSetCursorPos(client.method_22683().method_4490(), x, y);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	/** Locks and centres the cursor, in the GLFW window too. */
	public void lockCursor() {
		cursorLocked = true;
		centre();
	}

	public void unlockCursor() {
		cursorLocked = false;
	}

	/** A press goes to the open screen; without one, mouse key bindings (attack) follow the button and an attack press swings the arm. */
	public void onMouseButton(long window, int button, int action, int mods) {
		boolean press = action == GLFW.GLFW_PRESS;
		heldButton = press ? button : -1;
		class_437 screen = client.field_1755;
		if (screen != null) {
			if (press) {
				screen.mouseClicked(x, y, button);
			}
		} else {
			for (GameKeyBinding binding : client.field_1690.allKeys()) {
				if (binding.isMouseButton() && binding.getKeyCode() == button) {
					binding.method_23481(press);
				}
			}
			if (press && button == client.field_1690.field_1886.getKeyCode() && client.field_1724 != null) {
				client.field_1724.swingHand();
			}
		}
	}

	public void onMouseScroll(long window, double horizontal, double vertical) {
		class_437 screen = client.field_1755;
		if (screen != null) {
			screen.mouseScrolled(x, y, horizontal, vertical);
		}
	}

	/** Raw window coordinates; while locked the movement is kept for the next updateMouse. */
	public void onCursorPos(long window, double x, double y) {
		double dx = x - this.x;
		double dy = y - this.y;
		this.x = x;
		this.y = y;
		if (cursorLocked) {
			deltaX += dx;
			deltaY += dy;
		}
		class_437 screen = client.field_1755;
		if (screen != null) {
			screen.mouseMoved(x, y);
			if (heldButton >= 0) {
				screen.mouseDragged(x, y, heldButton, dx, dy);
			}
		}
	}

	/** Turns the player by the movement gathered while the cursor was locked. */
	public void updateMouse(double timeDelta) {
		if (cursorLocked && client.field_1724 != null && (deltaX != 0 || deltaY != 0)) {
			// Raw deltas here. Minecraft first scales them by the mouse sensitivity option.
			client.field_1724.changeLookDirection(deltaX, deltaY);
		}
		deltaX = 0;
		deltaY = 0;
	}
}
