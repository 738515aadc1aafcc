// Stand-in for Minecraft's text (Text): literal, translatable and empty texts with their plain string.
package net.minecraft;

public interface class_2561 {
	static class_5250 method_43470(String text) {
		return new class_5250(() -> text);
	}

	static class_2561 method_30163(String text) {
		return method_43470(text);
	}

	static class_2561 method_43471(String key) {
		return new class_5250(new class_2588(key));
	}

	static class_2561 method_43473() {
		return method_43470("");
	}

	String getString();

	TextContent method_10851();

	class_2561 method_27661();
}
