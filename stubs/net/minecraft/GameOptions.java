// Stand-in for Minecraft's game options (GameOptions): key bindings, perspective, gamma and volumes.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public class GameOptions {
	public final GameKeyBinding forwardKey = key(GLFW.GLFW_KEY_W);
	public final GameKeyBinding backKey = key(GLFW.GLFW_KEY_S);
	public final GameKeyBinding leftKey = key(GLFW.GLFW_KEY_A);
	public final GameKeyBinding rightKey = key(GLFW.GLFW_KEY_D);
	public final GameKeyBinding sprintKey = key(GLFW.GLFW_KEY_LEFT_CONTROL);
	public final GameKeyBinding field_1832 = key(GLFW.GLFW_KEY_LEFT_SHIFT);
	public final GameKeyBinding field_1869 = key(GLFW.GLFW_KEY_Q);
	public final GameKeyBinding field_1886;
	public final GameKeyBinding[] field_1852 = new GameKeyBinding[9];
	public boolean field_1842;
	private final List<GameKeyBinding> allKeys;
	private final class_7172<Double> gamma = new class_7172<>(class_2561.method_43471("options.gamma"), 0.5);
	private class_5498 perspective = class_5498.FIRST_PERSON;

	public GameOptions() {
		for (int i = 0; i < 9; i++) {
			field_1852[i] = key(GLFW.GLFW_KEY_1 + i);
		}
		allKeys = new ArrayList<>(List.of(forwardKey, backKey, leftKey, rightKey, sprintKey, field_1832, field_1869));
		allKeys.addAll(List.of(field_1852));
		field_1886 = new GameKeyBinding(GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
		allKeys.add(field_1886);
	}

	private static GameKeyBinding key(int code) {
		return new GameKeyBinding(code, false);
	}

	/** Every key binding, for the keyboard and mouse to update their pressed state. */
	public List<GameKeyBinding> allKeys() {
		return allKeys;
	}

	public class_5498 method_31044() {
		return perspective;
	}

	public void method_31043(class_5498 perspective) {
		this.perspective = perspective;
	}

	public class_7172<Double> method_42473() {
		return gamma;
	}

	/**
	 * Every sound category gives full volume 1.0 in this stub, unlike Minecraft, which returns the
	 * volume set in the options for that category.
	 */
	public float method_71978(class_3419 category) {
		return 1.0F;
	}
}
