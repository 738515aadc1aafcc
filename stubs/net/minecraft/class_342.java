// Stand-in for Minecraft's text field (TextFieldWidget): text, cursor, grey suggestion and a change listener.
package net.minecraft;

import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

public class class_342 {
	private String text = "";
	private int cursor;
	private String suggestion;
	private Consumer<String> changedListener = text -> { };

	public void setChangedListener(Consumer<String> listener) {
		this.changedListener = listener;
	}

	public String method_1882() {
		return text;
	}

	/** The grey completion shown after the text; null hides it. */
	public void method_1887(String suggestion) {
		this.suggestion = suggestion;
	}

	public String getSuggestion() {
		return suggestion;
	}

	/** Inserts text at the cursor. */
	public void method_1867(String inserted) {
		// No length cap here. Minecraft's text field limits text to 32 characters by default.
		text = text.substring(0, cursor) + inserted + text.substring(cursor);
		cursor += inserted.length();
		changedListener.accept(text);
	}

	/** Refuses what the game never lets into a text field: control characters, DEL and the section sign. */
	public boolean charTyped(char chr, int modifiers) {
		if (chr < ' ' || chr == 127 || chr == '\u00a7') {
			return false;
		}
		method_1867(String.valueOf(chr));
		return true;
	}

	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (keyCode == GLFW.GLFW_KEY_BACKSPACE && cursor > 0) {
			text = text.substring(0, cursor - 1) + text.substring(cursor);
			cursor--;
			changedListener.accept(text);
			return true;
		}
		if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT) {
			cursor = Math.max(0, Math.min(text.length(), cursor + (keyCode == GLFW.GLFW_KEY_LEFT ? -1 : 1)));
			return true;
		}
		return false;
	}
}
