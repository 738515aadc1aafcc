/*
 * Provides a client-side module whose settings pick a first-person swing preset, a strength
 * multiplier, a duration multiplier and an "only swing" switch. The preset list comes from the
 * HandSwingAnimationType display names. The combo stores the chosen text, and each read maps it
 * back to the enum through fromDisplayName. Only shouldUseCustomSwing and shouldOnlySwing check
 * whether the module is enabled.
 */
package com.vallalor.module.paint;

import com.vallalor.module.KeyBinding;
import com.vallalor.module.Module;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.setting.ComboSetting;
import com.vallalor.module.setting.SliderSetting;
import com.vallalor.module.setting.SwitchSetting;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class SwingAnimationModule extends Module {
    /**
     * Built once from every HandSwingAnimationType in declaration order, so the combo's options
     * and its SWIPE default are display names that fromDisplayName must be able to map back.
     */
    private static final List<String> SWING_ANIMATION_OPTIONS = Arrays.stream(HandSwingAnimationType.values())
        .map(HandSwingAnimationType::displayName)
        .toList();

    private final ComboSetting swingAnimation = addSetting(new ComboSetting(
        "Swing Animation",
        SWING_ANIMATION_OPTIONS,
        HandSwingAnimationType.SWIPE.displayName()
    ));
    /**
     * Ranges from 0.5 to 3.0 in 0.05 steps with a default of 1.0. Labels use Locale.US, so 1.5
     * shows as "1.50" whatever the system's decimal separator.
     */
    private final SliderSetting swingStrength = addSetting(new SliderSetting(
        "Swing Strength",
        0.5D,
        3.0D,
        1.0D,
        0.05D,
        value -> String.format(Locale.US, "%.2f", value)
    ));
    /**
     * Ranges from 0.5 to 4.0 in 0.05 steps with a default of 1.0, formatted like the strength
     * label.
     */
    private final SliderSetting swingDuration = addSetting(new SliderSetting(
        "Swing Duration",
        0.5D,
        4.0D,
        1.0D,
        0.05D,
        value -> String.format(Locale.US, "%.2f", value)
    ));
    private final SwitchSetting onlySwing = addSetting(new SwitchSetting("Only Swing", false));

    public SwingAnimationModule() {
        super(
            "Swing Animation",
            "baltikavisuals:icons/module/handview",
            "Applies sword-only first-person swing animation presets.",
            ModuleCategory.PAINT,
            new KeyBinding(GLFW.GLFW_KEY_UNKNOWN)
        );
    }

    public boolean shouldUseCustomSwing() {
        return this.isEnabled();
    }

    /**
     * Re-resolves the stored display name on every call, so the result follows the combo's current
     * text.
     */
    public HandSwingAnimationType getSwingAnimationType() {
        return HandSwingAnimationType.fromDisplayName(this.swingAnimation.getValue());
    }

    /**
     * This and the duration getter return the slider value even while the module is disabled.
     */
    public float getSwingStrength() {
        return this.swingStrength.getValue().floatValue();
    }

    public float getSwingDurationMultiplier() {
        return this.swingDuration.getValue().floatValue();
    }

    /**
     * False whenever the module is disabled, even if the switch is on.
     */
    public boolean shouldOnlySwing() {
        return this.isEnabled() && this.onlySwing.getValue();
    }
}
