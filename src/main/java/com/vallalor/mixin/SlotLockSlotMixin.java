/*
 * Makes locked slots of the player's inventory refuse item insertion and removal while
 * LockSlotManager is enabled and the client's method_18854 reports true. A slot matches when its
 * field_7871 inventory is the player's inventory by identity and its field_7875 index is locked.
 * Slots of other containers are unaffected.
 */
package com.vallalor.mixin;

import com.vallalor.lockslot.LockSlotManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_1735.class)
public abstract class SlotLockSlotMixin {
    @Shadow
    @Final
    public class_1263 field_7871;

    @Shadow
    @Final
    private int field_7875;

    @Inject(method = "canInsert", at = @At("HEAD"), cancellable = true)
    private void baltika$canInsert(class_1799 stack, CallbackInfoReturnable<Boolean> cir) {
        // canInsert gets no player, so the client's own player supplies the inventory, and a
        // missing player disables the check.
        LockSlotManager manager = LockSlotManager.getInstance();
        class_310 client = class_310.method_1551();
        if (!manager.isEnabled()) {
            return;
        }
        if (client.field_1724 == null) {
            return;
        }
        if (!client.method_18854()) {
            return;
        }

        class_1661 playerInventory = client.field_1724.method_31548();
        if (field_7871 == playerInventory && manager.isLocked(field_7875)) {
            // Setting the return value on this cancellable callback ends the call with false;
            // unlocked slots keep vanilla's answer.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "canTakeItems", at = @At("HEAD"), cancellable = true)
    private void baltika$canTakeItems(class_1657 player, CallbackInfoReturnable<Boolean> cir) {
        LockSlotManager manager = LockSlotManager.getInstance();
        class_310 client = class_310.method_1551();
        if (!manager.isEnabled()) {
            return;
        }
        if (!client.method_18854()) {
            return;
        }
        if (player == null) {
            return;
        }

        // Here the inventory comes from the player passed in rather than from the client's player.
        if (field_7871 == player.method_31548() && manager.isLocked(field_7875)) {
            cir.setReturnValue(false);
        }
    }
}
