package com.vallalor.module.setting;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Persisted by name. ClientConfig switches over these six without a default, so the set is fixed.
 */
@Environment(EnvType.CLIENT)
public enum SettingType {
    /**
     * Renaming a constant would leave saved entries under the old name unreadable.
     */
    SWITCH,
    SLIDER,
    COMBO,
    INPUT,
    SELECTABLE,
    COLOR
}
