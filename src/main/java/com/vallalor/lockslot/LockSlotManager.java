package com.vallalor.lockslot;

import com.vallalor.module.Modules;
import com.vallalor.module.misc.LockSlotModule;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/**
 * Holds the locked slots of the player's inventory, by inventory index (0-8 hotbar, 9-35 main,
 * 36-39 armour, 40 off hand), for the lock-slot mixins. Locks live in memory for the session.
 */
@Environment(EnvType.CLIENT)
public final class LockSlotManager {
    /**
     * The one shared set of locks. The constructor is package-private, so another instance made in
     * this package keeps locks of its own.
     */
    private static final LockSlotManager INSTANCE = new LockSlotManager();
    /**
     * Used only when the Lock Slot module is not registered.
     */
    private static final int DEFAULT_OVERLAY_COLOR = 0x6AFFC857;

    /**
     * Keyed by index alone, so a lock stays on the slot, not on the item that was in it. Not
     * synchronized.
     */
    private final Set<Integer> lockedSlots = new HashSet<>();

    LockSlotManager() {
    }

    public static LockSlotManager getInstance() {
        return INSTANCE;
    }

    /** Locks are enforced only while the Lock Slot module is on. */
    public boolean isEnabled() {
        LockSlotModule module = Modules.get(LockSlotModule.class);
        return module != null && module.isEnabled();
    }

    public boolean isLocked(int inventoryIndex) {
        return lockedSlots.contains(inventoryIndex);
    }

    /**
     * Unlocks a locked slot, or locks a slot that holds an item. An empty slot or an index outside
     * the inventory is refused and returns false.
     */
    public boolean toggleSlot(class_1661 inventory, int index) {
        // Removing first lets a locked slot be unlocked even when it is now empty or out of range.
        if (lockedSlots.remove(index)) {
            return true;
        }
        // The bounds are checked before method_5438, so an index outside the inventory never
        // reaches it.
        if (index < 0 || index >= inventory.method_5439() || inventory.method_5438(index).method_7960()) {
            return false;
        }
        return lockedSlots.add(index);
    }

    public void unlockSlot(int index) {
        lockedSlots.remove(index);
    }

    public int getOverlayColor() {
        LockSlotModule module = Modules.get(LockSlotModule.class);
        return module != null ? module.getOverlayColor() : DEFAULT_OVERLAY_COLOR;
    }

    public static boolean isLockKey(int keyCode) {
        LockSlotModule module = Modules.get(LockSlotModule.class);
        // Falls back to left Alt when the module is missing.
        int lockKey = module != null ? module.getLockKeyCode() : GLFW.GLFW_KEY_LEFT_ALT;
        // GLFW_KEY_UNKNOWN never counts as the lock key, even when the configured key is unknown.
        return keyCode != GLFW.GLFW_KEY_UNKNOWN && keyCode == lockKey;
    }

    /**
     * Keys that would move the hovered item out of its slot: the drop key and the hotbar keys. The
     * key code is known here, so method_1417 does not consult the scan code.
     */
    public static boolean isProtectedSlotKey(int keyCode) {
        class_310 client = class_310.method_1551();
        // Before the client or its options exist, no key is treated as protected.
        if (keyCode == GLFW.GLFW_KEY_UNKNOWN || client == null || client.field_1690 == null) {
            return false;
        }
        if (client.field_1690.field_1869.method_1417(keyCode, 0)) {
            return true;
        }
        // A match on any of the hotbar bindings is enough.
        for (var hotbarKey : client.field_1690.field_1852) {
            if (hotbarKey.method_1417(keyCode, 0)) {
                return true;
            }
        }
        return false;
    }
}
