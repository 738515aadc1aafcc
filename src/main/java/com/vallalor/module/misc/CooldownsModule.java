/*
 * Declares a MISC-category module named Cooldowns with an icon path, a description and a
 * KeyBinding built from GLFW_KEY_UNKNOWN; it adds no settings, fields or event handlers.
 */
package com.vallalor.module.misc;

import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class CooldownsModule extends com.vallalor.module.Module {

    public CooldownsModule() {
        super(
            "Cooldowns",
            "baltikavisuals:icons/module/effects",
            "Shows remaining item cooldown seconds directly on slots.",
            ModuleCategory.MISC,
            new KeyBinding(GLFW.GLFW_KEY_UNKNOWN)
        );
    }
}
