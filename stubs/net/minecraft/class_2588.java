// Stand-in for Minecraft's translatable text content: the key is shown as is (no language files).
package net.minecraft;

public class class_2588 implements TextContent {
	private final String key;

	public class_2588(String key) {
		this.key = key;
	}

	public String method_11022() {
		return key;
	}

	@Override
	public String getString() {
		return key;
	}
}
