/*
 * Limits a string setting to a fixed list of options, and normalize rejects any value outside that
 * list.
 */
package com.vallalor.module.setting;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * One of a fixed list of strings; other values are rejected.
 */
@Environment(EnvType.CLIENT)
public class ComboSetting extends Setting<String> {
    private final List<String> options;

    public ComboSetting(String name, List<String> options, String defaultValue) {
        super(name, SettingType.COMBO, defaultValue);
        // Copying the list means later changes to the caller's list do not change which options
        // are accepted.
        this.options = List.copyOf(options);
    }

    public List<String> getOptions() {
        return options;
    }

    @Override
    protected String normalize(String value) {
        // Membership uses String.equals, so case and spacing must match an option exactly.
        if (!options.contains(value)) {
            throw new IllegalArgumentException("Unknown option '" + value + "' for '" + getName() + "'");
        }
        return value;
    }
}
