// Stand-in for Minecraft's key binding (KeyBinding): a key code, whether it is held and its presses not yet handled.
package net.minecraft;

public class GameKeyBinding {
	private final int keyCode;
	private final boolean mouseButton;
	private boolean pressed;
	private int timesPressed;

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

	/**
	 * Ignores scanCode, which Minecraft uses for keys without a code.
	 */
	public boolean method_1417(int keyCode, int scanCode) {
		return !mouseButton && keyCode == this.keyCode;
	}

	public boolean method_1434() {
		return pressed;
	}

	public void method_23481(boolean pressed) {
		this.pressed = pressed;
	}

	/** Counts a press (or repeat) of the key. */
	public void onKeyPressed() {
		timesPressed++;
	}

	/** Takes one counted press; false when none is left. */
	public boolean wasPressed() {
		if (timesPressed == 0) {
			return false;
		}
		timesPressed--;
		return true;
	}
}
