package com.vallalor.module.setting;

import com.vallalor.config.ConfigManager;

import java.util.Objects;
import java.util.function.BooleanSupplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Named value of a module with a default. Subclasses normalise or reject values in normalize; a
 * rejected value throws IllegalArgumentException and leaves the current value. A real change is
 * reported to the config.
 */
@Environment(EnvType.CLIENT)
public abstract class Setting<T> {
    private final String name;
    private final SettingType type;
    private final T defaultValue;
    private T value;
    private BooleanSupplier visibilitySupplier = () -> true;

    protected Setting(String name, SettingType type, T defaultValue) {
        this.name = Objects.requireNonNull(name, "name");
        this.type = Objects.requireNonNull(type, "type");
        // The default is stored as given, without normalize, because a subclass's fields such as
        // its options are not yet set while this runs.
        this.defaultValue = Objects.requireNonNull(defaultValue, "defaultValue");
        this.value = defaultValue;
    }

    public String getName() {
        return name;
    }

    public SettingType getType() {
        return type;
    }

    public T getValue() {
        return value;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public void setValue(T value) {
        if (value == null) {
            throw new IllegalArgumentException("Value of '" + name + "' cannot be null");
        }
        // If normalize throws IllegalArgumentException, store is skipped and the current value
        // stays.
        store(normalize(value));
    }

    public void reset() {
        // The default bypasses normalize, the same as in the constructor.
        store(defaultValue);
    }

    /**
     * The menu hides a setting while this returns false.
     */
    public void setVisibilitySupplier(BooleanSupplier visibilitySupplier) {
        // Null restores the always-visible supplier.
        this.visibilitySupplier = visibilitySupplier == null ? () -> true : visibilitySupplier;
    }

    public boolean isVisible() {
        return visibilitySupplier.getAsBoolean();
    }

    protected T normalize(T value) {
        return value;
    }

    private void store(T value) {
        // An equal value is not stored and sends no change notification, so repeating the same
        // value is cheap.
        if (Objects.equals(this.value, value)) {
            return;
        }
        this.value = value;
        ConfigManager.getInstance().notifyConfigChanged();
    }
}
