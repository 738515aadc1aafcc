/*
 * Routes reads and writes of the gamma option on class_7172 through GammaManager. The option is
 * recognized by the translation key of its field_38280 text. Reads return GammaManager's gamma,
 * while writes are stored there and the option's own setter is cancelled. Two GammaManager flags
 * let it reach the option's real value without being redirected back to itself.
 */
package com.vallalor.mixin;

import com.vallalor.util.GammaManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_7172;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_7172.class)
public class MixinSimpleOption<T> {

    @Shadow @Final class_2561 field_38280;

    @Inject(method = "getValue", at = @At("HEAD"), cancellable = true)
    public void interceptGammaGet(CallbackInfoReturnable<Double> info) {
        if (isGammaOption()) {
            // While GammaManager reads the original value, the vanilla getValue runs unchanged.
            if (GammaManager.isGettingOriginalGamma()) {
                return;
            }
            info.setReturnValue(GammaManager.getGamma());
        }
    }

    @Inject(method = "setValue", at = @At("HEAD"), cancellable = true)
    public void interceptGammaSet(T value, CallbackInfo info) {
        // Writes made while GammaManager is setting gamma itself go through; all others are
        // diverted and leave the option's stored value unchanged.
        if (isGammaOption() && !GammaManager.isSettingGamma()) {
            // The cast requires the gamma option's value type to be Double.
            GammaManager.setGamma((Double) value);
            info.cancel();
        }
    }

    private boolean isGammaOption() {
        // Only translatable text with the key options.gamma matches; any other text content makes
        // this false.
        if (this.field_38280.method_10851() instanceof class_2588 translatable) {
            return translatable.method_11022().equals("options.gamma");
        }
        return false;
    }

}
