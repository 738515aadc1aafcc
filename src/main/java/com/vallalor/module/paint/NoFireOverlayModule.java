package com.vallalor.module.paint;

import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.setting.ComboSetting;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import org.lwjgl.glfw.GLFW;

/**
 * Toggles the fire overlay that show up when you're on fire.
 */
@Environment(EnvType.CLIENT)
public final class NoFireOverlayModule extends com.vallalor.module.Module {

    /**
     * How the fire overlay is displayed.
     */
    @Environment(EnvType.CLIENT)
    public enum OverlayMode {
        /** Completely hide the fire overlay. */
        HIDE,
        /** Scale down the fire overlay. */
        SHRINK
    }

    /**
     * Setting controlling which variant of overlay hiding to use.
     */
    private final ComboSetting mode = addSetting(new ComboSetting("Mode", List.of("HIDE", "SHRINK"), "HIDE"));

    /** Creates the module. */
    public NoFireOverlayModule() {
        super(
                "No Fire Overlay",
                "baltikavisuals:icons/module/no_fire_overlay",
                "Hides or shrinks the fire overlay that appears when you're on fire.",
                ModuleCategory.PAINT,
                new KeyBinding(GLFW.GLFW_KEY_UNKNOWN)
        );
    }

    /**
     * Returns the current overlay mode setting.
     *
     * @return selected {@link OverlayMode}
     */
    public OverlayMode getMode() {
        // The combo labels must match the enum constant names exactly. A null value falls back to
        // HIDE, and any other unmatched string makes valueOf throw IllegalArgumentException.
        String modeStr = mode.getValue();
        return modeStr != null
               ? OverlayMode.valueOf(modeStr)
               : OverlayMode.HIDE;
    }
}
