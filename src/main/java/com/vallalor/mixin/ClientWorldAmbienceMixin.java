/*
 * Replaces the sky color from class_638's getSkyColor when AmbienceModule is present and
 * customSkyColor() is on. The world's method_27983 key is compared with class_1937.field_25180 and
 * field_25181 to pick the module's nether or end color. Any other key gets the overworld color.
 * The chosen value is returned before vanilla computes its own.
 */
package com.vallalor.mixin;

import com.vallalor.module.Modules;
import com.vallalor.module.paint.AmbienceModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_638.class)
public class ClientWorldAmbienceMixin {

    @Inject(method = "getSkyColor", at = @At("HEAD"), cancellable = true)
    private void onGetSkyColor(class_243 cameraPos, float tickDelta, CallbackInfoReturnable<Integer> cir) {
        AmbienceModule ambience = Modules.get(AmbienceModule.class);
        if (ambience == null || !ambience.customSkyColor()) {
            return;
        }

        // The cast reaches the target world's key from inside the mixin.
        class_638 world = (class_638) (Object) this;
        int color;

        if (world.method_27983() == class_1937.field_25180) {
            color = ambience.getNetherSkyColor();
        } else if (world.method_27983() == class_1937.field_25181) {
            color = ambience.getEndSkyColor();
        } else {
            color = ambience.getOverworldSkyColor();
        }

        // Setting the return value at HEAD cancels vanilla's computation, so cameraPos and
        // tickDelta play no part in the result.
        cir.setReturnValue(color);
    }
}
