/*
 * Replaces the first float argument of class_765's update with GammaManager.getGamma(), discarding
 * the value the caller passed.
 */
package com.vallalor.mixin;

import com.vallalor.util.GammaManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Environment(EnvType.CLIENT)
@Mixin(class_765.class)
public class MixinLightmapTextureManager {

    /**
     * At HEAD, ordinal 0 picks the first float local, which is the first float parameter; the
     * double from GammaManager is narrowed to float.
     */
    @ModifyVariable(method = "update", at = @At("HEAD"), ordinal = 0)
    private float modifyGamma(float originalGamma) {
        return (float) GammaManager.getGamma();
    }
}
