package com.vallalor;

import com.vallalor.config.ConfigManager;
import com.vallalor.friends.FriendsManager;
import com.vallalor.macro.MacroManager;
import com.vallalor.menu.MenuManager;
import com.vallalor.module.ModuleRegistry;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The client entrypoint: builds the modules, loads friends and the active config, and hooks up the menu and the macros.
 */
@Environment(EnvType.CLIENT)
public final class VallalorClient implements ClientModInitializer {

    /**
     * Runs once at client start, in this order: modules, friends, config, menu handlers, then
     * macros.
     */
    @Override
    public void onInitializeClient() {
        ModuleRegistry.initialize();
        FriendsManager.getInstance().initialize();
        ConfigManager.getInstance().initialize();
        MenuManager.registerEventHandlers();
        MacroManager.getInstance().initialize();
    }
}
