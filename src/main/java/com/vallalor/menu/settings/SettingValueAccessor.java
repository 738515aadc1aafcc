package com.vallalor.menu.settings;

import com.vallalor.module.setting.Setting;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Lightweight bridge between setting widgets and a setting's value.
 */
@Environment(EnvType.CLIENT)
public interface SettingValueAccessor<T> {

    /**
     * Current value from the target setting.
     */
    T get();

    /**
     * Updates current value to the target setting.
     */
    void set(T value);

    /**
     * Default value from the target setting.
     */
    T getDefault();

    /**
     * Resets value to the default state.
     */
    void reset();

    /**
     * Factory for creating an accessor directly from a Setting instance.
     */
    static <T> SettingValueAccessor<T> forSetting(Setting<T> setting) {
        // Fails at creation rather than on the first get or set.
        Objects.requireNonNull(setting, "setting");
        // Each call goes straight to the setting with nothing cached. get always shows the latest
        // value, and set passes through anything setValue throws.
        return new SettingValueAccessor<>() {
            @Override
            public T get() {
                return setting.getValue();
            }

            @Override
            public void set(T value) {
                setting.setValue(value);
            }

            @Override
            public T getDefault() {
                return setting.getDefaultValue();
            }

            @Override
            public void reset() {
                setting.reset();
            }
        };
    }
}
