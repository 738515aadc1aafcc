/*
 * Checks that getRGB replaces any alpha already in the color, for float and double alphas, and
 * that lerp blends each channel with t clamped to 0..1.
 */
package com.vallalor.render.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ColorTest {

    @Test
    void getRgbReplacesTheAlphaWhateverTheInputAlpha() {
        // Alpha 0.5 maps to 0x80, from 127.5 rounded up.
        assertEquals(0x80FFFFFF, Color.getRGB(0xFFFFFF, 0.5));
        assertEquals(0x80FFFFFF, Color.getRGB(0xFFFFFFFF, 0.5f));
        assertEquals(0xFF00FF00, Color.getRGB(0x00FF00, 1.0d));
        // Alpha 0.0 gives 0x00 and the input's 0xFF alpha is discarded.
        assertEquals(0x00121010, Color.getRGB(0xFF121010, 0.0));
    }

    @Test
    void lerpInterpolatesEveryChannelAndClampsT() {
        // Halfway from 0x00 to 0xFF gives 0x80, to 0x80 gives 0x40, and to 0x40 gives 0x20.
        assertEquals(0x80804020, Color.lerp(0x00000000, 0xFFFF8040, 0.5f));
        // t below 0 acts as 0 and t above 1 as 1, so the result never leaves the two colors.
        assertEquals(0xFF1D1D1D, Color.lerp(0xFF1D1D1D, 0xFF252525, -1f));
        assertEquals(0xFF252525, Color.lerp(0xFF1D1D1D, 0xFF252525, 2f));
    }
}
