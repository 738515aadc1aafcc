/*
 * Cancels inventory clicks on locked player slots while LockSlotManager is enabled. The clicked
 * index is looked up in the handler's field_7761 list, and a creative wrapper slot is unwrapped to
 * the slot it holds. The click is dropped when that slot belongs to the clicking player's own
 * inventory and its method_34266 index is locked. Because the lock is keyed by that inventory
 * index rather than the handler index, one lock covers the slot in every screen.
 */
package com.vallalor.mixin;

import com.vallalor.lockslot.LockSlotManager;

import java.lang.reflect.Field;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_2371;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1703.class)
public abstract class ScreenHandlerLockSlotMixin {
    @Shadow
    @Final
    public class_2371<class_1735> field_7761;

    @Inject(method = "onSlotClick", at = @At("HEAD"), cancellable = true)
    private void baltika$onSlotClick(int slotIndex, int button, class_1713 actionType, class_1657 player, CallbackInfo ci) {
        LockSlotManager manager = LockSlotManager.getInstance();
        class_310 client = class_310.method_1551();
        if (!manager.isEnabled()) {
            return;
        }
        // Goes on only when the client's method_18854 reports true.
        if (!client.method_18854()) {
            return;
        }
        if (player == null) {
            return;
        }
        // Negative or out-of-range indices reach vanilla handling unchanged.
        if (slotIndex < 0 || slotIndex >= field_7761.size()) {
            return;
        }

        class_1735 slot = field_7761.get(slotIndex);
        slot = baltika$resolveSlot(slot);
        if (slot == null) {
            return;
        }

        class_1661 inventory = player.method_31548();
        // This is an identity check: slots of other inventories in the same screen are never
        // blocked, even if their index is locked.
        if (slot.field_7871 == inventory && manager.isLocked(slot.method_34266())) {
            // Cancelling at HEAD drops the whole click, so no item moves.
            ci.cancel();
        }
    }

    // Creative-mode slots wrap the real slot in a field named "slot"
    private static class_1735 baltika$resolveSlot(class_1735 slot) {
        if (slot == null) {
            return null;
        }
        String className = slot.getClass().getName();
        // Matched by class name. getDeclaredField searches only the runtime class, and a missing
        // field, an access failure or a non-slot value returns the wrapper unchanged.
        if (className.contains("Creative") && className.endsWith("Slot")) {
            try {
                Field field = slot.getClass().getDeclaredField("slot");
                field.setAccessible(true);
                Object value = field.get(slot);
                if (value instanceof class_1735) {
                    return (class_1735) value;
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return slot;
    }
}
