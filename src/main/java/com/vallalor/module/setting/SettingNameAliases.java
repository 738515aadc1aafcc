package com.vallalor.module.setting;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Maps a setting name saved before a rename to its current name, keyed "module::old name".
 */
@Environment(EnvType.CLIENT)
public final class SettingNameAliases {
    /**
     * Empty, so every name resolves to itself.
     */
    private static final Map<String, String> ALIASES = Map.of();

    private SettingNameAliases() {
    }

    /**
     * Returns the name unchanged when no alias is known.
     */
    public static String resolve(String moduleName, String settingName) {
        // Module and setting names are joined with "::", so both must match the saved text
        // exactly, case included.
        return ALIASES.getOrDefault(moduleName + "::" + settingName, settingName);
    }
}
