// Stand-in for Minecraft's key binding (KeyBinding): a key code and whether it is held.
package net.minecraft;

public class GameKeyBinding {
	private final int keyCode;
	private final boolean mouseButton;
	private boolean pressed;

	public GameKeyBinding(int keyCode, boolean mouseButton) {
		this.keyCode = keyCode;
		this.mouseButton = mouseButton;
	}

	public int getKeyCode() {
		return keyCode;
	}

	public boolean isMouseButton() {
		return mouseButton;
	}

	public boolean method_1417(int keyCode, int scanCode) {
		return !mouseButton && keyCode == this.keyCode;
	}

	public boolean method_1434() {
		return pressed;
	}

	public void method_23481(boolean pressed) {
		this.pressed = pressed;
	}
}
