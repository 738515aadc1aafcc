/*
 * Checks that a slider clamps values into its range and snaps them to its step, including its
 * default, and that a color survives a JSON round trip while bad or null JSON gives back the
 * fallback.
 */
package com.vallalor.module.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.vallalor.TestConfigDir;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import org.junit.jupiter.api.Test;

class SettingRulesTest {
    static {
        TestConfigDir.ensure();
    }

    @Test
    void sliderClampsAndSnapsToStep() {
        // With step 0.5, 4.2 lies nearer 4.0 than 4.5 and 4.3 nearer 4.5, so each value rounds to
        // the nearest step.
        SliderSetting slider = new SliderSetting("Threshold", 1.0, 10.0, 4.0, 0.5);
        slider.setValue(4.2);
        assertEquals(4.0, slider.getValue());
        slider.setValue(4.3);
        assertEquals(4.5, slider.getValue());
        // Values beyond the range are clamped to the maximum 10.0 or the minimum 1.0.
        slider.setValue(25.0);
        assertEquals(10.0, slider.getValue());
        slider.setValue(-3.0);
        assertEquals(1.0, slider.getValue());

        SliderSetting fine = new SliderSetting("Volume", 0.0, 1.0, 1.0, 0.1);
        fine.setValue(0.31);
        // The comparison is exact, so snapping 0.31 must give exactly 0.3, which a plain 3 * 0.1
        // (0.30000000000000004) would miss.
        assertEquals(0.3, fine.getValue());
        // The default goes through the same snapping: 2.4 with step 1.0 becomes 2.0.
        assertEquals(2.0, new SliderSetting("Amplify", 1.0, 3.0, 2.4, 1.0).getDefaultValue());
    }

    @Test
    void colorSurvivesSerializationAndBadInputGivesFallback() {
        ColorSetting.ColorValue red = ColorSetting.ColorValue.fromArgb(0xFFFF0000);
        assertEquals(0xFFFF0000, ColorSetting.deserialize(ColorSetting.serialize(red), null).argb());
        assertEquals(0x6AFFC857, ColorSetting.deserialize(new JsonPrimitive(0x6AFFC857L), null).argb());
        // 0xFFFF0000L is 4294901760, above the int range, yet it must still come back as the int
        // ARGB 0xFFFF0000.
        assertEquals(0xFFFF0000, ColorSetting.deserialize(new JsonPrimitive(0xFFFF0000L), null).argb());

        ColorSetting.ColorValue fallback = ColorSetting.ColorValue.fromArgb(0x12345678);
        // assertSame requires the exact fallback object back, both for a non-numeric string and
        // for JSON null.
        assertSame(fallback, ColorSetting.deserialize(new JsonPrimitive("red"), fallback));
        assertSame(fallback, ColorSetting.deserialize(JsonNull.INSTANCE, fallback));
        assertSame(JsonNull.INSTANCE, ColorSetting.serialize(null));
    }
}
