package com.vallalor.macro;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.glfw.GLFW;

/**
 * Modifier key that must be held together with a macro's key or button; NONE means no modifier
 * may be held, so "H" and "Shift + H" are different bindings.
 */
@Environment(EnvType.CLIENT)
public enum MacroModifier {
    /**
     * Mask 0 means NONE matches only when Shift, Control and Alt are all up.
     */
    NONE(0, ""),
    SHIFT(GLFW.GLFW_MOD_SHIFT, "Shift + "),
    CONTROL(GLFW.GLFW_MOD_CONTROL, "Ctrl + "),
    ALT(GLFW.GLFW_MOD_ALT, "Alt + ");

    private static final int MODIFIER_MASK = GLFW.GLFW_MOD_SHIFT | GLFW.GLFW_MOD_CONTROL | GLFW.GLFW_MOD_ALT;

    private final int mask;
    private final String prefix;

    MacroModifier(int mask, String prefix) {
        this.mask = mask;
        this.prefix = prefix;
    }

    /**
     * Compares only Shift, Control and Alt of the GLFW modifier bits; Caps Lock and the like are ignored.
     */
    public boolean matches(int modifiers) {
        // Example: Shift with Caps Lock on masks to GLFW_MOD_SHIFT, so SHIFT matches and NONE does
        // not. Shift+Control matches no modifier.
        return (modifiers & MODIFIER_MASK) == mask;
    }

    public String prefix() {
        return prefix;
    }
}
