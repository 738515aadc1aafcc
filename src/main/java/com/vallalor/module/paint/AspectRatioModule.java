/*
 * Lets the player pick a target aspect ratio and turns it into a camera multiplier for
 * AspectRatioController, easing between values with a LinearFloatAnimator instead of jumping. The
 * multiplier is the target ratio divided by the window's current width/height, so it is recomputed
 * on every render frame while subscribed. Enabling and disabling both subscribe to Events.RENDER.
 * Disabling eases the multiplier back to 1, and only once the animator settles does it reset the
 * controller and drop the subscription, with pendingDisable tracking the wait.
 */
package com.vallalor.module.paint;

import com.vallalor.event.Events;
import com.vallalor.event.render.RenderEvent;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.setting.SliderSetting;
import com.vallalor.render.animation.AnimationSystem;
import com.vallalor.render.animation.LinearFloatAnimator;
import com.vallalor.render.camera.AspectRatioController;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_3532;

@Environment(EnvType.CLIENT)
public final class AspectRatioModule extends com.vallalor.module.Module {
    private static final float MIN_TARGET_RATIO = 1.0F;
    private static final float MAX_TARGET_RATIO = 2.0F;
    private static final float DEFAULT_TARGET_RATIO = 1.77F;
    private static final double SLIDER_STEP = 0.01D;
    /**
     * Equals 100 for a 0.01 step, and normalizeSliderValue rounds to this many parts per unit, so
     * 1.2549 becomes round(125.49) / 100 = 1.25.
     */
    private static final long SLIDER_SCALE = Math.max(1L, Math.round(1.0D / SLIDER_STEP));

    private static final float MIN_MULTIPLIER = 0.01F;
    private static final float MAX_MULTIPLIER = 4.0F;
    private static final float DEFAULT_MULTIPLIER = 1.0F;
    private static final float FALLBACK_BASE_ASPECT = 1600.0F / 900.0F;
    private static final double PRESET_COMPARISON_EPSILON = 1.0E-6D;
    private static final float PARAMETER_BLEND_DURATION_SECONDS = 0.18F;
    private static final float PARAMETER_TOLERANCE = 0.001F;
    /**
     * Each preset maps a slider position to an exact ratio and a label, so 1.33 yields 4/3 ≈
     * 1.3333 and 1.78 yields 16/9 ≈ 1.7778 rather than the rounded slider values. The default 1.77
     * matches none and is shown as "1.77".
     */
    private static final AspectRatioPreset[] PRESETS = new AspectRatioPreset[] {
        new AspectRatioPreset(1.25D, 1.25F, "5:4"),
        new AspectRatioPreset(1.33D, 4.0F / 3.0F, "4:3"),
        new AspectRatioPreset(1.6D, 1.6F, "16:10"),
        new AspectRatioPreset(1.78D, 16.0F / 9.0F, "16:9")
    };

    /**
     * The slider holds a target aspect ratio between 1 and 2. It is turned
     * into a multiplier only in computeTargetMultiplier.
     */
    private final SliderSetting targetAspectRatio = addSetting(new SliderSetting(
        "Value",
        MIN_TARGET_RATIO,
        MAX_TARGET_RATIO,
        DEFAULT_TARGET_RATIO,
        SLIDER_STEP,
        AspectRatioModule::formatAspectRatioValue
    ));
    /**
     * Eases the multiplier fed to the controller; it is built with DEFAULT_MULTIPLIER, the
     * multiplier range, the 0.18-second blend and the 0.001 tolerance.
     */
    private final LinearFloatAnimator aspectRatioAnimator;

    private AutoCloseable renderSubscription;
    private boolean pendingDisable;

    public AspectRatioModule() {
        super(
            "Aspect Ratio",
            "baltikavisuals:icons/module/aspect_ratio",
            "Adjusts the in-game camera aspect ratio without modifying the framebuffer resolution.",
            ModuleCategory.PAINT,
            new KeyBinding()
        );
        this.aspectRatioAnimator = new LinearFloatAnimator(
            AnimationSystem.getInstance(),
            DEFAULT_MULTIPLIER,
            MIN_MULTIPLIER,
            MAX_MULTIPLIER,
            PARAMETER_BLEND_DURATION_SECONDS,
            PARAMETER_TOLERANCE
        );
    }

    @Override
    protected void onEnable() {
        // Clearing pendingDisable first lets a re-enable during a fade-out keep the existing
        // subscription without it tearing itself down. The controller gets the animator's current
        // value, not the target, so the blend continues from wherever it is.
        this.pendingDisable = false;
        float targetMultiplier = computeTargetMultiplier(this.targetAspectRatio.getValue());
        this.aspectRatioAnimator.setTarget(targetMultiplier);
        AspectRatioController.getInstance().setMultiplier(this.aspectRatioAnimator.getValue());
        subscribe();
    }

    @Override
    protected void onDisable() {
        this.pendingDisable = true;
        // If the animator already sits at the default, the controller is reset at once; otherwise
        // the render handler is kept or registered to keep easing and finish the disable later.
        this.aspectRatioAnimator.setTarget(DEFAULT_MULTIPLIER);
        if (this.aspectRatioAnimator.isSettled()) {
            completeDisable();
        } else {
            subscribe();
        }
    }

