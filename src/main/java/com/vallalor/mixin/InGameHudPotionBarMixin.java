/*
 * Hides the vanilla status-effect icons while EffectsModule is enabled, and draws every
 * OverlayRenderer overlay when the HUD's render method returns. The two hooks are independent: the
 * overlays are drawn whether or not the module is enabled.
 */
package com.vallalor.mixin;

import com.vallalor.module.Modules;
import com.vallalor.module.client.EffectsModule;
import com.vallalor.render.utils.OverlayRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(
   value = {class_329.class},
   priority = Integer.MIN_VALUE
)
public class InGameHudPotionBarMixin {
   @Inject(method = "renderStatusEffectOverlay", at = @At("HEAD"), cancellable = true)
   private void baltika$hideVanillaStatusEffects(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
      EffectsModule effectsModule = Modules.get(EffectsModule.class);
      if (effectsModule != null && effectsModule.isEnabled()) {
         ci.cancel();
      }
   }

   @Inject(method = "render", at = @At("RETURN"))
   private void baltika$renderOverlays(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
      // Hooking the return of render places these overlays over everything the HUD itself drew
      // that frame.
      OverlayRenderer.renderAll(context);
   }
}
