package com.vallalor.module.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Colour with alpha. Saved as the packed int, alpha in the top byte.
 */
@Environment(EnvType.CLIENT)
public class ColorSetting extends Setting<ColorSetting.ColorValue> {
    public ColorSetting(String name, ColorValue defaultValue) {
        super(name, SettingType.COLOR, defaultValue);
    }

    /**
     * A null colour is written as JSON null.
     */
    public static JsonElement serialize(ColorValue value) {
        // Reading the JSON null back gives the fallback, since it is not a number.
        return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value.argb());
    }

    /**
     * Reads a packed int, signed or unsigned; anything unreadable gives the fallback.
     */
    public static ColorValue deserialize(JsonElement element, ColorValue fallback) {
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            return fallback;
        }
        try {
            // The cast keeps the low 32 bits, so the unsigned 4294901760 and the signed -65536
            // both give 0xFFFF0000.
            return ColorValue.fromArgb((int) element.getAsLong());
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    /**
     * The int is ARGB: 0xFFFF0000 is opaque red.
     */
    @Environment(EnvType.CLIENT)
    public record ColorValue(int argb) {
        public static ColorValue fromArgb(int argb) {
            return new ColorValue(argb);
        }
    }
}
