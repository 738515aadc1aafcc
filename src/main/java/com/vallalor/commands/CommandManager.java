/*
 * Turns a chat line into a command call. handleMessage cuts off the first word as the label, and
 * find looks that label up among the aliases of the fixed command list. The rest of the line
 * becomes the argument string. Expected failures show only their message, while other runtime
 * failures are also logged.
 */
package com.vallalor.commands;

import com.vallalor.config.ConfigException;
import com.vallalor.friends.FriendCommand;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs chat messages that start with a registered command alias; failures become error lines in chat.
 */
@Environment(EnvType.CLIENT)
public final class CommandManager {
    private static final Logger LOGGER = LogManager.getLogger("BaltikaCommands");
    private static final CommandManager INSTANCE = new CommandManager();

    /**
     * Fixed at construction; when two commands share an alias, find returns the one listed first.
     */
    private final List<Command> commands = List.of(BindCommand.getInstance(), FriendCommand.getInstance());

    private CommandManager() {
    }

    public static CommandManager getInstance() {
        return INSTANCE;
    }

    public List<Command> getCommands() {
        return commands;
    }

    /**
     * Matches an alias, ignoring case; null when none matches.
     */
    public Command find(String label) {
        for (Command command : commands) {
            for (String alias : command.aliases()) {
                if (label.equalsIgnoreCase(alias)) {
                    return command;
                }
            }
        }
        return null;
    }

    /**
     * Returns true when the message was a client command (run here, whatever its outcome).
     */
    public boolean handleMessage(String message) {
        if (message == null || !message.startsWith(".")) {
            return false;
        }

        // Scans to the first whitespace, so ".bind  add X" gives the label ".bind" and, after
        // stripLeading, the arguments "add X"; a bare ".bind" gives an empty argument string.
        int end = 0;
        while (end < message.length() && !Character.isWhitespace(message.charAt(end))) {
            end++;
        }
        Command command = find(message.substring(0, end));
        // An unknown label such as ".foo" returns false, the same as a line without the dot.
        if (command == null) {
            return false;
        }

        CommandContext context = new CommandContext();
        try {
            command.execute(context, message.substring(end).stripLeading());
        } catch (CommandException | ConfigException exception) {
            context.sendError(exception.getMessage());
        } catch (RuntimeException exception) {
            LOGGER.error("Command '{}' failed", command.name(), exception);
            // A runtime failure with no message is reported with a fixed text, so the chat line is
            // never empty.
            context.sendError(exception.getMessage() != null ? exception.getMessage() : "Command failed");
        }
        return true;
    }
}
