/*
 * Runs at the start of every handleInputEvents call on class_310, looks up the module registered
 * under the name Freelook, and checks that it exists and is enabled.
 */
package com.vallalor.mixin;

import com.vallalor.module.ModuleRegistry;
import com.vallalor.module.misc.FreelookModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class) // Targetează clasa MinecraftClient
public class MinecraftMixin {

    // Injectăm metoda handleInputEvents care procesează evenimentele de input
    @Inject(method = "handleInputEvents", at = @At("HEAD"))
    private void onHandleInputEvents(CallbackInfo ci) {
        // The lookup is by name, so the cast holds only if that name maps to a FreelookModule; a
        // null result passes the cast and is caught by the null check.
        FreelookModule freelookModule = (FreelookModule) ModuleRegistry.getByName("Freelook");
        if (freelookModule != null && freelookModule.isEnabled()) {
        }
    }
}
