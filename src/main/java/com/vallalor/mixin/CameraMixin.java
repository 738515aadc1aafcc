/*
 * Adjusts the camera for the Freelook module in two ways. After the camera sets its rotation, it
 * reapplies yaw and pitch from the module while freelook is active and the focused entity is a
 * player. It also scales the distance passed to clipToSpace. A first-time flag on the module marks
 * the start of each freelook session and is re-armed whenever freelook is off.
 */
package com.vallalor.mixin;

import com.vallalor.module.ModuleRegistry;
import com.vallalor.module.misc.FreelookModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public abstract class CameraMixin {

    @Shadow
    protected abstract void method_19325(float yaw, float pitch);

    /**
     * ordinal = 1 selects the second setRotation call in update, and shift AFTER runs this handler
     * once that call has applied, so the rotation written here replaces it.
     */
    @Inject(method = "update", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/render/Camera;setRotation(FF)V", ordinal = 1, shift = At.Shift.AFTER))
    public void onUpdateAfterRotation(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta, CallbackInfo ci) {
        FreelookModule module = (FreelookModule) ModuleRegistry.getByName("Freelook");
        if (module == null || !module.isEnabled()) {
            return;
        }

        if (module.isFreelookEnabled() && focusedEntity instanceof class_1657) {
            // On the first frame of a session the freelook rotation is updated with zero deltas
            // and the flag is cleared, so this happens once per session.
            if (module.isFirstTime()) {
                module.updateFreelookRotation(0.0, 0.0);
                module.setFirstTime(false);
            }

            // Smoothing advances once per camera update before yaw and pitch are read, so the
            // rotation applied reflects this frame's smoothing step.
            module.updateCameraSmoothing();
            method_19325(module.getCameraYaw(), module.getCameraPitch());
        }

        // Re-arming only while a player is focused means the next session starts with the
        // zero-delta update again.
        if (!module.isFreelookEnabled() && focusedEntity instanceof class_1657) {
            module.setFirstTime(true);
        }
    }

    @ModifyArg(
        method = "update",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/render/Camera;clipToSpace(F)F"
        ),
        index = 0
    )
    private float baltika$modifyFreelookDistance(float distance) {
        FreelookModule module = (FreelookModule) ModuleRegistry.getByName("Freelook");
        if (module == null || !module.isEnabled() || !module.isFreelookEnabled()) {
            return distance;
        }

        // For example, a distance of 4.0 with a factor of 1.5 becomes 6.0 before clipping. Outside
        // freelook the argument passes through unchanged.
        return distance * module.getCameraDistanceFactor();
    }
}
