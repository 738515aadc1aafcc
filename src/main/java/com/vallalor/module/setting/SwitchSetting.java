/*
 * Boolean setting that adds no normalisation, so any non-null value is stored as given.
 */
package com.vallalor.module.setting;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * On/off setting.
 */
@Environment(EnvType.CLIENT)
public class SwitchSetting extends Setting<Boolean> {
    public SwitchSetting(String name, boolean defaultValue) {
        super(name, SettingType.SWITCH, defaultValue);
    }
}
