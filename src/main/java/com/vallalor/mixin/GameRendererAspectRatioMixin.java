/*
 * Divides the horizontal scale term of the game renderer's basic projection matrix by the
 * aspect-ratio multiplier from AspectRatioController, leaving the matrix alone when the ratio is
 * near default or the multiplier is not positive.
 */
package com.vallalor.mixin;

import com.vallalor.render.camera.AspectRatioController;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public abstract class GameRendererAspectRatioMixin {
    /**
     * At RETURN the returned matrix is changed in place, so the caller receives the adjusted
     * matrix.
     */
    @Inject(method = "getBasicProjectionMatrix(F)Lorg/joml/Matrix4f;", at = @At("RETURN"))
    private void baltika$applyAspectRatio(float fovDegrees, CallbackInfoReturnable<Matrix4f> cir) {
        Matrix4f matrix = cir.getReturnValue();
        if (matrix == null) {
            return;
        }

        AspectRatioController controller = AspectRatioController.getInstance();
        if (controller.isApproximatelyDefault()) {
            return;
        }

        float multiplier = controller.getMultiplier();
        // Skips zero or negative multipliers, which would divide by zero or flip the image.
        if (multiplier <= 0.0F) {
            return;
        }

        // Example: an m00 of 1.2 with a multiplier of 1.5 becomes 0.8, and a multiplier of 1 would
        // leave it unchanged.
        float original = matrix.m00();
        matrix.m00(original / multiplier);
    }
}
