/*
 * Holds the name-replacement settings: which groups of names to hide (Self, Friends, Everyone) and
 * the text that takes their place. The constructor publishes the instance in a static volatile
 * field, so static callers such as NameProtectService can reach it without holding a reference.
 * isValidReplacement serves as the input validator and is applied again on every read, so
 * getReplacement and normalizeReplacement return the default whenever the stored text fails it.
 */
package com.vallalor.module.misc;

import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.setting.InputSetting;
import com.vallalor.module.setting.SelectableSetting;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class NameProtectModule extends com.vallalor.module.Module {

    /**
     * The most recently constructed instance. It stays null until the constructor runs, so
     * getInstanceIfAvailable callers must handle null.
     */
    private static volatile NameProtectModule instance;
    private static final String DEFAULT_REPLACEMENT = "BaltikaVisuals";
    private static final java.util.List<String> TARGET_OPTIONS = java.util.List.of("Self", "Friends", "Everyone");

    /**
     * Starts with only Self selected.
     */
    private final SelectableSetting targets = addSetting(new SelectableSetting("Targets", TARGET_OPTIONS, java.util.Set.of("Self")));
    private final InputSetting replacement = addSetting(new InputSetting("Replacement", DEFAULT_REPLACEMENT, false, NameProtectModule::isValidReplacement));

    public NameProtectModule() {
        super("Name Protect", "baltikavisuals:icons/module/effects", "Replaces your name or all player names in rendered text.", ModuleCategory.MISC, new KeyBinding(GLFW.GLFW_KEY_UNKNOWN));
        instance = this;
    }

    public static NameProtectModule getInstanceIfAvailable() {
        return instance;
    }

    public java.util.Set<String> getTargets() {
        return targets.getValue();
    }

    public boolean targetsSelf() {
        return targets.isSelected("Self");
    }

    public boolean targetsFriends() {
        return targets.isSelected("Friends");
    }

    public boolean targetsEveryone() {
        return targets.isSelected("Everyone");
    }

    /**
     * A null argument is ignored and the current selection is kept. Other input is copied into a
     * LinkedHashSet, which keeps the caller's iteration order without keeping the caller's set.
     */
    public void setTargets(java.util.Set<String> values) {
        if (values == null) return;
        targets.setValue(new java.util.LinkedHashSet<>(values));
    }

    /**
     * Validation looks at the trimmed text, but this returns the stored text untrimmed. For
     * example, " abc " is returned with its spaces; normalizeReplacement is the method that trims.
     */
    public String getReplacement() {
        String value = replacement.getValue();
        if (!isValidReplacement(value)) return DEFAULT_REPLACEMENT;
        return value;
    }

    public void setReplacement(String value) {
        replacement.setValue(value);
    }

    /**
     * Accepts 1 to 32 ASCII letters, digits or underscores after trimming. For example, " Bob_1 "
     * passes, while "a-b", a blank string and a 33-character name all fail.
     */
    public static boolean isValidReplacement(String value) {
        if (value == null) return false;
        String trimmed = value.trim();
        if (trimmed.isEmpty() || trimmed.length() > 32) return false;
        for (int i = 0; i < trimmed.length(); i++) {
            char ch = trimmed.charAt(i);
            boolean allowed = (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '_';
            if (!allowed) return false;
        }
        return true;
    }

    public static String normalizeReplacement(String value) {
        if (!isValidReplacement(value)) return DEFAULT_REPLACEMENT;
        return value.trim();
    }
}
