package com.vallalor.commands;

import com.vallalor.config.ConfigException;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A client chat command; its aliases carry the "." prefix.
 */
@Environment(EnvType.CLIENT)
public interface Command {
    String name();

    /**
     * Aliases are compared with the dot included and ignoring case.
     */
    List<String> aliases();

    String usage();

    String description();

    /**
     * When called from CommandManager, arguments is the text after the alias with leading blanks
     * removed, and may be empty.
     */
    void execute(CommandContext context, String arguments) throws CommandException, ConfigException;
}
