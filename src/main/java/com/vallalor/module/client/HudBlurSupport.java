/*
 * Scales a base blur strength to the viewport size and draws region blur with that strength. A
 * screen smaller than 2560x1440 gets proportionally weaker blur, and a larger one keeps the base
 * strength.
 */
package com.vallalor.module.client;

import com.vallalor.render.core.Renderer2D;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
final class HudBlurSupport {
    private static final float REFERENCE_WIDTH = 2560f;
    private static final float REFERENCE_HEIGHT = 1440f;

    private HudBlurSupport() {
    }

    /**
     * Scales by the square root of the area ratio and never exceeds the base: at 1280x720 the area
     * is a quarter, the scale is 0.5, and a base of 5 gives 2.5. Any non-positive input returns 0.
     */
    static float resolveStrength(int viewportWidth, int viewportHeight, float baseStrength) {
        if (baseStrength <= 0f || viewportWidth <= 0 || viewportHeight <= 0) {
            return 0f;
        }

        // Casts to double before multiplying, so large viewport sizes cannot overflow int.
        double screenArea = (double) viewportWidth * viewportHeight;
        double referenceArea = (double) REFERENCE_WIDTH * REFERENCE_HEIGHT;
        float viewportScale = (float) Math.sqrt(screenArea / referenceArea);
        return baseStrength * Math.min(1f, Math.max(0f, viewportScale));
    }

    static void renderRegionBlur(
            Renderer2D renderer,
            int viewportWidth,
            int viewportHeight,
            float x,
            float y,
            float width,
            float height,
            float rounding,
            float alpha,
            float baseStrength
    ) {
        // Nothing is drawn for a null renderer, an empty region or zero alpha; prepareBlurRegion
        // is then called before blurRegion with the same bounds.
        if (renderer == null || width <= 0f || height <= 0f || alpha <= 0f) {
            return;
        }

        float strength = resolveStrength(viewportWidth, viewportHeight, baseStrength);
        if (strength <= 0f) {
            return;
        }

        renderer.prepareBlurRegion(x, y, width, height, strength);
        renderer.blurRegion(x, y, width, height, rounding, alpha);
    }
}
