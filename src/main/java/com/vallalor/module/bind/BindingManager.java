package com.vallalor.module.bind;

import com.vallalor.commands.bind.KeyNameResolver;
import com.vallalor.config.ConfigManager;
import com.vallalor.event.EventBus;
import com.vallalor.event.Events;
import com.vallalor.event.input.KeyInputEvent;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.Module;
import com.vallalor.module.ModuleRegistry;
import com.vallalor.module.client.MenuSettingsModule;
import com.vallalor.module.setting.ColorSetting;
import com.vallalor.module.setting.Setting;
import com.vallalor.module.setting.SettingType;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/**
 * Key binds of modules (kept in each module's KeyBinding) and of single settings (SettingBinding,
 * one per module and setting, in the order they were added). On a key press outside screens a
 * TOGGLE module key flips the module and a HOLD key keeps it on while held; a setting bind applies
 * its target value and later puts the replaced value back.
 */
@Environment(EnvType.CLIENT)
public final class BindingManager {
    private static final BindingManager INSTANCE = new BindingManager();

    /**
     * Keyed by List.of(module name, setting name). List equality makes this one bind per setting,
     * and a replaced bind keeps its insertion position.
     */
    private final Map<List<String>, ResolvedBinding> settingBindings = new LinkedHashMap<>();
    private EventBus.EventSubscription keySubscription;

    private BindingManager() {
    }

    public static BindingManager getInstance() {
        return INSTANCE;
    }

    /**
     * Subscribes the key handler once; later calls do nothing.
     */
    public synchronized void initialize() {
        // Synchronized so concurrent first calls still subscribe only once.
        if (keySubscription == null) {
            keySubscription = Events.KEY_INPUT.subscribe(this::onKeyInput);
        }
    }

    public synchronized BindingExport exportBindings() {
        Map<String, List<ResolvedBinding>> byModule = new LinkedHashMap<>();
        for (ResolvedBinding resolved : settingBindings.values()) {
            // Modules appear in the order their first bind was added.
            byModule.computeIfAbsent(resolved.binding().getModuleName(), name -> new ArrayList<>()).add(resolved);
        }
        return new BindingExport(byModule);
    }

    public synchronized List<BindingConfigEntry> captureConfigEntries() {
        List<BindingConfigEntry> entries = new ArrayList<>();
        for (ResolvedBinding resolved : settingBindings.values()) {
            SettingBinding binding = resolved.binding();
            entries.add(new BindingConfigEntry(binding.getModuleName(), binding.getSettingName(), binding.getSettingType(), binding.getMode(), binding.getKeyCode(), binding.getSerializedValue()));
        }
        return entries;
    }

    public synchronized void clearAllBindings() {
        settingBindings.clear();
    }

    public synchronized void clearModuleBinds(String moduleName) {
        // Removing through the values view removes the map entries too.
        settingBindings.values().removeIf(resolved -> resolved.binding().getModuleName().equals(moduleName));
    }

    /**
     * Registers a bind read from a config. Returns false when the setting is not that module's
     * setting of that name and type, or the stored value does not fit the type.
     */
    public synchronized boolean registerSettingBindingFromSnapshot(SettingBinding binding, Setting<?> setting) {
        Module module = ModuleRegistry.getByName(binding.getModuleName());
        if (module == null || !module.getSettings().contains(setting)
                || !setting.getName().equals(binding.getSettingName()) || setting.getType() != binding.getSettingType()) {
            return false;
        }
        // A null result means the stored value does not fit the type, e.g. a string for a SWITCH.
        Object target = readValue(binding.getSettingType(), binding.rawSerializedValue());
        if (target == null) {
            return false;
        }
        binding.setRuntimeTargetValue(target);
        // Replaces any bind already stored for the same module and setting.
        settingBindings.put(List.of(module.getName(), setting.getName()), new ResolvedBinding(module, setting, binding));
        return true;
    }

    /**
     * Key -1 unbinds. The KeyBinding setters report the change to the config.
     */
    public void updateModuleBinding(Module module, int keyCode, BindingMode mode) {
        KeyBinding binding = module.getKeyBinding();
        binding.setKeyCode(keyCode);
        binding.setMode(mode);
    }

    /**
     * A name KeyNameResolver.resolve turns back into the same code.
     */
    public String formatKeyName(int keyCode) {
        return KeyNameResolver.nameOf(keyCode);
    }

