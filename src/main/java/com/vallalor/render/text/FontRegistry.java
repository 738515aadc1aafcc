/*
 * Holds the shared font handles given to the renderer; each FontObject carries only its name.
 */
package com.vallalor.render.text;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The fonts the client draws with.
 */
@Environment(EnvType.CLIENT)
public final class FontRegistry {
    public static final FontObject INTER_SEMIBOLD = new FontObject("inter_semibold");
    public static final FontObject INTER_MEDIUM = new FontObject("inter_medium");

    private FontRegistry() {
    }
}
