/*
 * Checks that toggling a lock is refused for an empty slot or a slot outside the inventory, works
 * on a filled slot, and still releases that slot after its stack is cleared.
 */
package com.vallalor.lockslot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

import org.junit.jupiter.api.Test;

class LockSlotManagerTest {
    @Test
    void onlySlotsHoldingAnItemCanBeLockedAndAnEmptiedOneIsStillReleased() {
        LockSlotManager manager = new LockSlotManager();
        class_1661 inventory = new class_1661();
        inventory.setStack(3, new class_1799(class_1802.field_8543, 16));

        // Slot 0 was never filled and -1 lies below the first slot, so both toggles must return
        // false and leave slot 0 unlocked.
        assertFalse(manager.toggleSlot(inventory, 0));
        assertFalse(manager.toggleSlot(inventory, -1));
        // The value of method_5439() on the same inventory is passed as a slot index and must be
        // refused as well.
        assertFalse(manager.toggleSlot(inventory, inventory.method_5439()));
        assertFalse(manager.isLocked(0));

        assertTrue(manager.toggleSlot(inventory, 3));
        assertTrue(manager.isLocked(3));
        // Clearing the stack after locking must not trap the lock: the next toggle still returns
        // true and unlocks slot 3.
        inventory.setStack(3, class_1799.field_8037);
        assertTrue(manager.toggleSlot(inventory, 3));
        assertFalse(manager.isLocked(3));
    }
}
