/*
 * Each hook looks up HandViewModelModule through Modules on every call and leaves vanilla
 * behaviour untouched when the lookup yields null. The view-model change runs inside
 * renderFirstPersonItem right after its method_22903 call, so it affects what that call draws
 * after that point. Hand hiding cancels renderArm before it starts, and the food swing is zeroed
 * by rewriting an argument on entry to renderFirstPersonItem.
 */
package com.vallalor.mixin;

import com.vallalor.module.Modules;
import com.vallalor.module.paint.HandViewModelModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_746;
import net.minecraft.class_759;
import net.minecraft.class_7833;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies Hand View Model's position, rotation and scale to each first-person arm, hides the bare
 * hands and keeps food from swinging.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_759.class)
public abstract class HeldItemRendererHandViewMixin {
    @Inject(method = "renderFirstPersonItem", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4587;method_22903()V", shift = At.Shift.AFTER))
    private void baltika$applyViewModel(class_746 player, class_1306 arm, float swingProgress, class_1799 stack, float equipProgress, class_4587 matrices, class_4597 vertexConsumers, CallbackInfo ci) {
        HandViewModelModule module = Modules.get(HandViewModelModule.class);
        // This hook also requires the module to be enabled, while the other two rest only on
        // shouldHideHands and shouldDisableFoodSwing.
        if (module == null || !module.isEnabled()) {
            return;
        }
        // main is true when arm equals what player.method_6068() returns; every value below then
        // comes from the Main getters, otherwise from the Off getters.
        boolean main = arm == player.method_6068();
        float scale = main ? module.getMainScale() : module.getOffScale();
        matrices.method_46416(main ? module.getMainPosX() : module.getOffPosX(), main ? module.getMainPosY() : module.getOffPosY(), main ? module.getMainPosZ() : module.getOffPosZ());
        // The steps run in a fixed order: position first, then X, Y and Z rotation in degrees,
        // then scale.
        matrices.method_22907(class_7833.field_40714.rotationDegrees(main ? module.getMainRotX() : module.getOffRotX()));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(main ? module.getMainRotY() : module.getOffRotY()));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(main ? module.getMainRotZ() : module.getOffRotZ()));
        matrices.method_22905(scale, scale, scale);
    }

    @Inject(method = "renderArm", at = @At("HEAD"), cancellable = true)
    private void baltika$hideHands(class_4587 matrices, class_4597 vertexConsumers, class_1306 arm, CallbackInfo ci) {
        HandViewModelModule module = Modules.get(HandViewModelModule.class);
        if (module != null && module.shouldHideHands()) {
            ci.cancel();
        }
    }

    /**
     * ordinal 0 with argsOnly picks the first float argument, which becomes 0 only when the module
     * exists, shouldDisableFoodSwing is on and stack.isFood() holds. For example, 0.6 while eating
     * becomes 0.0, and any other stack keeps 0.6.
     */
    @ModifyVariable(method = "renderFirstPersonItem", at = @At("HEAD"), ordinal = 0, argsOnly = true)
    private float baltika$noFoodSwing(float swingProgress, class_746 player, class_1306 arm, float swingProgressArg, class_1799 stack) {
        HandViewModelModule module = Modules.get(HandViewModelModule.class);
        return module != null && module.shouldDisableFoodSwing() && stack.isFood() ? 0.0F : swingProgress;
    }
}
