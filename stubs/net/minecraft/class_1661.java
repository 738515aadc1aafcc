// Stand-in for Minecraft's player inventory (PlayerInventory): 0-8 hotbar, 9-35 main, 36-39 armour (feet..head), 40 offhand.
package net.minecraft;

import java.util.Arrays;

public class class_1661 implements class_1263 {
	private final class_1799[] stacks = new class_1799[41];
	private int selectedSlot;

	public class_1661() {
		Arrays.fill(stacks, class_1799.field_8037);
	}

	@Override
	public class_1799 method_5438(int slot) {
		return slot >= 0 && slot < stacks.length ? stacks[slot] : class_1799.field_8037;
	}

	@Override
	public int method_5439() {
		return stacks.length;
	}

	@Override
	public void setStack(int slot, class_1799 stack) {
		stacks[slot] = stack == null ? class_1799.field_8037 : stack;
	}

	/** Selected hotbar index. */
	public int method_67532() {
		return selectedSlot;
	}

	public void setSelectedSlot(int slot) {
		this.selectedSlot = slot;
	}
}
