// Stand-in for Minecraft's input key (InputUtil.Key): a keyboard key or mouse button with its display name.
package net.minecraft;

public class InputKey {
	private final String name;

	public InputKey(String name) {
		this.name = name;
	}

	public class_2561 method_27445() {
		return class_2561.method_43470(name);
	}
}
