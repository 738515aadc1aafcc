package com.vallalor.module.setting;

import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Free text checked by a validator, or, for a key capture, the name of a key that the menu fills
 * in by a key press. Values the validator refuses are rejected.
 */
@Environment(EnvType.CLIENT)
public class InputSetting extends Setting<String> {
    private final boolean keyCapture;
    private final Predicate<String> validator;

    /**
     * Key capture setting: the value is a key name such as "LALT".
     */
    public InputSetting(String name, String defaultValue, Predicate<String> validator) {
        // This constructor always makes a key capture. The four-argument one is for free text.
        this(name, defaultValue, true, validator);
    }

    public InputSetting(String name, String defaultValue, boolean keyCapture, Predicate<String> validator) {
        super(name, SettingType.INPUT, defaultValue);
        this.keyCapture = keyCapture;
        this.validator = validator;
    }

    public boolean isKeyCapture() {
        return keyCapture;
    }

    @Override
    protected String normalize(String value) {
        // A null validator accepts any value. The default value is never run through the
        // validator.
        if (validator != null && !validator.test(value)) {
            // The throw skips the store in Setting, so the current value stays.
            throw new IllegalArgumentException("Invalid value '" + value + "' for '" + getName() + "'");
        }
        return value;
    }
}
