package com.vallalor.module.setting;

import java.math.BigDecimal;
import java.util.function.DoubleFunction;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Number in [min, max] on a grid of step from min. Values are snapped to the nearest step and
 * then clamped, so a range of 1 to 3 with step 1 only ever holds 1, 2 or 3.
 */
@Environment(EnvType.CLIENT)
public class SliderSetting extends Setting<Double> {
    private final double min;
    private final double max;
    private final double step;
    private final DoubleFunction<String> formatter;

    public SliderSetting(String name, double min, double max, double defaultValue, double step) {
        this(name, min, max, defaultValue, step, null);
    }

    public SliderSetting(String name, double min, double max, double defaultValue, double step, DoubleFunction<String> formatter) {
        // Fitted here because the base stores the default without normalize. fit is static because
        // the fields are not set yet.
        super(name, SettingType.SLIDER, fit(defaultValue, min, max, step));
        this.min = min;
        this.max = max;
        this.step = step;
        this.formatter = formatter;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    /**
     * Text shown for a value: the module's formatter, or the plain number without trailing zeros.
     */
    public String format(double value) {
        // 2.50 shows as 2.5, and 10.0 shows as 10 rather than 1E+1.
        return formatter != null ? formatter.apply(value) : BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    @Override
    protected Double normalize(Double value) {
        return fit(value, min, max, step);
    }

    private static double fit(double value, double min, double max, double step) {
        double result = value;
        // A step of zero or less skips the snapping and only clamps.
        if (step > 0) {
            // Decimal arithmetic keeps 0.1 * 3 at 0.3 instead of 0.30000000000000004.
            long steps = Math.round((value - min) / step);
            result = BigDecimal.valueOf(min).add(BigDecimal.valueOf(step).multiply(BigDecimal.valueOf(steps))).doubleValue();
        }
        // Clamping after snapping keeps an off-grid max reachable: min 0, max 1, step 0.3 and
        // value 1.1 snap to 1.2, then clamp to 1.0.
        return Math.max(min, Math.min(max, result));
    }
}
