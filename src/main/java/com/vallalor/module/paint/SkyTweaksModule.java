package com.vallalor.module.paint;

import com.vallalor.event.EventBus;
import com.vallalor.event.Events;
import com.vallalor.event.lifecycle.ClientTickEvent;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.setting.ComboSetting;
import com.vallalor.module.setting.SliderSetting;
import com.vallalor.module.setting.SwitchSetting;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import org.lwjgl.glfw.GLFW;

/**
 * Allows overriding of time and weather across various visual systems.
 * Purely client-side.
 */
@Environment(EnvType.CLIENT)
public final class SkyTweaksModule extends com.vallalor.module.Module {

    /**
     * Available weather override modes.
     */
    @Environment(EnvType.CLIENT)
    public enum WeatherMode {
        /** No weather override, use in-game values. */
        DEFAULT,
        /** Forces clear weather. */
        CLEAR,
        /** Forces rain. */
        RAIN,
        /** Forces thunder/storm. */
        THUNDER
    }

    /**
     * Whether to override the in-game time-of-day value with the slider value.
     */
    private final SwitchSetting overrideTime = addSetting(new SwitchSetting("Override Time", false));

    /**
     * Slider controlling the target time-of-day (0-24000).
     */
    private final SliderSetting timeOfDay = addSetting(new SliderSetting(
        "Time Of Day",
        0.0D,
        24_000.0D,
        6_000.0D,
        100.0D,
        value -> String.format(Locale.US, "%.0f", value)
    ));

    /**
     * Whether time should animate (cycle) when overriding.
     */
    private final SwitchSetting cycleTime = addSetting(new SwitchSetting("Cycle Time", false));

    /**
     * Ticks of time advanced per client tick while cycling.
     */
    private final SliderSetting cycleSpeed = addSetting(new SliderSetting(
        "Cycle Speed",
        10.0D,
        2_400.0D,
        200.0D,
        10.0D,
        value -> String.format(Locale.US, "%.0f ticks", value)
    ));

    /**
     * Whether to override world's weather (rain/thunder) visuals.
     */
    private final SwitchSetting overrideWeather = addSetting(new SwitchSetting("Override Weather", false));

    /**
     * Selected weather override mode (human-readable combo).
     */
    private final ComboSetting weatherMode = addSetting(new ComboSetting(
        "Weather",
        List.of("Default", "Clear", "Rain", "Thunder"),
        "Default"
    ));

    /**
     * Tick subscription used to drive cycle animation.
     */
    private EventBus.EventSubscription tickSubscription;

    /**
     * Internal accumulated animation time used for cycling.
     */
    private double animatedTime;

    /** Creates the module. */
    public SkyTweaksModule() {
        super(
            "Sky Tweaks",
                "baltikavisuals:icons/module/sky_tweaks",
            "Adjust client-side time of day and weather appearances.",
            ModuleCategory.PAINT,
            new KeyBinding(GLFW.GLFW_KEY_UNKNOWN)
        );
    }

    @Override
    protected void onEnable() {
        // The cycle starts from the slider value, so enabling with cycling on begins at the chosen
        // time.
        animatedTime = timeOfDay.getValue();
        tickSubscription = Events.CLIENT_TICK.subscribe(this::onClientTick);
    }

    @Override
    protected void onDisable() {
        if (tickSubscription != null) {
            tickSubscription.unsubscribe();
            tickSubscription = null;
        }
        // animatedTime is cleared on disable and is seeded from the slider again on the next
        // enable.
        animatedTime = 0.0D;
    }

    /**
     * Updates internal animated time each client tick while a world is loaded.
     *
     * @param event current client tick payload
     */
    private void onClientTick(ClientTickEvent event) {
        // Ticks without a loaded world are skipped, so the animated time stays frozen until a
        // world exists.
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1687 == null) {
            return;
        }

        // While override is off, the animated time tracks the slider, so turning override on later
        // starts from the slider value.
        if (overrideTime.getValue()) {
            updateAnimatedTime();
            return;
        }

        animatedTime = timeOfDay.getValue();
    }

    /**
     * Indicates whether time-of-day should be overridden by this module.
     *
     * @return true when the module is enabled and overrideTime is set
     */
    public boolean shouldOverrideTime() {
        return isEnabled() && overrideTime.getValue();
    }

    /**
     * Returns the time-of-day value to use for overrides; may be animated.
     *
     * @return the time-of-day in ticks
     */
    public double getTimeOfDay() {
        // This ignores both the enabled state and overrideTime. Callers should gate it with
        // shouldOverrideTime() or use resolveTimeOfDay().
        return cycleTime.getValue() ? animatedTime : timeOfDay.getValue();
    }

    /**
     * Indicates whether weather override is active.
     *
     * @return true when the module is enabled and overrideWeather is set
     */
    public boolean shouldOverrideWeather() {
        return isEnabled() && overrideWeather.getValue();
    }

    /**
     * Resolves the active {@link WeatherMode} taking module enabled state into account.
     *
     * @return the active weather mode
     */
    public WeatherMode resolveWeatherMode() {
        if (!shouldOverrideWeather()) {
            return WeatherMode.DEFAULT;
        }

        // The match is against the combo labels and is case-sensitive. Any other string, including
        // "Default", resolves to DEFAULT.
        return switch (weatherMode.getValue()) {
            case "Clear" -> WeatherMode.CLEAR;
            case "Rain" -> WeatherMode.RAIN;
            case "Thunder" -> WeatherMode.THUNDER;
            default -> WeatherMode.DEFAULT;
        };
    }

    /**
     * Resolves a time-of-day long to apply to rendering paths.
     *
     * @param current the current level time in ticks
     * @return either the overridden-time value (wrapped) or the provided current time
     */
    public long resolveTimeOfDay(long current) {
        if (!shouldOverrideTime()) {
            return current;
        }

        // The result is always in 0..23999. A slider value of 24000 gives 0, and an animated
        // 23999.6 rounds to 24000 and also gives 0.
        return Math.round(getTimeOfDay()) % 24_000L;
    }

    /**
     * Returns a rain intensity override or -1 when not overridden.
     *
     * @return 0.0 for clear, 1.0 for rain/thunder, or -1.0 when weather is not overridden
     */
    public float resolveRainIntensity() {
        // -1 is the "not overridden" sentinel and covers DEFAULT as well as a disabled override.
        return switch (resolveWeatherMode()) {
            case RAIN, THUNDER -> 1.0F;
            case CLEAR -> 0.0F;
            default -> -1.0F;
        };
    }

    /**
     * Returns a thunder intensity override or -1 when not overridden.
     *
     * @return 0.0 for no thunder, 1.0 for thunder, or -1.0 when weather is not overridden
     */
    public float resolveThunderIntensity() {
        return switch (resolveWeatherMode()) {
            case THUNDER -> 1.0F;
            case RAIN, CLEAR -> 0.0F;
            default -> -1.0F;
        };
    }

    /**
    * Advances the animated time cycle when cycling is enabled.
    */
    private void updateAnimatedTime() {
        // With cycling off, the time is pinned to the slider on every tick.
        if (!cycleTime.getValue()) {
            animatedTime = timeOfDay.getValue();
            return;
        }

        // Time advances by the speed each tick and wraps past a full day: at speed 200, 23900
        // becomes 24100 and wraps to 100. The loop keeps the value below 24000 for any speed.
        animatedTime += cycleSpeed.getValue();
        while (animatedTime >= 24_000.0D) {
            animatedTime -= 24_000.0D;
        }
    }
}
