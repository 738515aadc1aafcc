/*
 * Replaces the results of the water, foliage and grass color lookups of the targeted class with
 * fixed colors from AmbienceModule whenever that module exists and the matching custom-color
 * switch is on. Otherwise the original lookup runs unchanged. Each handler ignores the world and
 * position it receives, so an override gives the same color at every position.
 */
package com.vallalor.mixin;

import com.vallalor.module.Modules;
import com.vallalor.module.paint.AmbienceModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1163;
import net.minecraft.class_1920;
import net.minecraft.class_2338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_1163.class)
public class BiomeColorsAmbienceMixin {
    /**
     * Runs at the head of the static lookup; calling setReturnValue cancels the original body,
     * which is why the injection is marked cancellable.
     */
    @Inject(method = "getWaterColor", at = @At("HEAD"), cancellable = true)
    private static void onGetWaterColor(class_1920 world, class_2338 pos, CallbackInfoReturnable<Integer> cir) {
        AmbienceModule ambience = Modules.get(AmbienceModule.class);
        // Returning without setting a value lets the original computation continue, so a missing
        // module or a switch that is off leaves colors unaffected.
        if (ambience == null || !ambience.customWaterColor()) return;
        cir.setReturnValue(ambience.getWaterColor());
    }

    @Inject(method = "getFoliageColor", at = @At("HEAD"), cancellable = true)
    private static void onGetFoliageColor(class_1920 world, class_2338 pos, CallbackInfoReturnable<Integer> cir) {
        AmbienceModule ambience = Modules.get(AmbienceModule.class);
        if (ambience == null || !ambience.customFoliageColor()) return;
        cir.setReturnValue(ambience.getFoliageColor());
    }

    @Inject(method = "getGrassColor", at = @At("HEAD"), cancellable = true)
    private static void onGetGrassColor(class_1920 world, class_2338 pos, CallbackInfoReturnable<Integer> cir) {
        AmbienceModule ambience = Modules.get(AmbienceModule.class);
        if (ambience == null || !ambience.customGrassColor()) return;
        cir.setReturnValue(ambience.getGrassColor());
    }
}
