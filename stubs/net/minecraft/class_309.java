// Stand-in for Minecraft's keyboard handler (Keyboard): key and char input, held keys and the clipboard.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

import org.lwjgl.glfw.GLFW;

public class class_309 {
	private final class_310 client;
	private final Set<Integer> held = new HashSet<>();
	private String clipboard = "";

	public class_309(class_310 client) {
		this.client = client;
	}

	public boolean isHeld(int key) {
		return held.contains(key);
	}

	public String method_1460() {
		return clipboard;
	}

	public void method_1455(String text) {
		clipboard = text;
	}

	/** With a screen open a press or repeat goes to the screen; otherwise key bindings follow the key, T opens chat and Escape the game menu. */
	public void onKey(long window, int key, int scancode, int action, int mods) {
		boolean down = action != GLFW.GLFW_RELEASE;
		if (down) {
			held.add(key);
		} else {
			held.remove(key);
		}
		class_437 screen = client.field_1755;
		if (screen != null) {
			if (down) {
				screen.keyPressed(key, scancode, mods);
			}
		} else {
			for (GameKeyBinding binding : client.field_1690.allKeys()) {
				if (binding.method_1417(key, scancode)) {
					binding.method_23481(down);
					if (down) {
						binding.onKeyPressed();
					}
				}
			}
			// Chat opens on a fixed T here. Minecraft opens it through the rebindable chat key.
			if (action == GLFW.GLFW_PRESS && key == GLFW.GLFW_KEY_T) {
				client.method_1507(new class_408(""));
			} else if (action == GLFW.GLFW_PRESS && key == GLFW.GLFW_KEY_ESCAPE) {
				client.method_1507(new class_433());
			}
		}
	}

	public void onChar(long window, int codePoint, int modifiers) {
		class_437 screen = client.field_1755;
		if (screen != null) {
			for (char chr : Character.toChars(codePoint)) {
				screen.charTyped(chr, modifiers);
			}
		}
	}
}
