// Stand-in for Minecraft's item type (Item): identity-compared; id and durability for the console and HUDs.
package net.minecraft;

public class class_1792 {
	private final String id;
	private final int maxDamage;

	public class_1792(String id, int maxDamage) {
		this.id = id;
		this.maxDamage = maxDamage;
	}

	/** e.g. "minecraft:diamond_sword". */
	public String getId() {
		return id;
	}

	public int getMaxDamage() {
		return maxDamage;
	}

	@Override
	public String toString() {
		return id;
	}
}
