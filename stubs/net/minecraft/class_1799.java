// Stand-in for Minecraft's item stack (ItemStack): item, count and damage.
package net.minecraft;

import java.util.Arrays;
import java.util.stream.Collectors;

public class class_1799 {
	public static final class_1799 field_8037 = new class_1799(class_1802.AIR, 0);
	private final class_1792 item;
	private int count;
	private int damage;

	public class_1799(class_1792 item, int count) {
		this.item = item;
		this.count = count;
	}

	/** Whether the two stacks hold the same item, so one could merge into the other. */
	public static boolean method_31577(class_1799 first, class_1799 second) {
		return first.method_7909() == second.method_7909();
	}

	public boolean method_7960() {
		return item == class_1802.AIR || count <= 0;
	}

	public class_1792 method_7909() {
		return method_7960() ? class_1802.AIR : item;
	}

	public boolean method_31573(ItemTag tag) {
		return tag.contains(method_7909());
	}

	public boolean method_31574(class_1792 item) {
		return method_7909() == item;
	}

	public int getCount() {
		return method_7960() ? 0 : count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getDamage() {
		return damage;
	}

	public void setDamage(int damage) {
		// Stored as given; Minecraft clamps damage to 0..max damage.
		this.damage = damage;
	}

	public int getMaxDamage() {
		return item.getMaxDamage();
	}

	public boolean isDamageable() {
		return getMaxDamage() > 0;
	}

	/** Something to eat: the apples, golden carrot and chorus fruit. */
	public boolean isFood() {
		class_1792 item = method_7909();
		// A fixed list here; in Minecraft any stack with a food component counts.
		return item == class_1802.field_8279 || item == class_1802.field_8463 || item == class_1802.field_8367 || item == class_1802.field_8071 || item == class_1802.field_8233;
	}

	/** Readable name from the item id, e.g. "Diamond Sword". */
	public String getName() {
		String path = item.getId().substring(item.getId().indexOf(':') + 1);
		return Arrays.stream(path.split("_")).map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1)).collect(Collectors.joining(" "));
	}
}
