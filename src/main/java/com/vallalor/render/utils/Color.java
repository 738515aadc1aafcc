package com.vallalor.render.utils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Helpers for colours packed as ARGB ints (alpha in the top byte).
 */
@Environment(EnvType.CLIENT)
public final class Color {
    private Color() {
    }

    /**
     * Replaces the alpha of a colour: the input's own alpha byte is ignored, so 0xFFFFFF and
     * 0xFFFFFFFF give the same result. For example 0xFFFFFF with 0.5 gives 0x80FFFFFF.
     */
    public static int getRGB(int rgb, double alpha) {
        // Alpha is clamped to 0..1 and scaled to 0..255. 0.5 gives 127.5, which rounds to 128.
        int a = (int) Math.round(Math.max(0.0, Math.min(1.0, alpha)) * 255.0);
        return (a << 24) | (rgb & 0xFFFFFF);
    }

    /** Interpolates each channel, alpha included; t is clamped to 0..1. */
    public static int lerp(int from, int to, float t) {
        // t outside 0..1 gives the end colours.
        float f = Math.max(0f, Math.min(1f, t));
        return fromRgba(
                channel(red(from), red(to), f),
                channel(green(from), green(to), f),
                channel(blue(from), blue(to), f),
                channel(alpha(from), alpha(to), f));
    }

    public static int red(int argb) {
        return (argb >>> 16) & 0xFF;
    }

    public static int green(int argb) {
        return (argb >>> 8) & 0xFF;
    }

    public static int blue(int argb) {
        return argb & 0xFF;
    }

    public static int alpha(int argb) {
        return (argb >>> 24) & 0xFF;
    }

    /** Packs 0..255 channels into ARGB. */
    public static int fromRgba(int r, int g, int b, int a) {
        // Each channel is masked to 8 bits, so out-of-range values wrap, e.g. 256 becomes 0.
        return ((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }

    private static int channel(int from, int to, float t) {
        // Rounds halves up, e.g. 0 to 255 at t = 0.5 gives 128.
        return Math.round(from + (to - from) * t);
    }
}
