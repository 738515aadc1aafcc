package com.vallalor.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Checked config failure whose message is shown to the user as is.
 */
@Environment(EnvType.CLIENT)
public class ConfigException extends Exception {
    /**
     * Keep the message readable in chat, since CommandManager prints it unchanged.
     */
    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
