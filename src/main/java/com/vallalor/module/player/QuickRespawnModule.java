/*
 * Registers a module in the player category with a name, icon, description and new key binding;
 * this class declares no settings or overrides.
 */
package com.vallalor.module.player;

import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class QuickRespawnModule extends com.vallalor.module.Module {
    public QuickRespawnModule() {
        super("Quick Respawn", "baltikavisuals:icons/module/quick_respawn", "Automatically confirms the respawn screen to return to gameplay faster.", ModuleCategory.PLAYER, new KeyBinding());
    }
}
