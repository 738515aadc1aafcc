// Stand-in for Minecraft's chat HUD (ChatHud): prints each added line and each sent message added to its history.
package net.minecraft;

public class class_338 {
	private final class_310 field_2062;

	public class_338(class_310 client) {
		this.field_2062 = client;
	}

	public void addMessage(class_2561 message) {
		addMessage(message, null, null);
	}

	public void addMessage(class_2561 message, class_7469 signature, class_7591 indicator) {
		// Printed only. Minecraft also keeps the line for display.
		System.out.println("[chat] " + message.getString());
	}

	public void method_1803(String message) {
		System.out.println("[history] " + message);
	}
}
