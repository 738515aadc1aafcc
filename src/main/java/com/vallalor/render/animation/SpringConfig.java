package com.vallalor.render.animation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Spring parameters: frequency in hertz (higher is faster) and damping ratio (below 1 overshoots
 * slightly, 1 is critically damped).
 */
@Environment(EnvType.CLIENT)
public record SpringConfig(float frequency, float dampingRatio) {
    /**
     * Values are stored as given, without range checks.
     */
    public static SpringConfig of(float frequency, float dampingRatio) {
        return new SpringConfig(frequency, dampingRatio);
    }
}
