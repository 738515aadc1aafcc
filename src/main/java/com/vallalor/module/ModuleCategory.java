package com.vallalor.module;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Menu group of a module.
 */
@Environment(EnvType.CLIENT)
public enum ModuleCategory {
    /**
     * values() and ordinal follow this declaration order.
     */
    PLAYER,
    CLIENT,
    MOVEMENT,
    COMBAT,
    MISC,
    PAINT
}
