/*
 * Changes full-screen overlays. With NoFireOverlayModule enabled, HIDE drops the burning overlay
 * and SHRINK replaces it with two lower, tilted quads of the same fire sprite.
 * NoRenderModule.noLiquidOverlay drops the underwater overlay.
 */
package com.vallalor.mixin;

import com.vallalor.module.Modules;
import com.vallalor.module.paint.NoFireOverlayModule;
import com.vallalor.module.paint.NoRenderModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1088;
import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4603;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_4603.class)
public class InGameOverlayRendererMixin {
   @Inject(method = "renderFireOverlay", at = @At("HEAD"), cancellable = true)
   private static void modifyFireOverlay(class_4587 matrices, class_4597 vertexConsumers, CallbackInfo ci) {
      NoFireOverlayModule module = Modules.get(NoFireOverlayModule.class);
      if (module != null && module.isEnabled()) {
         NoFireOverlayModule.OverlayMode mode = module.getMode();
         if (mode == NoFireOverlayModule.OverlayMode.HIDE) {
            ci.cancel();
         } else if (mode == NoFireOverlayModule.OverlayMode.SHRINK) {
            // Cancels first, then writes its own quads into the same vertex buffers, so vanilla's
            // fire is never drawn alongside them.
            ci.cancel();
            class_1058 sprite = class_1088.field_5370.method_24148();
            class_4588 vertexConsumer = vertexConsumers.getBuffer(class_1921.method_65217(sprite.method_45852()));
            float minU = sprite.method_4594();
            float maxU = sprite.method_4577();
            float midU = (minU + maxU) / 2.0F;
            float minV = sprite.method_4593();
            float maxV = sprite.method_4575();
            float midV = (minV + maxV) / 2.0F;
            float insetFactor = sprite.method_23842();
            // Each UV edge is interpolated toward the sprite centre by method_23842; uRight starts
            // from minU and uLeft from maxU, so the texture is mirrored horizontally on the quad.
            float uRight = class_3532.method_16439(insetFactor, minU, midU);
            float uLeft = class_3532.method_16439(insetFactor, maxU, midU);
            float vTop = class_3532.method_16439(insetFactor, minV, midV);
            float vBottom = class_3532.method_16439(insetFactor, maxV, midV);
            // The quad spans y from -0.5 to top, and the 0.65 lerp gives top = -0.5 + 0.65 * 1.0 =
            // 0.15 instead of 0.5.
            float bottom = -0.5F;
            // Lowered top edge so the flames cover less of the screen
            float top = class_3532.method_16439(0.65F, bottom, 0.5F);

            // The sign (side * 2 - 1) is -1 for side 0 and +1 for side 1: side 0 moves +0.24 in x
            // and rotates -10 degrees, side 1 moves -0.24 and rotates +10 degrees, and both drop
            // by 0.3.
            for (int side = 0; side < 2; side++) {
               // Push and pop bracket each side so its translate and rotation do not leak into the
               // other side or back to the caller.
               matrices.method_22903();
               matrices.method_46416(-(side * 2 - 1) * 0.24F, -0.3F, 0.0F);
               matrices.method_22907(class_7833.field_40716.rotationDegrees((side * 2 - 1) * 10.0F));
               Matrix4f matrix4f = matrices.method_23760().method_23761();
               // Vertices run bottom-left, bottom-right, top-right, top-left at z -0.5, white with
               // 0.9 alpha.
               vertexConsumer.method_22918(matrix4f, -0.5F, bottom, -0.5F).method_22913(uLeft, vBottom).method_22915(1.0F, 1.0F, 1.0F, 0.9F);
               vertexConsumer.method_22918(matrix4f, 0.5F, bottom, -0.5F).method_22913(uRight, vBottom).method_22915(1.0F, 1.0F, 1.0F, 0.9F);
               vertexConsumer.method_22918(matrix4f, 0.5F, top, -0.5F).method_22913(uRight, vTop).method_22915(1.0F, 1.0F, 1.0F, 0.9F);
               vertexConsumer.method_22918(matrix4f, -0.5F, top, -0.5F).method_22913(uLeft, vTop).method_22915(1.0F, 1.0F, 1.0F, 0.9F);
               matrices.method_22909();
            }
         }
      }
   }

   @Inject(method = "renderUnderwaterOverlay", at = @At("HEAD"), cancellable = true)
   private static void onRenderUnderwaterOverlay(class_310 client, class_4587 matrices, class_4597 vertexConsumers, CallbackInfo ci) {
      NoRenderModule noRender = Modules.get(NoRenderModule.class);
      // Only the module's presence and noLiquidOverlay are checked; its enabled state is not.
      if (noRender != null && noRender.noLiquidOverlay()) {
         ci.cancel();
      }
   }
}
