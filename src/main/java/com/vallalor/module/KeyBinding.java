/*
 * Holds one key code and one binding mode, and remembers the values given at construction so
 * resetToDefault can restore them. Both setters normalize their input (a null mode becomes TOGGLE,
 * a key code is range-checked) and return early when nothing changes. Otherwise they tell the
 * ConfigManager singleton that configuration changed; the constructors send no such notification.
 */
package com.vallalor.module;

import com.vallalor.config.ConfigManager;
import com.vallalor.module.bind.BindingMode;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class KeyBinding {
    /**
     * Defaults are the constructor arguments after validation and null resolution, so restoring
     * them can never fail validation.
     */
    private final int defaultKeyCode;
    private final BindingMode defaultMode;

    private int keyCode;
    private BindingMode mode;

    /**
     * GLFW_KEY_UNKNOWN is accepted by validation, so this makes an unbound toggle binding.
     */
    public KeyBinding() {
        this(GLFW.GLFW_KEY_UNKNOWN, BindingMode.TOGGLE);
    }

    public KeyBinding(int keyCode) {
        this(keyCode, BindingMode.TOGGLE);
    }

    public KeyBinding(int keyCode, BindingMode mode) {
        BindingMode resolvedMode = mode == null ? BindingMode.TOGGLE : mode;
        int validatedKeyCode = validateKeyCode(keyCode);
        this.defaultMode = resolvedMode;
        this.defaultKeyCode = validatedKeyCode;
        this.mode = resolvedMode;
        this.keyCode = validatedKeyCode;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(int keyCode) {
        int validated = validateKeyCode(keyCode);
        if (this.keyCode == validated) {
            return;
        }
        this.keyCode = validated;
        ConfigManager.getInstance().notifyConfigChanged();
    }

    public BindingMode getMode() {
        return mode;
    }

    public void setMode(BindingMode mode) {
        BindingMode resolved = mode == null ? BindingMode.TOGGLE : mode;
        if (resolved == this.mode) {
            return;
        }
        this.mode = resolved;
        ConfigManager.getInstance().notifyConfigChanged();
    }

    /**
     * Each setter notifies on its own, so a reset sends zero, one or two change notifications
     * depending on which values differ.
     */
    public void resetToDefault() {
        setMode(defaultMode);
        setKeyCode(defaultKeyCode);
    }

    private static int validateKeyCode(int keyCode) {
        // Bounds are inclusive, so GLFW_KEY_SPACE and GLFW_KEY_LAST pass and 0 throws;
        // GLFW_KEY_UNKNOWN is the single out-of-range value let through. The throw happens before
        // any field is written, so a rejected setKeyCode leaves the binding unchanged.
        if (keyCode != GLFW.GLFW_KEY_UNKNOWN && (keyCode < GLFW.GLFW_KEY_SPACE || keyCode > GLFW.GLFW_KEY_LAST)) {
            throw new IllegalArgumentException(
                    "keyCode must be GLFW.GLFW_KEY_UNKNOWN or between GLFW.GLFW_KEY_SPACE and GLFW.GLFW_KEY_LAST, got "
                            + keyCode);
        }
        return keyCode;
    }
}
