/*
 * Draws through Renderer2D into a recording class_332 and checks the recorded calls: text
 * placement for left and right alignment with y as the baseline, a clip rectangle that trims fills
 * and drops text outside it, and stacked alpha and scale transforms. Each test calls end() before
 * reading the context's texts and fills lists.
 */
package com.vallalor.render.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vallalor.render.text.FontRegistry;

import java.util.List;

import net.minecraft.class_327;
import net.minecraft.class_332;

import org.junit.jupiter.api.Test;

class Renderer2DTest {
    /**
     * Recording context whose fills and texts lists the assertions read.
     */
    private final class_332 context = new class_332();
    /** The stand-in's text renderer: 6 pixels a character at size 9. */
    private final Renderer2D renderer = new Renderer2D(context, new class_327(), 1f);

    @Test
    void rightAlignedTextEndsAtXAndLeftAlignedTextStartsAtXWithYOnTheBaseline() {
        // "abc" at size 18 is 3 * 6 * 2 = 36 wide; its top is 7 * 2 above the baseline.
        renderer.text(FontRegistry.INTER_MEDIUM, 100f, 50f, 18f, "abc", 0xFFFFFFFF, "r");
        renderer.text(FontRegistry.INTER_MEDIUM, 100f, 50f, 18f, "abc", 0xFFFFFFFF, "l");
        renderer.end();
        // Right alignment ends the 36-pixel text at x 100, so it starts at 100 − 36 = 64; left
        // alignment starts at 100; both tops sit at 50 − 14 = 36.
        assertEquals(List.of(
                "[draw] text \"abc\" x=64 y=36 color=#FFFFFFFF",
                "[draw] text \"abc\" x=100 y=36 color=#FFFFFFFF"), context.texts);
        assertEquals(36f, renderer.measureText(FontRegistry.INTER_MEDIUM, "abc", 18f).width);
    }

    @Test
    void clipTrimsFillsAndSkipsTextOutsideIt() {
        renderer.pushClipRect(0, 0, 50, 50);
        // The 30x30 fill at (40, 40) would reach (70, 70); the clip trims it to (40, 40)-(50, 50),
        // recorded as x1, y1, x2, y2, color.
        renderer.rect(40f, 40f, 30f, 30f, 0xFF00FF00);
        // Text starting at x 60 lies wholly right of the clip's edge at 50, so nothing is recorded
        // for it.
        renderer.text(FontRegistry.INTER_MEDIUM, 60f, 20f, 9f, "out", 0xFFFFFFFF);
        renderer.popClipRect();
        renderer.end();
        assertEquals(1, context.fills.size());
        assertArrayEquals(new int[] {40, 40, 50, 50, 0xFF00FF00}, context.fills.get(0));
        assertEquals(List.of(), context.texts);
    }

    @Test
    void pushedAlphasMultiplyAndScaleIsAboutThePivot() {
        renderer.pushAlpha(0.5f);
        renderer.pushAlpha(0.5f);
        renderer.pushScale(0.5f, 640f, 360f);
        renderer.rect(600f, 320f, 80f, 80f, 0xFF000000);
        renderer.popTransform();
        renderer.popAlpha();
        renderer.popAlpha();
        renderer.end();
        // Alphas multiply to 0.5 * 0.5 = 0.25, and 0xFF * 0.25 rounds to 0x40; scaling by 0.5
        // about (640, 360) maps 600 to 620, 320 to 340, and the far corner (680, 400) to (660,
        // 380).
        assertArrayEquals(new int[] {620, 340, 660, 380, 0x40000000}, context.fills.get(0));
    }
}
