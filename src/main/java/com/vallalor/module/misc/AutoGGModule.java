/*
 * Declares a MISC-category module named Auto GG with an icon path, a description and a
 * default-constructed KeyBinding; it adds no settings, fields or event handlers.
 */
package com.vallalor.module.misc;

import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class AutoGGModule extends com.vallalor.module.Module {

    public AutoGGModule() {
        super(
            "Auto GG",
            "baltikavisuals:icons/module/auto_gg",
            "Sends a customizable sportsmanship message when matches conclude.",
            ModuleCategory.MISC,
            new KeyBinding()
        );
    }
}
