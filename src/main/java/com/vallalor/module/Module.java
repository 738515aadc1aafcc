package com.vallalor.module;

import com.vallalor.config.ConfigManager;
import com.vallalor.module.setting.Setting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Base of every module: name, description, category, key binding, settings in the order they were
 * added, and the enabled state. The constructor registers the module with ModuleRegistry, so
 * constructing it is all ModulesBootstrap has to do. Modules start disabled. The icon id the
 * modules pass is not kept, since nothing draws module icons.
 */
@Environment(EnvType.CLIENT)
public abstract class Module {
    private final String name;
    private final String description;
    private final ModuleCategory category;
    private final KeyBinding keyBinding;
    private final List<Setting<?>> settings = new ArrayList<>();
    private boolean enabled;

    protected Module(String name, String iconId, String description, ModuleCategory category, KeyBinding keyBinding) {
        this.name = Objects.requireNonNull(name, "name");
        // description may be null; name, category and keyBinding may not.
        this.description = description;
        this.category = Objects.requireNonNull(category, "category");
        this.keyBinding = Objects.requireNonNull(keyBinding, "keyBinding");
        // Runs before subclass constructors finish, so the registry holds the module before its
        // settings are added.
        ModuleRegistry.register(this);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public ModuleCategory getCategory() {
        return category;
    }

    public KeyBinding getKeyBinding() {
        return keyBinding;
    }

    public List<Setting<?>> getSettings() {
        // Read-only view; later addSetting calls show through it.
        return Collections.unmodifiableList(settings);
    }

    /**
     * Exact name match; an unknown name throws IllegalArgumentException.
     */
    public Setting<?> getSetting(String settingName) {
        // With duplicate names the first added setting wins.
        for (Setting<?> setting : settings) {
            if (setting.getName().equals(settingName)) {
                return setting;
            }
        }
        throw new IllegalArgumentException("Unknown setting '" + settingName + "' in module '" + name + "'");
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Does nothing when the state does not change, so onEnable and onDisable alternate.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            onEnable();
        } else {
            onDisable();
        }
        // Reached only on a real change, after the enable or disable hook.
        ConfigManager.getInstance().notifyConfigChanged();
    }

    protected <S extends Setting<?>> S addSetting(S setting) {
        settings.add(Objects.requireNonNull(setting, "setting"));
        // Returned as given so a subclass can add and keep a setting in one field initializer.
        return setting;
    }

    protected void onEnable() {
    }

    protected void onDisable() {
    }
}
