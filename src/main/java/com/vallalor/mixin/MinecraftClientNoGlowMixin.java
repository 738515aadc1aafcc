/*
 * One hook at the head of hasOutline settles the result early when No Render's glow switch is on;
 * otherwise the game's own check runs.
 */
package com.vallalor.mixin;

import com.vallalor.module.Modules;
import com.vallalor.module.paint.NoRenderModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * No entity gets a glow outline while No Render's Glow switch is on.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public abstract class MinecraftClientNoGlowMixin {
    @Inject(method = "hasOutline", at = @At("HEAD"), cancellable = true)
    private void baltika$hideGlow(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        NoRenderModule noRender = Modules.get(NoRenderModule.class);
        if (noRender != null && noRender.noGlow()) {
            // Setting a return value on the cancellable callback returns false at once and skips
            // the original body for this entity.
            cir.setReturnValue(false);
        }
    }
}
