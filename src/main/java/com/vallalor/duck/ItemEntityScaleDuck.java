package com.vallalor.duck;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Per-render-state scale of a dropped item (1 = unscaled), added to the item entity render state
 * by ItemEntityRenderStateUhcOverlayMixin.
 */
@Environment(EnvType.CLIENT)
public interface ItemEntityScaleDuck {
    /**
     * The baltika$ prefix keeps these names from clashing with methods of the target class.
     */
    float baltika$getDroppedItemScale();

    void baltika$setDroppedItemScale(float scale);
}
