/*
 * Holds per-hand view-model settings (position, rotation and scale for the main and off hand) plus
 * three switches, and exposes them through getters. The numeric getters return the slider values
 * whether or not the module is enabled, while the three should* methods also require isEnabled().
 * Callers that apply the transforms must therefore check enablement themselves.
 */
package com.vallalor.module.paint;

import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.setting.SliderSetting;
import com.vallalor.module.setting.SwitchSetting;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class HandViewModelModule extends com.vallalor.module.Module {
    /**
     * Position offsets run from -2 to 2 in steps of 0.05, default to 0 and show two decimals;
     * Locale.US keeps a dot as the decimal separator whatever the system locale.
     */
    private final SliderSetting mainPosX = addSetting(new SliderSetting("Main Pos X", -2.0D, 2.0D, 0.0D, 0.05D, value -> String.format(Locale.US, "%.2f", value)));
    private final SliderSetting mainPosY = addSetting(new SliderSetting("Main Pos Y", -2.0D, 2.0D, 0.0D, 0.05D, value -> String.format(Locale.US, "%.2f", value)));
    private final SliderSetting mainPosZ = addSetting(new SliderSetting("Main Pos Z", -2.0D, 2.0D, 0.0D, 0.05D, value -> String.format(Locale.US, "%.2f", value)));
    /**
     * Rotation sliders allow ±70 about X but ±60 about Y and Z, in 0.1 steps, shown with one
     * decimal.
     */
    private final SliderSetting mainRotX = addSetting(new SliderSetting("Main Rot X", -70.0D, 70.0D, 0.0D, 0.1D, value -> String.format(Locale.US, "%.1f", value)));
    private final SliderSetting mainRotY = addSetting(new SliderSetting("Main Rot Y", -60.0D, 60.0D, 0.0D, 0.1D, value -> String.format(Locale.US, "%.1f", value)));
    private final SliderSetting mainRotZ = addSetting(new SliderSetting("Main Rot Z", -60.0D, 60.0D, 0.0D, 0.1D, value -> String.format(Locale.US, "%.1f", value)));
    /**
     * Scale runs from 0.1 to 3 with a default of 1, so the lower bound keeps it above zero.
     */
    private final SliderSetting mainScale = addSetting(new SliderSetting("Main Scale", 0.1D, 3.0D, 1.0D, 0.05D, value -> String.format(Locale.US, "%.2f", value)));
    /**
     * The off-hand sliders repeat the main-hand ranges, defaults and formats one for one.
     */
    private final SliderSetting offPosX = addSetting(new SliderSetting("Off Pos X", -2.0D, 2.0D, 0.0D, 0.05D, value -> String.format(Locale.US, "%.2f", value)));
    private final SliderSetting offPosY = addSetting(new SliderSetting("Off Pos Y", -2.0D, 2.0D, 0.0D, 0.05D, value -> String.format(Locale.US, "%.2f", value)));
    private final SliderSetting offPosZ = addSetting(new SliderSetting("Off Pos Z", -2.0D, 2.0D, 0.0D, 0.05D, value -> String.format(Locale.US, "%.2f", value)));
    private final SliderSetting offRotX = addSetting(new SliderSetting("Off Rot X", -70.0D, 70.0D, 0.0D, 0.1D, value -> String.format(Locale.US, "%.1f", value)));
    private final SliderSetting offRotY = addSetting(new SliderSetting("Off Rot Y", -60.0D, 60.0D, 0.0D, 0.1D, value -> String.format(Locale.US, "%.1f", value)));
    private final SliderSetting offRotZ = addSetting(new SliderSetting("Off Rot Z", -60.0D, 60.0D, 0.0D, 0.1D, value -> String.format(Locale.US, "%.1f", value)));
    private final SliderSetting offScale = addSetting(new SliderSetting("Off Scale", 0.1D, 3.0D, 1.0D, 0.05D, value -> String.format(Locale.US, "%.2f", value)));
    /**
     * All three switches default to off, so each should* method returns false until the player
     * turns its switch on.
     */
    private final SwitchSetting hideHands = addSetting(new SwitchSetting("Hide Hands", false));
    private final SwitchSetting oldAnimations = addSetting(new SwitchSetting("Old Animations", false));
    private final SwitchSetting disableFoodSwing = addSetting(new SwitchSetting("Disable Food Swing", false));

    public HandViewModelModule() {
        super(
            "Hand View Model",
            "baltikavisuals:icons/module/handview",
            "Tweaks first-person hand transforms, scaling and swing behaviour.",
            ModuleCategory.PAINT,
            new KeyBinding(GLFW.GLFW_KEY_UNKNOWN)
        );
    }

    /**
     * Each getter narrows the slider's boxed value to float, so a stored 0.35 becomes 0.35F;
     * nothing is clamped or checked against isEnabled() here.
     */
    public float getMainPosX() {
        return this.mainPosX.getValue().floatValue();
    }

    public float getMainPosY() {
        return this.mainPosY.getValue().floatValue();
    }

    public float getMainPosZ() {
        return this.mainPosZ.getValue().floatValue();
    }

    public float getMainRotX() {
        return this.mainRotX.getValue().floatValue();
    }

    public float getMainRotY() {
        return this.mainRotY.getValue().floatValue();
    }

    public float getMainRotZ() {
        return this.mainRotZ.getValue().floatValue();
    }

    public float getMainScale() {
        return this.mainScale.getValue().floatValue();
    }

    public float getOffPosX() {
        return this.offPosX.getValue().floatValue();
    }

    public float getOffPosY() {
        return this.offPosY.getValue().floatValue();
    }

    public float getOffPosZ() {
        return this.offPosZ.getValue().floatValue();
    }

    public float getOffRotX() {
        return this.offRotX.getValue().floatValue();
    }

    public float getOffRotY() {
        return this.offRotY.getValue().floatValue();
    }

    public float getOffRotZ() {
        return this.offRotZ.getValue().floatValue();
    }

    public float getOffScale() {
        return this.offScale.getValue().floatValue();
    }

    /**
     * Reports true only while the module is enabled and the switch is on, so disabling the module
     * overrides the stored switch without changing it.
     */
    public boolean shouldHideHands() {
        return isEnabled() && this.hideHands.getValue();
    }

    public boolean shouldUseOldAnimations() {
        return isEnabled() && this.oldAnimations.getValue();
    }

    public boolean shouldDisableFoodSwing() {
        return isEnabled() && this.disableFoodSwing.getValue();
    }
}
