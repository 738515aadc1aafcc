/*
 * Checked exception carrying a user-facing message for rejected command input; BindCommand throws
 * it for every argument error.
 */
package com.vallalor.commands;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class CommandException extends Exception {
    public CommandException(String message) {
        super(message);
    }
}
