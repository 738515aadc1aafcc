// Stand-in for Minecraft's damage source (DamageSource): attacker, direct entity and position.
package net.minecraft;

public class class_1282 {
	private final class_1297 attacker;
	private final class_1297 source;
	private final class_243 position;

	public class_1282(class_1297 attacker, class_1297 source, class_243 position) {
		this.attacker = attacker;
		this.source = source;
		this.position = position;
	}

	public class_1297 method_5529() {
		return attacker;
	}

	public class_1297 method_5526() {
		return source;
	}

	public class_243 method_5510() {
		return position;
	}
}
