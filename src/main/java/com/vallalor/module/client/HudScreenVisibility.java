/*
 * Decides whether HUD panels are hidden based on the open screen. A null client hides them, while
 * no screen or a class_408 screen shows them.
 */
package com.vallalor.module.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_408;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class HudScreenVisibility {
    private HudScreenVisibility() {
    }

    // Hides the HUD on vanilla screens, except for the chat screen.
    public static boolean shouldHide(class_310 client) {
        if (client == null) {
            return true;
        }

        class_437 currentScreen = client.field_1755;
        if (currentScreen == null) {
            return false;
        }

        if (currentScreen instanceof class_408) {
            return false;
        }

        // Only screens whose class is in a net.minecraft package hide the HUD; screens from any
        // other package leave it visible.
        return currentScreen.getClass().getName().startsWith("net.minecraft.");
    }
}
