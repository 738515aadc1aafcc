package com.vallalor.commands;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5251;

/**
 * Writes command replies as client-side chat lines; nothing here reaches the server.
 */
@Environment(EnvType.CLIENT)
public final class CommandContext {
    /**
     * RGB colours: 0x55FF55 is light green and 0xFF5555 light red.
     */
    private static final int SUCCESS_COLOR = 0x55FF55;
    private static final int ERROR_COLOR = 0xFF5555;

    public void sendInfo(String message) {
        sendInfo(class_2561.method_43470(message));
    }

    public void sendInfo(class_2561 text) {
        class_310 client = class_310.method_1551();
        // Without a HUD (no game running) the line has nowhere to go and is dropped.
        if (client != null && client.field_1705 != null) {
            // Goes only to the local chat HUD, so a reply needs a running game to be seen.
            client.field_1705.method_1743().addMessage(text, null, null);
        }
    }

    public void sendSuccess(String message) {
        sendColored(message, SUCCESS_COLOR);
    }

    public void sendError(String message) {
        sendColored(message, ERROR_COLOR);
    }

    private void sendColored(String message, int color) {
        // Only the colour is set on the style; the text is used as it is.
        sendInfo(class_2561.method_43470(message).method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(color))));
    }
}
