/*
 * Each of the three hooks cancels its HUD method at HEAD, before any of it runs. Each one looks up
 * NoRenderModule through Modules on every call, so a switch change shows on the next frame. When
 * the lookup yields null, the HUD draws as normal.
 */
package com.vallalor.mixin;

import com.vallalor.module.Modules;
import com.vallalor.module.paint.NoRenderModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the pumpkin overlay, the crosshair and the scoreboard sidebar under their No Render switches.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public abstract class InGameHudNoRenderMixin {
    /**
     * No isEnabled() call is made here; the decision rests on noPumpkinOverlay() alone, as it does
     * for the other two switches.
     */
    @Inject(method = "renderPumpkinOverlay", at = @At("HEAD"), cancellable = true)
    private void baltika$hidePumpkinOverlay(class_332 context, CallbackInfo ci) {
        NoRenderModule noRender = Modules.get(NoRenderModule.class);
        if (noRender != null && noRender.noPumpkinOverlay()) {
            ci.cancel();
        }
    }

    @Inject(method = "renderCrosshair", at = @At("HEAD"), cancellable = true)
    private void baltika$hideCrosshair(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        NoRenderModule noRender = Modules.get(NoRenderModule.class);
        if (noRender != null && noRender.noCrosshair()) {
            ci.cancel();
        }
    }

    /**
     * The title argument is not read; the sidebar is skipped whatever its title.
     */
    @Inject(method = "renderScoreboardSidebar", at = @At("HEAD"), cancellable = true)
    private void baltika$hideScoreboard(class_332 context, String title, CallbackInfo ci) {
        NoRenderModule noRender = Modules.get(NoRenderModule.class);
        if (noRender != null && noRender.noScoreboard()) {
            ci.cancel();
        }
    }
}
