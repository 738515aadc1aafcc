/*
 * Parses the .friend and .fr commands into the add, remove, list and clear subcommands and carries
 * them out on the shared FriendsManager. execute makes sure the manager has loaded before any
 * subcommand runs, splits the argument text into a subcommand and a remainder, and dispatches. The
 * add and remove handlers turn IllegalArgumentException from the manager into CommandException so
 * the message reaches the user. A single instance and a fixed, ordered table of subcommand
 * metadata back the help text.
 */
package com.vallalor.friends;

import com.vallalor.commands.Command;
import com.vallalor.commands.CommandContext;
import com.vallalor.commands.CommandException;
import com.vallalor.config.ConfigException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * .friend command implementation.
 */
@Environment(EnvType.CLIENT)
public final class FriendCommand implements Command {

    @Environment(EnvType.CLIENT)
    public enum ArgumentType {
        NONE,
        PLAYER_NAME,
        EXISTING_FRIEND
    }

    /**
     * One help entry: usage text without the alias prefix, the kind of argument it takes and a
     * description.
     */
    @Environment(EnvType.CLIENT)
    public record CommandMetadata(String usage, ArgumentType argumentType, String description) {
    }

    private static final FriendCommand INSTANCE = new FriendCommand();
    private static final List<String> COMMAND_ALIASES = List.of(".friend", ".fr");
    private static final Map<String, CommandMetadata> COMMAND_DEFINITIONS;
    private static final String SUPPORTED_COMMANDS = "add/remove/list/clear";

    static {
        // LinkedHashMap keeps insertion order, so help text lists add, remove, list and clear in
        // that order. The map is then wrapped read-only.
        Map<String, CommandMetadata> definitions = new LinkedHashMap<>();
        definitions.put("add", new CommandMetadata("add <name>", ArgumentType.PLAYER_NAME, "Add a player to friends"));
        definitions.put("remove", new CommandMetadata("remove <name>", ArgumentType.EXISTING_FRIEND, "Remove a player from friends"));
        definitions.put("list", new CommandMetadata("list", ArgumentType.NONE, "Show all friends"));
        definitions.put("clear", new CommandMetadata("clear", ArgumentType.NONE, "Clear the full friend list"));
        COMMAND_DEFINITIONS = Collections.unmodifiableMap(definitions);
    }

    private FriendCommand() {
    }

    public static FriendCommand getInstance() {
        return INSTANCE;
    }

    public Map<String, CommandMetadata> getCommandMetadata() {
        return COMMAND_DEFINITIONS;
    }

    @Override
    public String name() {
        return "friend";
    }

    @Override
    public List<String> aliases() {
        return COMMAND_ALIASES;
    }

    @Override
    public String usage() {
        // Yields ".friend <add/remove/list/clear>", using the first alias as the canonical form.
        return COMMAND_ALIASES.get(0) + " <" + SUPPORTED_COMMANDS + ">";
    }

    @Override
    public String description() {
        return "Manage the global friends list";
    }

    @Override
    public void execute(CommandContext context, String arguments) throws CommandException, ConfigException {
        FriendsManager manager = FriendsManager.getInstance();
        // Loading happens here, before the arguments are checked, so even the help path reads the
        // friends file once.
        if (!manager.isInitialized()) {
            manager.initialize();
        }

        if (arguments == null || arguments.isBlank()) {
            // Blank input prints help built from the table, for example ".friend add <name>,
            // .friend remove <name>, .friend list, .friend clear".
            context.sendInfo("Usage: " + COMMAND_DEFINITIONS.values().stream()
                .map(metadata -> COMMAND_ALIASES.get(0) + " " + metadata.usage())
                .collect(Collectors.joining(", ")));
            return;
        }

        // Limit 2 keeps everything after the first run of whitespace as one remainder. "Add Steve"
        // gives subcommand "add" and remainder "Steve"; "add" alone gives an empty remainder,
        // which the manager rejects with "Specify player name".
        String[] parts = arguments.split("\\s+", 2);
        String subCommand = parts[0].toLowerCase(Locale.ROOT);
        String remainder = parts.length > 1 ? parts[1].trim() : "";

        switch (subCommand) {
            case "add" -> handleAdd(context, manager, remainder);
            case "remove" -> handleRemove(context, manager, remainder);
            case "list" -> handleList(context, manager);
            case "clear" -> handleClear(context, manager);
            default -> throw new CommandException("Unknown command. Use " + SUPPORTED_COMMANDS);
        }
    }

    private void handleAdd(CommandContext context, FriendsManager manager, String name) throws CommandException {
        try {
            String resolved = manager.addFriend(name);
            context.sendSuccess("Added '" + resolved + "' to friends");
        } catch (IllegalArgumentException exception) {
            // The manager's message, such as a duplicate or length error, becomes the error the
            // user sees.
            throw new CommandException(exception.getMessage());
        }
    }

    private void handleRemove(CommandContext context, FriendsManager manager, String name) throws CommandException {
        try {
            String resolved = manager.removeFriend(name);
            // resolved is the stored spelling, so ".fr remove STEVE" on a stored "Steve" reports
            // 'Steve'.
            context.sendSuccess("Removed '" + resolved + "' from friends");
        } catch (IllegalArgumentException exception) {
            throw new CommandException(exception.getMessage());
        }
    }

    private void handleList(CommandContext context, FriendsManager manager) {
        List<String> friends = manager.getFriends();
        if (friends.isEmpty()) {
            context.sendInfo("Friend list is empty");
            return;
        }

        context.sendInfo("Friends: " + String.join(", ", friends));
    }

    private void handleClear(CommandContext context, FriendsManager manager) {
        int cleared = manager.clearFriends();
        if (cleared <= 0) {
            context.sendInfo("Friend list is already empty");
            return;
        }

        // The plural suffix depends on the count: 1 gives "Cleared 1 friend", and 3 gives "Cleared
        // 3 friends".
        context.sendSuccess("Cleared " + cleared + " friend" + (cleared == 1 ? "" : "s"));
    }
}
