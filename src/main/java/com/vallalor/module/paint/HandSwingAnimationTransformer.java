/*
 * Replaces the hand pose during a swing with one of eight scripted animations chosen by
 * SwingAnimationModule. shouldApply is the gate: it needs the module's custom-swing flag, a
 * player, an arm equal to player.method_6068() and a held stack passing
 * method_31573(class_3489.field_42611). apply then builds the pose on the given matrices from
 * swingProgress, the module's strength and the arm side, and it keeps no state between calls.
 */
package com.vallalor.module.paint;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1306;
import net.minecraft.class_310;
import net.minecraft.class_3489;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_746;
import net.minecraft.class_7833;

@Environment(EnvType.CLIENT)
public final class HandSwingAnimationTransformer {
    private HandSwingAnimationTransformer() {
    }

    public static boolean shouldApply(SwingAnimationModule module, class_1306 arm) {
        if (module == null || !module.shouldUseCustomSwing()) {
            return false;
        }
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        return player != null && arm == player.method_6068() && player.method_6047().method_31573(class_3489.field_42611);
    }

    public static void apply(
        class_4587 matrices,
        SwingAnimationModule module,
        class_1306 arm,
        float swingProgress
    ) {
        class_310 client = class_310.method_1551();
        // Is +1 for class_1306.field_6183 and -1 otherwise; multiplying X offsets and
        // side-dependent angles by it mirrors each animation for the other arm.
        int direction = arm == class_1306.field_6183 ? 1 : -1;
        // Three progress curves: sinSquared feeds swingProgress² · π and sinRoot feeds
        // √swingProgress · π through class_3532.method_15374, so at swingProgress 0.25 the inputs
        // are 0.0625π and 0.5π, while sinSmooth is Math.sin(swingProgress · π) / 2, giving 0.5 at
        // 0.5 and 0 at 0 and 1.
        float sinSquared = class_3532.method_15374(swingProgress * swingProgress * (float) Math.PI);
        float sinRoot = class_3532.method_15374(class_3532.method_15355(swingProgress) * (float) Math.PI);
        float sinSmooth = (float) (Math.sin(swingProgress * Math.PI) * 0.5D);
        // Strength scales only the progress-driven terms and the fixed base rotations stay, so a
        // strength of 0 leaves each animation's static pose.
        float strength = module.getSwingStrength();

        // With onlySwing set and client.field_1724.field_6279 equal to 0, only the base offset is
        // applied and no animation runs.
        if (module.shouldOnlySwing() && client.field_1724 != null && client.field_1724.field_6279 == 0) {
            matrices.method_46416(direction * 0.56F, -0.52F, -0.72F);
            return;
        }

        // Each call composes onto the matrices in order, so reordering translations and rotations
        // changes the final pose; every case starts with a direction-mirrored translation of 0.56
        // in X and -0.72 in Z.
        switch (module.getSwingAnimationType()) {
            case TWIST -> {
                matrices.method_46416(direction * 0.56F, -0.36F, -0.72F);
                matrices.method_22907(class_7833.field_40716.rotationDegrees(80.0F * direction));
                matrices.method_22907(class_7833.field_40714.rotationDegrees(-90.0F * sinRoot * strength));
                matrices.method_22907(class_7833.field_40718.rotationDegrees(60.0F * (sinSquared - sinRoot) * direction * strength));
                matrices.method_22907(class_7833.field_40714.rotationDegrees(-30.0F));
                matrices.method_46416(0.0F, -0.1F, 0.05F);
            }
            case SWIPE -> {
                matrices.method_46416(0.56F * direction, -0.32F, -0.72F);
                matrices.method_22907(class_7833.field_40716.rotationDegrees(70.0F * direction));
                matrices.method_22907(class_7833.field_40718.rotationDegrees(-20.0F * direction));
                matrices.method_22907(class_7833.field_40716.rotationDegrees(sinRoot * sinSquared * -5.0F * strength));
                matrices.method_22907(class_7833.field_40714.rotationDegrees(sinRoot * sinSquared * -120.0F * strength));
                matrices.method_22907(class_7833.field_40714.rotationDegrees(-70.0F));
            }
            // The two equal and opposite rotations about field_40716 cancel, leaving only the
            // downward dip of sinRoot · 0.5 · strength.
            case DEFAULT -> {
                matrices.method_46416(direction * 0.56F, -0.52F - sinRoot * 0.5F * strength, -0.72F);
                matrices.method_22907(class_7833.field_40716.rotationDegrees(45.0F * direction));
                matrices.method_22907(class_7833.field_40716.rotationDegrees(-45.0F * direction));
            }
            case DOWN -> {
                matrices.method_46416(direction * 0.56F, -0.32F, -0.72F);
                matrices.method_22907(class_7833.field_40716.rotationDegrees(76.0F * direction));
                matrices.method_22907(class_7833.field_40716.rotationDegrees(-5.0F * sinRoot * strength));
                matrices.method_22907(class_7833.field_40713.rotationDegrees(-100.0F * sinRoot * strength));
                matrices.method_22907(class_7833.field_40714.rotationDegrees(-155.0F * sinRoot * strength));
                matrices.method_22907(class_7833.field_40714.rotationDegrees(-100.0F));
            }
            case SMOOTH -> {
                matrices.method_46416(direction * 0.56F, -0.42F, -0.72F);
                matrices.method_22907(class_7833.field_40716.rotationDegrees(direction * (45.0F + sinSquared * -20.0F * strength)));
                matrices.method_22907(class_7833.field_40718.rotationDegrees(direction * sinRoot * -20.0F * strength));
                matrices.method_22907(class_7833.field_40714.rotationDegrees(sinRoot * -80.0F * strength));
                matrices.method_22907(class_7833.field_40716.rotationDegrees(direction * -45.0F));
                matrices.method_46416(0.0F, -0.1F, 0.0F);
            }
            case SMOOTH_2 -> {
                // This is SMOOTH with only the field_40714 rotation, so the swing has no side tilt
                // and the arms differ only in the X offset.
                matrices.method_46416(direction * 0.56F, -0.42F, -0.72F);
                matrices.method_22907(class_7833.field_40714.rotationDegrees(sinRoot * -80.0F * strength));
                matrices.method_46416(0.0F, -0.1F, 0.0F);
            }
            case POWER -> {
                matrices.method_46416(direction * 0.56F, -0.32F, -0.72F);
                // The X shift is sinSmooth² · sinSquared · strength, so at swingProgress 0.5 and
                // strength 1 it is -0.25 · sinSquared for direction 1 and the mirror of that for
                // -1.
                matrices.method_46416(-sinSmooth * sinSmooth * sinSquared * direction * strength, 0.0F, 0.0F);
                matrices.method_22907(class_7833.field_40716.rotationDegrees(61.0F * direction));
                matrices.method_22907(class_7833.field_40718.rotationDegrees(sinRoot * strength));
                matrices.method_22907(class_7833.field_40716.rotationDegrees(sinRoot * sinSquared * -5.0F * strength));
                matrices.method_22907(class_7833.field_40714.rotationDegrees(sinRoot * sinSquared * -30.0F * strength));
                matrices.method_22907(class_7833.field_40714.rotationDegrees(-60.0F));
                matrices.method_22907(class_7833.field_40714.rotationDegrees(sinSmooth * -60.0F * strength));
            }
            case FEAST -> {
                matrices.method_46416(direction * 0.56F, -0.32F, -0.72F);
                matrices.method_22907(class_7833.field_40716.rotationDegrees(30.0F * direction));
                matrices.method_22907(class_7833.field_40716.rotationDegrees(75.0F * sinRoot * direction * strength));
                matrices.method_22907(class_7833.field_40714.rotationDegrees(-45.0F * sinRoot * strength));
                matrices.method_22907(class_7833.field_40716.rotationDegrees(30.0F * direction));
                matrices.method_22907(class_7833.field_40714.rotationDegrees(-80.0F));
                matrices.method_22907(class_7833.field_40716.rotationDegrees(35.0F * direction));
            }
        }
    }
}
