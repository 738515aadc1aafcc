// Stand-in for Minecraft's item cooldown manager (ItemCooldownManager): entries by group id and a tick counter.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1796 {
	private final Map<class_2960, Entry> entries = new HashMap<>();
	private int tick;

	public boolean method_7904(class_1799 stack) {
		class_2960 group = method_62836(stack);
		Entry entry = group == null ? null : entries.get(group);
		return entry != null && entry.endTick > tick;
	}

	/** Cooldown group of the stack: its item id; null for an empty stack. */
	public class_2960 method_62836(class_1799 stack) {
		if (stack == null || stack.method_7960()) {
			return null;
		}
		// The group is always the item id here; Minecraft uses the stack's cooldown group
		// component when it has one.
		String id = stack.method_7909().getId();
		int colon = id.indexOf(':');
		return class_2960.method_60655(id.substring(0, colon), id.substring(colon + 1));
	}

	/** Puts the stack's item on cooldown for the given ticks (console). */
	public void set(class_1799 stack, int ticks) {
		class_2960 group = method_62836(stack);
		if (group != null) {
			entries.put(group, new Entry(tick, tick + ticks));
		}
	}

	/** Advances one tick and drops finished cooldowns. */
	public void update() {
		tick++;
		entries.values().removeIf(entry -> entry.endTick <= tick);
	}

	public static class Entry {
		public final int startTick;
		public final int endTick;

		public Entry(int startTick, int endTick) {
			this.startTick = startTick;
			this.endTick = endTick;
		}
	}
}
