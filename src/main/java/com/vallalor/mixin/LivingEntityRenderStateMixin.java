/*
 * Adds a float field to every class_10042 instance and implements HitColorRenderState on it, so
 * code can cast a state and store or read an overlay progress. The value changes only through the
 * setter.
 */
package com.vallalor.mixin;

import com.vallalor.module.paint.HitColorRenderState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10042;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Environment(EnvType.CLIENT)
@Mixin(class_10042.class)
public class LivingEntityRenderStateMixin implements HitColorRenderState {
    @Unique
    private float baltika$hitColorOverlayProgress;

    @Override
    public float baltika$getHitColorOverlayProgress() {
        return baltika$hitColorOverlayProgress;
    }

    @Override
    public void baltika$setHitColorOverlayProgress(float progress) {
        this.baltika$hitColorOverlayProgress = progress;
    }
}
