/*
 * Drives a hit-color overlay from an enabled HitColorModule in two steps. After updateRenderState,
 * the first hook derives a progress from the entity's timers and stores it on the state. The
 * getOverlay hook reads that value back from the state alone and, when it is positive, replaces
 * the return value, so the update hook must run first.
 */
package com.vallalor.mixin;

import com.vallalor.module.Modules;
import com.vallalor.module.paint.HitColorModule;
import com.vallalor.module.paint.HitColorRenderState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10042;
import net.minecraft.class_1309;
import net.minecraft.class_4608;
import net.minecraft.class_583;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_922.class)
public abstract class LivingEntityRendererHitColorMixin<T extends class_1309, S extends class_10042, M extends class_583<? super S>> {
    @Inject(method = "updateRenderState", at = @At("TAIL"))
    private void baltika$updateHitColorState(T livingEntity, S state, float tickProgress, CallbackInfo ci) {
        HitColorRenderState hitColorState = (HitColorRenderState) state;
        // Reset first so every early return leaves 0, which the getOverlay hook treats as no
        // override.
        hitColorState.baltika$setHitColorOverlayProgress(0.0F);

        HitColorModule hitColorModule = Modules.get(HitColorModule.class);
        if (hitColorModule == null || !hitColorModule.isEnabled()) return;

        // Entities failing method_5805, passing method_31481 or with a positive field_6213 get no
        // overlay and have field_53460 cleared.
        if (!livingEntity.method_5805() || livingEntity.method_31481() || livingEntity.field_6213 > 0) {
            state.field_53460 = false;
            return;
        }

        // The floor of 1 keeps the division below from dividing by zero; e.g. field_6254 10,
        // field_6235 6, tickProgress 0.5 gives 5.5 / 10 = 0.55, clamped to 0..1.
        int maxHurtTime = Math.max(1, livingEntity.field_6254);
        float remainingTicks = Math.max(0.0F, livingEntity.field_6235 - tickProgress);
        float remainingProgress = Math.max(0.0F, Math.min(1.0F, remainingTicks / maxHurtTime));
        float overlayProgress = hitColorModule.getOverlayProgress(remainingProgress);

        hitColorState.baltika$setHitColorOverlayProgress(overlayProgress);
        if (livingEntity.field_6235 > 0) {
            state.field_53460 = false;
        }
    }

    @Inject(method = "getOverlay", at = @At("HEAD"), cancellable = true)
    private static void baltika$overrideHitColorOverlay(
        class_10042 state,
        float progress,
        CallbackInfoReturnable<Integer> cir
    ) {
        HitColorModule hitColorModule = Modules.get(HitColorModule.class);
        if (hitColorModule == null || !hitColorModule.isEnabled()) return;

        float overlayProgress = ((HitColorRenderState) state).baltika$getHitColorOverlayProgress();
        // At or below this threshold the original getOverlay logic runs unchanged.
        if (overlayProgress <= 0.0001F) return;

        cir.setReturnValue(class_4608.method_23625(class_4608.method_23210(overlayProgress), class_4608.method_23212(true)));
    }
}
