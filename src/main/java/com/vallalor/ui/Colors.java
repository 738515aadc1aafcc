package com.vallalor.ui;

import com.vallalor.module.client.MenuSettingsModule;
import com.vallalor.render.utils.Color;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Theme colours of the client.
 */
@Environment(EnvType.CLIENT)
public final class Colors {
    private Colors() {
    }

    /**
     * The Menu module's client colour (ARGB); opaque green while that module is not available, the
     * same fallback the Coordinates HUD uses.
     */
    public static int getClientPrimary() {
        MenuSettingsModule menuSettings = MenuSettingsModule.getInstanceIfAvailable();
        // The fallback packs to 0xFF00FF00.
        return menuSettings != null ? menuSettings.getClientPrimaryColor() : Color.getRGB(0x00FF00, 1.0);
    }
}
