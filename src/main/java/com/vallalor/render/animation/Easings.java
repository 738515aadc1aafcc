package com.vallalor.render.animation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Easing curves applied to animator output.
 */
@Environment(EnvType.CLIENT)
public final class Easings {
    /** t * t * (3 - 2t) on t clamped to 0..1. */
    public static final Easing SMOOTH_STEP = t -> {
        // Inputs outside 0..1 give 0 or 1. For example 0.5 gives 0.5 and 0.25 gives 0.15625.
        float c = Math.max(0f, Math.min(1f, t));
        return c * c * (3f - 2f * c);
    };

    private Easings() {
    }

    /** Maps a value, usually 0..1, to its eased value. */
    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    public interface Easing {
        float apply(float t);
    }
}
