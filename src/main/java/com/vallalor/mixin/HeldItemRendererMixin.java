/*
 * Lets SwingAnimationModule replace the first-person arm swing. Whenever
 * HandSwingAnimationTransformer.shouldApply accepts the module and arm, the vanilla equip offset
 * is skipped, the first translate in swingArm is dropped, and the transformer's own transform
 * stands in for applySwingOffset. Separately, HandViewModelModule can force the swap-skip check to
 * true.
 */
package com.vallalor.mixin;

import com.vallalor.module.Modules;
import com.vallalor.module.paint.HandSwingAnimationTransformer;
import com.vallalor.module.paint.HandViewModelModule;
import com.vallalor.module.paint.SwingAnimationModule;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_759.class)
public abstract class HeldItemRendererMixin {
   @Shadow
   protected abstract boolean method_65910(class_1799 oldStack, class_1799 newStack);

   /**
    * Intercepts only the first translate call in swingArm; when the module does not apply, the
    * call is replayed with its own arguments, so vanilla output is unchanged. The trailing
    * parameters capture swingArm's arguments.
    */
   @Redirect(
      method = "swingArm",
      at = @At(
         value = "INVOKE",
         target = "Lnet/minecraft/client/util/math/MatrixStack;translate(FFF)V",
         ordinal = 0
      )
   )
   private void baltika$redirectSwingArmTranslate(class_4587 matrices, float x, float y, float z, float equipProgress, float swingProgress, class_4587 methodMatrices, int armXDirection, class_1306 arm) {
      SwingAnimationModule module = Modules.get(SwingAnimationModule.class);
      if (!HandSwingAnimationTransformer.shouldApply(module, arm)) {
         matrices.method_46416(x, y, z);
      }
   }

   @Inject(method = "applySwingOffset", at = @At("HEAD"), cancellable = true)
   private void baltika$applySwingOffset(class_4587 matrices, class_1306 arm, float swingProgress, CallbackInfo ci) {
      SwingAnimationModule module = Modules.get(SwingAnimationModule.class);
      if (HandSwingAnimationTransformer.shouldApply(module, arm)) {
         // Cancelling after apply keeps the vanilla swing offset from stacking on the
         // transformer's.
         HandSwingAnimationTransformer.apply(matrices, module, arm, swingProgress);
         ci.cancel();
      }
   }

   @Inject(method = "applyEquipOffset", at = @At("HEAD"), cancellable = true)
   private void baltika$applyEquipOffset(class_4587 matrices, class_1306 arm, float equipProgress, CallbackInfo ci) {
      SwingAnimationModule module = Modules.get(SwingAnimationModule.class);
      // The equip offset is skipped under the same condition, so the custom swing is not also
      // shifted by equip progress.
      if (HandSwingAnimationTransformer.shouldApply(module, arm)) {
         ci.cancel();
      }
   }

   @ModifyReturnValue(method = "shouldSkipHandAnimationOnSwap", at = @At("RETURN"))
   private boolean modifySkipSwapAnimation(boolean original) {
      HandViewModelModule module = Modules.get(HandViewModelModule.class);
      // Can only turn the result to true, never to false; a missing module keeps the original
      // answer.
      return original || module != null && module.shouldUseOldAnimations();
   }
}
