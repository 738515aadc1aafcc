/*
 * Overrides the fog color and water fog color getters of the targeted class with AmbienceModule
 * values, each under its own switch. If the module is absent or the switch is off, the getter
 * returns its normal result.
 */
package com.vallalor.mixin;

import com.vallalor.module.Modules;
import com.vallalor.module.paint.AmbienceModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4763;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_4763.class)
public abstract class BiomeEffectsAmbienceMixin {
    /**
     * The handler reads no instance state, so every instance of the targeted class returns the
     * same overridden color while the switch is on.
     */
    @Inject(method = "getFogColor", at = @At("HEAD"), cancellable = true)
    private void baltika$getFogColor(CallbackInfoReturnable<Integer> cir) {
        AmbienceModule ambience = Modules.get(AmbienceModule.class);
        if (ambience == null || !ambience.customFogColor()) return;
        cir.setReturnValue(ambience.getFogColor());
    }

    @Inject(method = "getWaterFogColor", at = @At("HEAD"), cancellable = true)
    private void baltika$getWaterFogColor(CallbackInfoReturnable<Integer> cir) {
        AmbienceModule ambience = Modules.get(AmbienceModule.class);
        if (ambience == null || !ambience.customWaterFogColor()) return;
        cir.setReturnValue(ambience.getWaterFogColor());
    }
}
