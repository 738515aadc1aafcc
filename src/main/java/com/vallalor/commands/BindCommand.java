/*
 * Parses the bind chat command into add, remove or list subcommands and applies them through
 * BindingManager. execute splits the arguments on whitespace and dispatches on the first token.
 * add and remove resolve a module or module.setting target, and add also parses a mode and a key;
 * list turns module key bindings and setting bindings into colored chat lines. COMMAND_DEFINITIONS
 * is built once in the static block, supplies the usage strings shown in error messages, and is
 * exposed through getCommandMetadata. Every input problem is reported by throwing CommandException
 * with a user-facing message.
 */
package com.vallalor.commands;

import com.vallalor.commands.bind.KeyNameResolver;
import com.vallalor.module.Module;
import com.vallalor.module.ModuleRegistry;
import com.vallalor.module.bind.BindingManager;
import com.vallalor.module.bind.BindingMode;
import com.vallalor.module.bind.SettingBinding;
import com.vallalor.module.setting.Setting;
import com.vallalor.module.setting.SwitchSetting;
import com.vallalor.ui.Colors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class BindCommand implements Command {

    private static final BindCommand INSTANCE = new BindCommand();

    /**
     * The first alias is the one printed in every usage and error message.
     */
    private static final List<String> COMMAND_ALIASES = List.of(".bind", ".b", ".keybind");

    @Environment(EnvType.CLIENT)
    public enum ArgumentType {
        TARGET,
        MODE,
        KEY
    }

    @Environment(EnvType.CLIENT)
    public record CommandMetadata(String usage,
                                  List<ArgumentType> argumentTypes,
                                  String description) {
        /**
         * Rejects null usage or description, and stores an unmodifiable copy of the argument
         * kinds, or an empty list when they are null.
         */
        public CommandMetadata {
            usage = Objects.requireNonNull(usage, "usage");
            argumentTypes = argumentTypes == null ? List.of() : List.copyOf(argumentTypes);
            description = Objects.requireNonNull(description, "description");
        }
    }

    private static final Map<String, CommandMetadata> COMMAND_DEFINITIONS;

    private BindCommand() {
    }

    public static BindCommand getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the shared unmodifiable map built in the static block, keyed by subcommand name in
     * add, remove, list order.
     */
    public Map<String, CommandMetadata> getCommandMetadata() {
        return COMMAND_DEFINITIONS;
    }

    @Override
    public String name() {
        return "bind";
    }

    @Override
    public List<String> aliases() {
        return COMMAND_ALIASES;
    }

    @Override
    public String usage() {
        return COMMAND_ALIASES.get(0) + " <add/remove/list>";
    }

    @Override
    public String description() {
        return "Manage module and setting bindings";
    }

    @Override
    public void execute(CommandContext context, String arguments) throws CommandException {
        // With no arguments the command prints usage for all three subcommands instead of failing.
        if (arguments == null || arguments.isBlank()) {
            context.sendInfo("Usage: " + COMMAND_ALIASES.get(0) + " " + COMMAND_DEFINITIONS.get("add").usage());
            context.sendInfo("       " + COMMAND_ALIASES.get(0) + " " + COMMAND_DEFINITIONS.get("remove").usage());
            context.sendInfo("       " + COMMAND_ALIASES.get(0) + " " + COMMAND_DEFINITIONS.get("list").usage());
            return;
        }

        String trimmed = arguments.trim();
        if (trimmed.isEmpty()) {
            throw new CommandException("Specify a subcommand: add/remove/list");
        }

        String[] tokens = trimmed.split("\\s+");
        if (tokens.length == 0) {
            throw new CommandException("Specify a subcommand: add/remove/list");
        }

        // Only the subcommand is lowercased here; modes are lowercased in parseMode, and module
        // and setting names are matched ignoring case.
        String subCommand = tokens[0].toLowerCase(Locale.ROOT);
        switch (subCommand) {
            case "add" -> handleAdd(context, tokens);
            case "remove" -> handleRemove(context, tokens);
            case "list" -> handleList(context);
            default -> throw new CommandException("Unknown subcommand. Use add/remove/list");
        }
    }

    private void handleAdd(CommandContext context, String[] tokens) throws CommandException {
        // add needs exactly four tokens: subcommand, target, mode and key, e.g. "add Fly hold G".
        if (tokens.length < 4) {
            throw new CommandException("Usage: " + COMMAND_ALIASES.get(0) + " " + COMMAND_DEFINITIONS.get("add").usage());
        }
        if (tokens.length > 4) {
            throw new CommandException("Too many arguments for add command");
        }

        // Target, mode and key are parsed in this order, so the first bad argument decides which
        // error is shown.
        Target target = resolveTarget(tokens[1]);
        BindingMode mode = parseMode(tokens[2]);
        int keyCode = parseKeyCode(tokens[3]);

        // The resolver may map a name to GLFW_KEY_UNKNOWN, which this class treats as unbound, so
        // that code is rejected here.
        if (keyCode == GLFW.GLFW_KEY_UNKNOWN) {
            throw new CommandException("Specify a valid key name");
        }

        BindingManager manager = BindingManager.getInstance();
        if (target.isModule()) {
            manager.updateModuleBinding(target.module(), keyCode, mode);
            context.sendSuccess("Module '" + target.module().getName() + "' bound to " + manager.formatKeyName(keyCode) + " (" + mode + ")");
            return;
        }

        Setting<?> setting = target.setting();
        // Setting bindings are limited to SwitchSetting because the bound value is computed as a
        // boolean.
        if (!(setting instanceof SwitchSetting)) {
            throw new CommandException("Only switch settings can be bound via command");
        }

        // The key drives the setting to the opposite of its default: a default of true binds
        // false, while false, null or any other value binds true.
        boolean defaultValue = Boolean.TRUE.equals(setting.getDefaultValue());
        Boolean targetValue = !defaultValue;

        try {
            manager.putSettingBinding(target.module(), setting, mode, keyCode, targetValue);
        } catch (IllegalArgumentException ex) {
            throw new CommandException(ex.getMessage());
        }
        context.sendSuccess("Setting '" + target.module().getName() + "::" + setting.getName() + "' bound to " + manager.formatKeyName(keyCode) + " (" + mode + ")");
    }

    private void handleRemove(CommandContext context, String[] tokens) throws CommandException {
        // remove takes exactly two tokens: subcommand and target.
        if (tokens.length < 2) {
            throw new CommandException("Usage: " + COMMAND_ALIASES.get(0) + " " + COMMAND_DEFINITIONS.get("remove").usage());
        }
        if (tokens.length > 2) {
            throw new CommandException("Too many arguments for remove command");
        }

        Target target = resolveTarget(tokens[1]);

        BindingManager manager = BindingManager.getInstance();
        if (target.isModule()) {
            // A module is unbound by setting its key to GLFW_KEY_UNKNOWN with TOGGLE mode, which
            // handleList then skips.
            manager.updateModuleBinding(target.module(), GLFW.GLFW_KEY_UNKNOWN, BindingMode.TOGGLE);
            context.sendSuccess("Module '" + target.module().getName() + "' unbound");
            return;
        }

        // Existence is checked first, so an unbound setting is reported as an error rather than
        // passed to removeSettingBinding.
        SettingBinding binding = manager.getSettingBinding(target.module().getName(), target.setting().getName());
        if (binding == null) {
            throw new CommandException("No binding found for '" + target.module().getName() + "::" + target.setting().getName() + "'");
        }

        manager.removeSettingBinding(target.module().getName(), target.setting().getName());
        context.sendSuccess("Setting binding removed for '" + target.module().getName() + "::" + target.setting().getName() + "'");
    }

    private void handleList(CommandContext context) {
        BindingManager manager = BindingManager.getInstance();
        List<Module> modules = new ArrayList<>(ModuleRegistry.getAll());
        // Sorted ignoring case with a case-sensitive tiebreak, so "Fly" and "fly" get a stable
        // order.
        modules.sort(Comparator.comparing((Module module) -> module.getName().toLowerCase(Locale.ROOT)).thenComparing(Module::getName));

        List<class_5250> lines = new ArrayList<>();

        for (Module module : modules) {
            int keyCode = module.getKeyBinding().getKeyCode();
            // Modules whose key is GLFW_KEY_UNKNOWN count as unbound and are left out.
            if (keyCode == GLFW.GLFW_KEY_UNKNOWN) {
                continue;
            }

            BindingMode mode = module.getKeyBinding().getMode();
            String keyName = manager.formatKeyName(keyCode);
            String baseText = module.getName() + " -> Module -> " + mode + " -> ";
            // Each line is "Name -> Module -> MODE -> " text with the key name appended in the
            // client primary color.
            lines.add(class_2561.method_43470(baseText).method_10852(colorize(keyName)));
        }

        // Setting bindings follow all module lines, in the order getSettingBindings returns them.
        for (BindingManager.ResolvedBinding resolved : manager.getSettingBindings()) {
            SettingBinding binding = resolved.binding();
            String keyName = manager.formatKeyName(binding.getKeyCode());
            String baseText = binding.getModuleName() + " -> " + binding.getSettingName() + " -> " + binding.getMode() + " -> ";
            lines.add(class_2561.method_43470(baseText).method_10852(colorize(keyName)));
        }

        if (lines.isEmpty()) {
            context.sendInfo("No active bindings");
            return;
        }

        context.sendInfo("Active bindings:");
        for (class_5250 line : lines) {
            context.sendInfo(line);
        }
    }

    private BindingMode parseMode(String token) throws CommandException {
        if (token == null || token.isBlank()) {
            throw new CommandException("Specify binding mode: toggle or hold");
        }

        // Accepts toggle/t or hold/h in any case; anything else is an error naming the given
        // token.
        return switch (token.toLowerCase(Locale.ROOT)) {
            case "toggle", "t" -> BindingMode.TOGGLE;
            case "hold", "h" -> BindingMode.HOLD;
            default -> throw new CommandException("Unknown mode '" + token + "'. Use toggle or hold");
        };
    }

    private int parseKeyCode(String token) throws CommandException {
        if (token == null || token.isBlank()) {
            throw new CommandException("Specify key name");
        }

        // A null from the resolver means the name is unknown; a resolved GLFW_KEY_UNKNOWN still
        // passes here and is rejected by handleAdd.
        Integer code = KeyNameResolver.resolve(token);
        if (code == null) {
            throw new CommandException("Unknown key '" + token + "'");
        }

        return code;
    }

    private Target resolveTarget(String token) throws CommandException {
        if (token == null || token.isBlank()) {
            throw new CommandException("Specify module or module.setting");
        }

        String trimmed = token.trim();
        // Splits at the first dot only: "Fly.a.b" gives module "Fly" and setting "a.b", "Fly." has
        // an empty setting and targets the module, and ".a" fails for an empty module name.
        int dot = trimmed.indexOf('.');
        String moduleName = dot >= 0 ? trimmed.substring(0, dot) : trimmed;
        String settingName = dot >= 0 ? trimmed.substring(dot + 1) : null;

        if (moduleName.isEmpty()) {
            throw new CommandException("Specify module name");
        }

        Module module = findModule(moduleName);
        if (module == null) {
            throw new CommandException("Unknown module '" + moduleName + "'");
        }

        if (settingName == null || settingName.isEmpty()) {
            return new Target(module, null);
        }

        Setting<?> setting = findSetting(module, settingName);
        if (setting == null) {
            throw new CommandException("Unknown setting '" + settingName + "' for module '" + module.getName() + "'");
        }

        return new Target(module, setting);
    }

    /**
     * Returns the first registry module whose name matches ignoring case, or null.
     */
    private Module findModule(String name) {
        for (Module module : ModuleRegistry.getAll()) {
            if (module.getName().equalsIgnoreCase(name)) {
                return module;
            }
        }
        return null;
    }

    /**
     * Applies the same case-insensitive first-match rule over the module's settings.
     */
    private Setting<?> findSetting(Module module, String settingName) {
        for (Setting<?> setting : module.getSettings()) {
            if (setting.getName().equalsIgnoreCase(settingName)) {
                return setting;
            }
        }
        return null;
    }

    /**
     * Builds a text component from value via method_43470 and colors it with
     * Colors.getClientPrimary().
     */
    private class_5250 colorize(String value) {
        return class_2561.method_43470(value).method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(Colors.getClientPrimary())));
    }

    static {
        // LinkedHashMap keeps the insertion order add, remove, list for anyone iterating the
        // metadata.
        Map<String, CommandMetadata> commands = new LinkedHashMap<>();
        commands.put("add", new CommandMetadata(
                "add <module[.setting]> <mode> <key>",
                List.of(ArgumentType.TARGET, ArgumentType.MODE, ArgumentType.KEY),
                "Create a binding for a module or boolean setting"));
        commands.put("remove", new CommandMetadata(
                "remove <module[.setting]>",
                List.of(ArgumentType.TARGET),
                "Remove a module or setting binding"));
        commands.put("list", new CommandMetadata(
                "list",
                List.of(),
                "Show active module and setting bindings"));

        // Wrapped unmodifiable so getCommandMetadata can hand out the shared map directly.
        COMMAND_DEFINITIONS = Collections.unmodifiableMap(commands);
    }

    @Environment(EnvType.CLIENT)
    private record Target(Module module, Setting<?> setting) {
        /**
         * A target always has a module; a null setting marks a module binding, and anything else
         * marks a setting binding.
         */
        Target {
            Objects.requireNonNull(module, "module");
        }

        boolean isModule() {
            return setting == null;
        }
    }
}
