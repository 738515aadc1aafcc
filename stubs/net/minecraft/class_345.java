// Stand-in for Minecraft's client boss bar (ClientBossBar): its title.
package net.minecraft;

public class class_345 {
	private final class_2561 title;

	public class_345(class_2561 title) {
		this.title = title;
	}

	public class_2561 method_5414() {
		return title;
	}
}