    /**
     * Adds or replaces the bind of one setting. Throws IllegalArgumentException when the setting
     * is not the module's or the target value does not fit the setting's type.
     */
    public void putSettingBinding(Module module, Setting<?> setting, BindingMode mode, int keyCode, Object targetValue) {
        // Checked outside the lock; a throw here or in writeValue leaves any existing bind
        // untouched.
        if (!module.getSettings().contains(setting)) {
            throw new IllegalArgumentException("Setting does not belong to the module");
        }
        JsonElement value = writeValue(setting.getType(), targetValue);
        synchronized (this) {
            ResolvedBinding existing = settingBindings.get(List.of(module.getName(), setting.getName()));
            SettingBinding binding;
            if (existing != null) {
                binding = existing.binding();
                binding.setMode(mode);
                binding.setKeyCode(keyCode);
                binding.setSerializedValue(value);
            } else {
                binding = new SettingBinding(module.getName(), setting.getName(), setting.getType(), mode, keyCode, value);
                settingBindings.put(List.of(module.getName(), setting.getName()), new ResolvedBinding(module, setting, binding));
            }
            // Read back from the JSON so the runtime value matches what the config stores: a
            // SLIDER target of Integer 5 becomes Double 5.0.
            binding.setRuntimeTargetValue(readValue(setting.getType(), value));
        }
        ConfigManager.getInstance().notifyConfigChanged();
    }

    public synchronized SettingBinding getSettingBinding(String moduleName, String settingName) {
        ResolvedBinding resolved = settingBindings.get(List.of(moduleName, settingName));
        return resolved == null ? null : resolved.binding();
    }

    public void removeSettingBinding(String moduleName, String settingName) {
        ResolvedBinding removed;
        synchronized (this) {
            removed = settingBindings.remove(List.of(moduleName, settingName));
        }
        // Only a real removal marks the config changed.
        if (removed != null) {
            ConfigManager.getInstance().notifyConfigChanged();
        }
    }

    public synchronized List<ResolvedBinding> getSettingBindings() {
        // A copy, so callers iterate without holding the lock while binds change.
        return List.copyOf(settingBindings.values());
    }

    /**
     * Repeats are ignored, and so is everything while a screen is open. The Menu module's key
     * opens the menu, which MenuManager handles.
     */
    private void onKeyInput(KeyInputEvent event) {
        int action = event.action();
        // GLFW_REPEAT and any other action are dropped, so a held key fires once.
        if (action != GLFW.GLFW_PRESS && action != GLFW.GLFW_RELEASE) {
            return;
        }
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1755 != null) {
            return;
        }
        int key = event.key();
        // Unbound modules and settings hold GLFW_KEY_UNKNOWN, so an event with that key would
        // otherwise fire all of them.
        if (key == GLFW.GLFW_KEY_UNKNOWN) {
            return;
        }
        boolean pressed = action == GLFW.GLFW_PRESS;

        // Iterates a copy, so registry changes made during setEnabled do not disturb the loop.
        for (Module module : new ArrayList<>(ModuleRegistry.getAll())) {
            KeyBinding binding = module.getKeyBinding();
            // Every other module on the same key fires, so one key can drive several modules.
            if (module instanceof MenuSettingsModule || binding.getKeyCode() != key) {
                continue;
            }
            if (binding.getMode() == BindingMode.HOLD) {
                // HOLD follows the key state: press enables, release disables.
                module.setEnabled(pressed);
            } else if (pressed) {
                module.setEnabled(!module.isEnabled());
            }
        }

