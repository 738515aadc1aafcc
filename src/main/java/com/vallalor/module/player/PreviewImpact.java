/*
 * Immutable snapshot of a projectile preview: landing position, hit result, any entity hit, a hit
 * flag and the sampled path.
 */
package com.vallalor.module.player;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_239;
import net.minecraft.class_243;

@Environment(EnvType.CLIENT)
public record PreviewImpact(class_243 position, class_239 impact, class_1297 entityImpact, boolean hasHit, List<class_243> trajectoryPoints) {
    /**
     * Copied into an unmodifiable list, so later changes to the caller's list never reach the
     * record; a null list or element throws.
     */
    public PreviewImpact {
        trajectoryPoints = List.copyOf(trajectoryPoints);
    }
}
