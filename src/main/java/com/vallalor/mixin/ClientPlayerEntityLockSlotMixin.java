/*
 * Stops the client player from dropping the selected item while LockSlotManager is enabled and
 * reports that slot as locked. The slot index comes from field_1724.method_31548().method_67532(),
 * and returning false cancels vanilla's drop. A disabled manager or a null field_1724 lets the
 * drop proceed.
 */
package com.vallalor.mixin;

import com.vallalor.lockslot.LockSlotManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_746.class)
public abstract class ClientPlayerEntityLockSlotMixin {

    @Inject(method = "dropSelectedItem", at = @At("HEAD"), cancellable = true)
    private void baltika$blockDropSelectedItem(boolean dropEntireStack, CallbackInfoReturnable<Boolean> callbackInfo) {
        LockSlotManager manager = LockSlotManager.getInstance();
        class_310 client = class_310.method_1551();

        if (!manager.isEnabled() || client.field_1724 == null) {
            return;
        }

        if (manager.isLocked(client.field_1724.method_31548().method_67532())) {
            // The drop is refused whether one item or the whole stack was requested.
            callbackInfo.setReturnValue(false);
        }
    }
}
