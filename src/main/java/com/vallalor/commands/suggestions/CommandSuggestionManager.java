/*
 * Splits the chat text into a command label and words, then picks candidates by position. While
 * the label is still being typed it offers aliases. After that it offers subcommand keys from the
 * matched command's metadata, then candidates for each argument's declared type. Every candidate
 * passes through add, which keeps only those that start with the typed word and records the part
 * not yet typed. Only the bind and friend commands get argument suggestions; any other or unknown
 * label yields an empty set.
 */
package com.vallalor.commands.suggestions;

import com.vallalor.commands.BindCommand;
import com.vallalor.commands.Command;
import com.vallalor.commands.CommandManager;
import com.vallalor.commands.bind.KeyNameResolver;
import com.vallalor.friends.FriendCommand;
import com.vallalor.friends.FriendsManager;
import com.vallalor.module.Module;
import com.vallalor.module.ModuleRegistry;
import com.vallalor.module.setting.Setting;
import com.vallalor.module.setting.SwitchSetting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/**
 * Builds suggestions for the word being typed from the commands' own metadata, modules, friends
 * and the players in the world.
 */
@Environment(EnvType.CLIENT)
public final class CommandSuggestionManager {
    private CommandSuggestionManager() {
    }

    public static boolean supportsInput(String chatText) {
        return chatText != null && chatText.startsWith(".");
    }

    /**
     * For text that supportsInput accepts.
     */
    public static CommandSuggestions.SuggestionSet collect(String chatText) {
        List<CommandSuggestions.SuggestionEntry> entries = new ArrayList<>();
        // Splits at the first whitespace character only; if there is no whitespace yet, the label
        // itself is still being typed.
        String[] split = chatText.split("\\s", 2);
        if (split.length == 1) {
            // e.g. ".f" lists every alias that starts with ".f", in command order and then alias
            // order.
            for (Command command : CommandManager.getInstance().getCommands()) {
                for (String alias : command.aliases()) {
                    add(entries, alias, chatText, command.description());
                }
            }
            return new CommandSuggestions.SuggestionSet(entries);
        }

        Command command = CommandManager.getInstance().find(split[0]);
        // The last word is the one being typed; it is empty right after a blank.
        String[] words = split[1].stripLeading().split("\\s+", -1);
        String partial = words[words.length - 1];
        // Limit -1 keeps a trailing empty word, so ".bind add " gives ["add", ""], with partial ""
        // and index 1, while ".bind " gives [""] and index 0.
        int argumentIndex = words.length - 1;
        String subCommand = words[0].toLowerCase(Locale.ROOT);

        if (command instanceof BindCommand bind) {
            Map<String, BindCommand.CommandMetadata> metadata = bind.getCommandMetadata();
            if (argumentIndex == 0) {
                metadata.forEach((key, value) -> add(entries, key, partial, value.description()));
            } else if (metadata.containsKey(subCommand) && argumentIndex <= metadata.get(subCommand).argumentTypes().size()) {
                // Argument i, counted from 1, uses argumentTypes[i - 1]; past the declared count
                // nothing is offered, the same as for an unknown subcommand.
                for (String candidate : bindCandidates(metadata.get(subCommand).argumentTypes().get(argumentIndex - 1), partial)) {
                    add(entries, candidate, partial, "");
                }
            }
        } else if (command instanceof FriendCommand friend) {
            Map<String, FriendCommand.CommandMetadata> metadata = friend.getCommandMetadata();
            if (argumentIndex == 0) {
                metadata.forEach((key, value) -> add(entries, key, partial, value.description()));
            } else if (argumentIndex == 1 && metadata.containsKey(subCommand)) {
                for (String candidate : friendCandidates(metadata.get(subCommand).argumentType())) {
                    add(entries, candidate, partial, "");
                }
            }
        }
        return new CommandSuggestions.SuggestionSet(entries);
    }

    private static Collection<String> bindCandidates(BindCommand.ArgumentType type, String partial) {
        // A LinkedHashSet drops repeated names and keeps insertion order, so the sorted module
        // order survives.
        Collection<String> names = new LinkedHashSet<>();
        switch (type) {
            case TARGET -> {
                List<Module> modules = new ArrayList<>(ModuleRegistry.getAll());
                modules.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
                // Before any dot the word names a module. After a dot, e.g. "mod.a", the module
                // whose name equals "mod" ignoring case offers "mod." plus each of its switch
                // setting names.
                int dot = partial.indexOf('.');
                for (Module module : modules) {
                    if (dot < 0) {
                        names.add(module.getName());
                    } else if (module.getName().equalsIgnoreCase(partial.substring(0, dot))) {
                        // Only switch settings can be bound.
                        for (Setting<?> setting : module.getSettings()) {
                            if (setting instanceof SwitchSetting) {
                                // The module part is taken as typed rather than from the module,
                                // so the shown candidate keeps the user's spelling of it.
                                names.add(partial.substring(0, dot + 1) + setting.getName());
                            }
                        }
                    }
                }
                // Arguments are split on blanks, so a name with a blank could never be typed.
                names.removeIf(name -> name.chars().anyMatch(Character::isWhitespace));
            }
            case MODE -> names.addAll(List.of("toggle", "hold"));
            case KEY -> {
                // Every code from space to the last GLFW key is offered; codes without a name show
                // as "KEY_<code>".
                for (int key = GLFW.GLFW_KEY_SPACE; key <= GLFW.GLFW_KEY_LAST; key++) {
                    names.add(KeyNameResolver.nameOf(key));
                }
            }
        }
        return names;
    }

    private static Collection<String> friendCandidates(FriendCommand.ArgumentType type) {
        Collection<String> names = new LinkedHashSet<>();
        if (type == FriendCommand.ArgumentType.EXISTING_FRIEND) {
            // Initializes the friends manager before reading the list, on every request for this
            // argument type.
            FriendsManager.getInstance().initialize();
            names.addAll(FriendsManager.getInstance().getFriends());
        } else if (type == FriendCommand.ArgumentType.PLAYER_NAME) {
            class_310 client = class_310.method_1551();
            // With no world loaded there are no players to offer, and the list stays empty.
            if (client != null && client.field_1687 != null) {
                for (class_1657 player : client.field_1687.method_18456()) {
                    // Players whose name is missing are skipped.
                    if (player.method_7334() != null && player.method_7334().getName() != null) {
                        names.add(player.method_7334().getName());
                    }
                }
            }
        }
        return names;
    }

    /**
     * Adds the candidate when it starts with the typed word, ignoring case.
     */
    private static void add(List<CommandSuggestions.SuggestionEntry> entries, String candidate, String typed, String description) {
        // e.g. typed "to" and candidate "toggle" give the suffix "ggle"; "TO" also matches and
        // gives the same suffix.
        if (candidate.length() >= typed.length() && candidate.regionMatches(true, 0, typed, 0, typed.length())) {
            entries.add(new CommandSuggestions.SuggestionEntry(candidate, candidate.substring(typed.length()), description));
        }
    }
}
