/*
 * Adjusts the time of day reported by class_638.class_5271 when SkyTweaksModule asks to override
 * it. The hook runs at RETURN, so vanilla's value is read first and handed to resolveTimeOfDay,
 * whose result replaces it. With no module, or with the override off, the vanilla value passes
 * through.
 */
package com.vallalor.mixin;

import com.vallalor.module.Modules;
import com.vallalor.module.paint.SkyTweaksModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_638.class_5271.class)
public abstract class ClientWorldPropertiesSkyTweaksMixin {

    @Inject(method = "getTimeOfDay", at = @At("RETURN"), cancellable = true)
    public void baltika$overrideTimeOfDay(CallbackInfoReturnable<Long> cir) {
        SkyTweaksModule module = Modules.get(SkyTweaksModule.class);
        if (module == null || !module.shouldOverrideTime()) {
            return;
        }

        // The real time is passed along so the module can derive the shown time from it.
        long realTime = cir.getReturnValue();
        long desired = module.resolveTimeOfDay(realTime);
        cir.setReturnValue(desired);
    }
}
