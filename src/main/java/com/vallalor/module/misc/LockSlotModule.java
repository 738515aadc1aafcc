/*
 * Holds the settings for slot locking: a key name and an overlay colour. getLockKeyCode resolves
 * the key name through KeyNameResolver and falls back to GLFW_KEY_LEFT_ALT when the name does not
 * resolve. getOverlayColor returns the chosen colour as ARGB, using the default when no value is
 * set. The module registers no event handlers of its own.
 */
package com.vallalor.module.misc;

import com.vallalor.commands.bind.KeyNameResolver;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.setting.ColorSetting;
import com.vallalor.module.setting.InputSetting;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class LockSlotModule extends com.vallalor.module.Module {

    private final InputSetting lockKey;
    private final ColorSetting overlayColor;

    public LockSlotModule() {
        super(
                "Lock Slot",
                "baltikavisuals:icons/module/effects",
                "Locks inventory slots with Left Alt to prevent moving or dropping items.",
                ModuleCategory.MISC,
                new KeyBinding(GLFW.GLFW_KEY_UNKNOWN)
        );
        // Accepts only names that KeyNameResolver can resolve, defaulting to LALT.
        this.lockKey = addSetting(new InputSetting(
                "Lock Key",
                "LALT",
                input -> KeyNameResolver.resolve(input) != null
        ));
        this.overlayColor = addSetting(new ColorSetting(
                "Overlay Color",
                ColorSetting.ColorValue.fromArgb(0x6AFFC857)
        ));
    }

    public int getOverlayColor() {
        ColorSetting.ColorValue value = overlayColor.getValue();
        if (value == null) {
            // A null setting value falls back to the default colour, so argb() is called on the
            // default.
            value = overlayColor.getDefaultValue();
        }
        return value.argb();
    }

    public int getLockKeyCode() {
        Integer resolved = KeyNameResolver.resolve(lockKey.getValue());
        return resolved != null ? resolved : GLFW.GLFW_KEY_LEFT_ALT;
    }
}
