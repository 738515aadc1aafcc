// Stand-in for Minecraft's parsed server address (ServerAddress): host without the port.
package net.minecraft;

public class class_639 {
	private final String host;

	private class_639(String host) {
		this.host = host;
	}

	public static class_639 method_2950(String address) {
		String text = address.trim();
		int colon = text.lastIndexOf(':');
		return new class_639(colon > 0 ? text.substring(0, colon) : text);
	}

	public String method_2952() {
		return host;
	}
}
