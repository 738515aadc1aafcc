/*
 * Accessor pair that mixed-in render states expose for storing and reading overlay progress.
 */
package com.vallalor.module.paint;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface HitColorRenderState {
    float baltika$getHitColorOverlayProgress();

    void baltika$setHitColorOverlayProgress(float progress);
}
