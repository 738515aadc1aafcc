/*
 * Registers a MISC module with no settings, no default key and empty enable and disable behavior,
 * so all it adds is an enabled state that other code can check.
 */
package com.vallalor.module.misc;

import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class NoCapsLockModule extends com.vallalor.module.Module {

    public NoCapsLockModule() {
        super("NoCapsLock", "baltikavisuals:icons/module/nocapslock", "Automatically handles text case regardless of CapsLock state.", ModuleCategory.MISC, new KeyBinding(GLFW.GLFW_KEY_UNKNOWN));
    }
}
