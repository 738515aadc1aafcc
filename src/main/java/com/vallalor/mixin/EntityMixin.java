/*
 * When freelook is active, look input for players is sent to FreelookModule's own rotation and the
 * vanilla look change is cancelled.
 */
package com.vallalor.mixin;

import com.vallalor.module.ModuleRegistry;
import com.vallalor.module.misc.FreelookModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1297.class)
public class EntityMixin {
    /**
     * While freelook is active, player look changes are routed into the freelook rotation
     * instead of turning the entity.
     */
    @Inject(method = "changeLookDirection", at = @At("HEAD"), cancellable = true)
    public void onChangeLookDirection(double deltaX, double deltaY, CallbackInfo ci) {
        // The module is found by its registered name and cast, so a module registered as
        // "Freelook" with another type would throw ClassCastException here.
        FreelookModule freeLook = (FreelookModule) ModuleRegistry.getByName("Freelook");
        if (freeLook == null || !freeLook.isEnabled()) return;
        // Both the module's enabled switch and its separate freelook state must be on before input
        // is redirected.
        if (!freeLook.isFreelookEnabled()) return;

        // Only player instances are redirected and cancelled; all other entities keep the vanilla
        // look change.
        if ((Object) this instanceof class_1657) {
            freeLook.updateFreelookRotation(deltaX, deltaY);
            ci.cancel();
        }
    }
}
