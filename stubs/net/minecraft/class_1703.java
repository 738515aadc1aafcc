// Stand-in for Minecraft's screen handler (ScreenHandler): slots, cursor stack and a plain click path.
package net.minecraft;

public class class_1703 {
	public final class_2371<class_1735> field_7761 = new class_2371<>();
	public final int field_7763;
	private class_1799 cursorStack = class_1799.field_8037;

	public class_1703(int syncId) {
		this.field_7763 = syncId;
	}

	/** The player's inventory screen: one slot per inventory index, slot id = index. */
	public static class_1703 ofPlayerInventory(class_1661 inventory) {
		class_1703 handler = new class_1703(0);
		for (int index = 0; index < inventory.method_5439(); index++) {
			int x, y;
			if (index < 9) {
				x = 8 + index * 18;
				y = 142;
			} else if (index < 36) {
				x = 8 + (index - 9) % 9 * 18;
				y = 84 + (index - 9) / 9 * 18;
			} else if (index < 40) {
				x = 8;
				y = 8 + (39 - index) * 18;
			} else {
				x = 77;
				y = 62;
			}
			// Slot ids equal inventory indices here, unlike the game's player screen, whose ids
			// run crafting result, crafting grid, armour 5-8, main 9-35, hotbar 36-44, offhand 45.
			handler.addSlot(new class_1735(inventory, index, x, y));
		}
		return handler;
	}

	public void addSlot(class_1735 slot) {
		slot.field_7874 = field_7761.size();
		field_7761.add(slot);
	}

	public class_1799 method_34255() {
		return cursorStack;
	}

	public void onSlotClick(int slotIndex, int button, class_1713 actionType, class_1657 player) {
		if (slotIndex < 0 || slotIndex >= field_7761.size()) {
			return;
		}
		class_1735 slot = field_7761.get(slotIndex);
		class_1799 stack = slot.method_7677();
		switch (actionType) {
			case PICKUP -> {
				if (cursorStack.method_7960()) {
					if (!stack.method_7960() && slot.canTakeItems(player)) {
						cursorStack = stack;
						slot.setStack(class_1799.field_8037);
					}
				} else if (slot.canInsert(cursorStack)) {
					if (stack.method_7960()) {
						slot.setStack(cursorStack);
						cursorStack = class_1799.field_8037;
					} else if (class_1799.method_31577(cursorStack, stack)) {
						// Merges with no stack-size cap, unlike the game, which fills only up to
						// the item's maximum count and leaves the rest on the cursor.
						stack.setCount(stack.getCount() + cursorStack.getCount());
						cursorStack = class_1799.field_8037;
					} else if (slot.canTakeItems(player)) {
						slot.setStack(cursorStack);
						cursorStack = stack;
					}
				}
			}
			case field_7793 -> {
				for (class_1735 other : field_7761) {
					if (!cursorStack.method_7960() && class_1799.method_31577(cursorStack, other.method_7677()) && other.canTakeItems(player)) {
						cursorStack.setCount(cursorStack.getCount() + other.method_7677().getCount());
						other.setStack(class_1799.field_8037);
					}
				}
			}
			case field_7794 -> {
				if (stack.method_7960() || !slot.canTakeItems(player)) {
					return;
				}
				boolean toMain = slot.method_34266() < 9;
				for (class_1735 target : field_7761) {
					int index = target.method_34266();
					boolean inRange = toMain ? index >= 9 && index < 36 : index < 9;
					if (target != slot && target.field_7871 == slot.field_7871 && inRange && !target.method_7681() && target.canInsert(stack)) {
						target.setStack(stack);
						slot.setStack(class_1799.field_8037);
						return;
					}
				}
			}
			case field_7791 -> {
				class_1661 inventory = player.method_31548();
				class_1799 other = inventory.method_5438(button);
				if (slot.canTakeItems(player) && slot.canInsert(other)) {
					inventory.setStack(button, stack);
					slot.setStack(other);
				}
			}
			case field_7795 -> {
				// A throw empties the slot (button 1) or takes one item, as the client predicts it.
				if (stack.method_7960() || !slot.canTakeItems(player)) {
					return;
				}
				if (button == 1 || stack.getCount() <= 1) {
					slot.setStack(class_1799.field_8037);
				} else {
					stack.setCount(stack.getCount() - 1);
				}
			}
		}
	}
}