    private void subscribe() {
        if (this.renderSubscription != null) {
            return;
        }
        this.renderSubscription = Events.RENDER.subscribe(this::handleRender);
    }

    private void unsubscribe() {
        if (this.renderSubscription == null) {
            return;
        }
        // A failure while closing is swallowed and the field is still cleared, so a later
        // subscribe registers a fresh handler.
        try {
            this.renderSubscription.close();
        } catch (Exception ignored) {
        }
        this.renderSubscription = null;
    }

    private void handleRender(RenderEvent event) {
        // The target is rebuilt each frame from the slider and the current window size, so both a
        // resize and a slider change are followed; when isEnabled() is false the target is
        // DEFAULT_MULTIPLIER.
        double sliderValue = this.targetAspectRatio.getValue();
        float targetMultiplier = isEnabled() ? computeTargetMultiplier(sliderValue) : DEFAULT_MULTIPLIER;
        this.aspectRatioAnimator.setTarget(targetMultiplier);
        float currentMultiplier = this.aspectRatioAnimator.getValue();
        AspectRatioController.getInstance().setMultiplier(currentMultiplier);

        if (this.pendingDisable && this.aspectRatioAnimator.isSettled()) {
            completeDisable();
        }
    }

    private void completeDisable() {
        this.pendingDisable = false;
        AspectRatioController.getInstance().reset();
        unsubscribe();
    }

    private static String formatAspectRatioValue(double sliderValue) {
        // Labels use the same normalized value as matching, so 1.331 shows "4:3" and 1.5 shows
        // "1.50"; Locale.US keeps a dot as the separator.
        double normalizedValue = normalizeSliderValue(sliderValue);
        AspectRatioPreset preset = findPreset(normalizedValue);
        if (preset != null) {
            return preset.label();
        }
        return String.format(Locale.US, "%.2f", normalizedValue);
    }

    /**
     * Divides the target ratio by the window's ratio: on a 1920x1080 window (1.7778) the 16:9
     * preset gives 1.0, 4:3 gives 1.3333 / 1.7778 = 0.75 and 2.0 gives 1.125.
     */
    private static float computeTargetMultiplier(double sliderValue) {
        double normalizedValue = normalizeSliderValue(sliderValue);
        float targetAspect = resolveTargetAspectRatio(normalizedValue);
        float baseAspect = getBaseAspectRatio();
        if (!Float.isFinite(baseAspect) || baseAspect <= 1.0E-4F) {
            baseAspect = FALLBACK_BASE_ASPECT;
        }
        float multiplier = targetAspect / baseAspect;
        // Non-finite input, such as an infinite slider value that normalizeSliderValue passes
        // through, ends here and yields the neutral multiplier.
        if (!Float.isFinite(multiplier) || multiplier <= 0.0F) {
            return DEFAULT_MULTIPLIER;
        }
        return class_3532.method_15363(multiplier, MIN_MULTIPLIER, MAX_MULTIPLIER);
    }

    private static float resolveTargetAspectRatio(double sliderValue) {
        AspectRatioPreset preset = findPreset(sliderValue);
        if (preset != null) {
            return preset.aspectRatio();
        }
        return (float) sliderValue;
    }

    /**
     * Returns the first preset in array order within the epsilon, or null; the presets lie at
     * least 0.08 apart, so at most one can match.
     */
    private static AspectRatioPreset findPreset(double sliderValue) {
        for (AspectRatioPreset preset : PRESETS) {
            if (preset.matches(sliderValue)) {
                return preset;
            }
        }
        return null;
    }

    private static double normalizeSliderValue(double sliderValue) {
        // NaN and infinities are returned unchanged because Math.round would turn them into 0 or a
        // long limit.
        if (!Double.isFinite(sliderValue)) {
            return sliderValue;
        }
        long scaledValue = Math.round(sliderValue * SLIDER_SCALE);
        return (double) scaledValue / SLIDER_SCALE;
    }

    private static float getBaseAspectRatio() {
        class_310 client = class_310.method_1551();
        // A missing client, a null method_22683() or a zero or negative dimension falls back to
        // FALLBACK_BASE_ASPECT.
        if (client == null || client.method_22683() == null) {
            return FALLBACK_BASE_ASPECT;
        }
        int width = client.method_22683().method_4489();
        int height = client.method_22683().method_4506();
        if (width <= 0 || height <= 0) {
            return FALLBACK_BASE_ASPECT;
        }
        return (float) width / height;
    }

    @Environment(EnvType.CLIENT)
    private record AspectRatioPreset(double sliderValue, float aspectRatio, String label) {
        /**
         * Normalizing here gives stored preset values the same hundredth rounding that matches
         * applies to incoming slider values.
         */
        private AspectRatioPreset {
            sliderValue = normalizeSliderValue(sliderValue);
        }

        private boolean matches(double value) {
            double normalizedValue = normalizeSliderValue(value);
            return Math.abs(normalizedValue - sliderValue) <= PRESET_COMPARISON_EPSILON;
        }
    }
}
