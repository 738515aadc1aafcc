// Stand-in for Minecraft's item tag key (never named by the mod): a fixed set of items.
package net.minecraft;

import java.util.Set;

public class ItemTag {
	private final Set<class_1792> items;

	public ItemTag(class_1792... items) {
		this.items = Set.of(items);
	}

	public boolean contains(class_1792 item) {
		return items.contains(item);
	}
}