        // Module binds run before setting binds, and one key can trigger both.
        for (ResolvedBinding resolved : getSettingBindings()) {
            if (resolved.binding().getKeyCode() == key) {
                applySettingBinding(resolved, pressed);
            }
        }
    }

    /**
     * HOLD: the press stores the current value and applies the target, the release restores it.
     * TOGGLE: a press away from the target applies it and stores the replaced value; a press on
     * the target restores that value, or the default when none is stored.
     */
    @SuppressWarnings("unchecked")
    private static void applySettingBinding(ResolvedBinding resolved, boolean pressed) {
        SettingBinding binding = resolved.binding();
        Setting<Object> setting = (Setting<Object>) resolved.setting();
        // Set whenever a bind is registered or changed, from a value readValue accepted.
        Object target = binding.getRuntimeTargetValue();

        if (binding.getMode() == BindingMode.HOLD) {
            // The guard keeps a second press without a release from overwriting the stored value.
            if (pressed && !binding.isHoldActive()) {
                binding.setPreviousValue(setting.getValue());
                binding.setHoldActive(true);
                setting.setValue(target);
            } else if (!pressed && binding.isHoldActive()) {
                // Read first, since the state is cleared before the value is restored.
                Object previous = binding.getPreviousValue();
                binding.clearRuntimeState();
                setting.setValue(previous);
            }
        } else if (pressed) {
            if (Objects.equals(setting.getValue(), target)) {
                Object previous = binding.getPreviousValue();
                binding.clearRuntimeState();
                // With no stored value, e.g. when the first press found the setting already at the
                // target, it falls back to the default.
                setting.setValue(previous != null ? previous : setting.getDefaultValue());
            } else {
                binding.setPreviousValue(setting.getValue());
                setting.setValue(target);
            }
        }
    }

    private static JsonElement writeValue(SettingType type, Object value) {
        JsonElement element = switch (type) {
            case SWITCH -> value instanceof Boolean flag ? new JsonPrimitive(flag) : null;
            // Every number is stored as a double, so an Integer 5 is written as 5.0.
            case SLIDER -> value instanceof Number number ? new JsonPrimitive(number.doubleValue()) : null;
            case COMBO, INPUT -> value instanceof String text ? new JsonPrimitive(text) : null;
            case SELECTABLE -> {
                if (!(value instanceof Collection<?> collection)) {
                    yield null;
                }
                JsonArray array = new JsonArray();
                // Entries are stored as text via String.valueOf, so a null entry becomes "null".
                collection.forEach(entry -> array.add(String.valueOf(entry)));
                yield array;
            }
            case COLOR -> value instanceof ColorSetting.ColorValue color ? ColorSetting.serialize(color) : null;
        };
        // Any type mismatch throws, so a bind is never stored with an unreadable value.
        if (element == null) {
            throw new IllegalArgumentException("Value '" + value + "' does not fit a " + type + " setting");
        }
        return element;
    }

    /**
     * The runtime value of a stored bind value, or null when it does not fit the type.
     */
    private static Object readValue(SettingType type, JsonElement element) {
        try {
            return switch (type) {
                case SWITCH -> element.isJsonPrimitive() && element.getAsJsonPrimitive().isBoolean() ? element.getAsBoolean() : null;
                case SLIDER -> element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber() ? element.getAsDouble() : null;
                // Any primitive is accepted as text, e.g. the number 3 reads as "3".
                case COMBO, INPUT -> element.isJsonPrimitive() ? element.getAsString() : null;
                case SELECTABLE -> {
                    if (!element.isJsonArray()) {
                        yield null;
                    }
                    Set<String> selection = new LinkedHashSet<>();
                    // A LinkedHashSet keeps the array order and drops duplicate entries.
                    element.getAsJsonArray().forEach(entry -> selection.add(entry.getAsString()));
                    yield selection;
                }
                case COLOR -> ColorSetting.deserialize(element, null);
            };
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /**
     * One view of all setting binds, grouped by module name.
     */
    @Environment(EnvType.CLIENT)
    public record BindingExport(Map<String, List<ResolvedBinding>> byModule) {
        public List<ResolvedBinding> getModuleBindings(String moduleName) {
            // An unknown module gives an empty list, never null.
            return byModule.getOrDefault(moduleName, List.of());
        }
    }

    /**
     * A setting bind with the module and setting it acts on.
     */
    @Environment(EnvType.CLIENT)
    public record ResolvedBinding(Module module, Setting<?> setting, SettingBinding binding) {
    }

    /**
     * A setting bind in the config's top-level "bindings" list, in the form SettingBinding.toJson
     * writes.
     */
    @Environment(EnvType.CLIENT)
    public record BindingConfigEntry(String moduleName, String settingName, SettingType settingType, BindingMode mode, int keyCode, JsonElement targetValue) {
        public JsonObject toJson() {
            // Built through SettingBinding.toJson so entries and live binds share one JSON form.
            return new SettingBinding(moduleName, settingName, settingType, mode, keyCode, targetValue).toJson();
        }

        /**
         * Module, setting and type are required; mode defaults to TOGGLE and key to -1. Malformed
         * entries throw a RuntimeException.
         */
        public static BindingConfigEntry fromJson(JsonObject object) {
            // Mode and type names must match the enum constants exactly; an unknown name throws
            // IllegalArgumentException.
            BindingMode mode = object.has("mode") ? BindingMode.valueOf(string(object, "mode")) : BindingMode.TOGGLE;
            int keyCode = object.has("key") ? object.get("key").getAsInt() : GLFW.GLFW_KEY_UNKNOWN;
            // Copied so the entry shares no nodes with the parsed config. A missing value becomes
            // JsonNull, which readValue rejects for SWITCH, SLIDER, COMBO, INPUT and SELECTABLE.
            JsonElement value = object.has("value") ? object.get("value").deepCopy() : JsonNull.INSTANCE;
            return new BindingConfigEntry(string(object, "module"), string(object, "setting"), SettingType.valueOf(string(object, "type")), mode, keyCode, value);
        }

        private static String string(JsonObject object, String member) {
            JsonElement element = object.get(member);
            // Numbers and booleans are accepted here and come back as their text.
            if (element == null || !element.isJsonPrimitive()) {
                throw new IllegalArgumentException("Missing '" + member + "'");
            }
            return element.getAsString();
        }
    }
}
