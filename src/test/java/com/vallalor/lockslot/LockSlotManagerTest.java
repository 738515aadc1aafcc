package com.vallalor.lockslot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

import org.junit.jupiter.api.Test;

class LockSlotManagerTest {
	@Test
	void onlySlotsHoldingAnItemCanBeLocked() {
		LockSlotManager manager = new LockSlotManager();
		class_1661 inventory = new class_1661();
		inventory.setStack(3, new class_1799(class_1802.field_8543, 16));

		assertFalse(manager.toggleSlot(inventory, 0));
		assertFalse(manager.toggleSlot(inventory, -1));
		assertFalse(manager.toggleSlot(inventory, inventory.method_5439()));
		assertFalse(manager.isLocked(0));

		assertTrue(manager.toggleSlot(inventory, 3));
		assertTrue(manager.isLocked(3));
		assertTrue(manager.toggleSlot(inventory, 3));
		assertFalse(manager.isLocked(3));
	}

	@Test
	void aLockOnAnEmptiedSlotCanStillBeReleased() {
		LockSlotManager manager = new LockSlotManager();
		class_1661 inventory = new class_1661();
		inventory.setStack(40, new class_1799(class_1802.field_8543, 1));
		assertTrue(manager.toggleSlot(inventory, 40));

		inventory.setStack(40, class_1799.field_8037);
		assertTrue(manager.toggleSlot(inventory, 40));
		assertFalse(manager.isLocked(40));

		assertTrue(manager.toggleSlot(new class_1661() {
			@Override
			public class_1799 method_5438(int slot) {
				return new class_1799(class_1802.field_8543, 1);
			}
		}, 7));
		manager.unlockSlot(7);
		assertFalse(manager.isLocked(7));
	}
}
