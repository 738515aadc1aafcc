// Stand-in for Minecraft's item type (Item): identity-compared; id and durability for the console and HUDs.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class class_1792 {
	private static final Map<String, class_1792> BY_ID = new HashMap<>();
	private final String id;
	private final int maxDamage;

	public class_1792(String id, int maxDamage) {
		this.id = id;
		this.maxDamage = maxDamage;
		BY_ID.put(id, this);
	}

	/** e.g. "minecraft:diamond_sword". */
	public String getId() {
		return id;
	}

	public int getMaxDamage() {
		return maxDamage;
	}

	/** Item by id, with or without the "minecraft:" namespace; null when unknown. */
	public static class_1792 byId(String id) {
		Objects.requireNonNull(class_1802.AIR);
		return BY_ID.get(id.contains(":") ? id : "minecraft:" + id);
	}

	@Override
	public String toString() {
		return id;
	}
}
