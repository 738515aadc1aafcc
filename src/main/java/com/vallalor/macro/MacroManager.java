/*
 * Keeps macros in a map keyed by id, in insertion order, and mirrors every change to a JSON file
 * as an array under "macros". The constructor reads the file once; saveMacro, deleteMacro and
 * setMacroEnabled change the map and then rewrite the whole file. After initialize, each key or
 * mouse press passes through trigger, which checks the client state and sends the text of each
 * enabled macro whose binding matches. The map is guarded by this object's monitor, and trigger
 * works on a copy so the lock is released before anything is sent.
 */
package com.vallalor.macro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vallalor.event.Events;
import com.vallalor.event.input.KeyInputEvent;
import com.vallalor.event.input.MouseButtonEvent;
import com.vallalor.menu.MenuManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_634;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.glfw.GLFW;

/**
 * Keeps the macros (in creation order) in config/baltika_macros.json and runs an enabled macro
 * when its key or mouse button is pressed in game with no screen and no menu open.
 */
@Environment(EnvType.CLIENT)
public final class MacroManager {

    private static final Logger LOGGER = LogManager.getLogger("BaltikaMacros");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Declared after LOGGER and GSON on purpose: static fields initialise in source order, and the
     * constructor's load() may log, so LOGGER must already be set when this line runs.
     */
    private static final MacroManager INSTANCE = new MacroManager();

    /**
     * Set by compareAndSet in initialize, so a second call cannot subscribe the handlers twice and
     * fire each macro twice per press.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private final Path filePath;
    /**
     * A LinkedHashMap keeps creation order for the page and the file, and put on an existing key
     * leaves the entry where it was.
     */
    private final Map<UUID, MacroDefinition> macros = new LinkedHashMap<>();

    private MacroManager() {
        this.filePath = FabricLoader.getInstance().getConfigDir().resolve("baltika_macros.json");
        // The file is read during class initialisation, so the first getInstance already sees the
        // stored macros.
        load();
    }

    public static MacroManager getInstance() {
        return INSTANCE;
    }

    /**
     * Subscribes the macro triggers once. The menu subscribes at a higher priority, so keys and
     * clicks it consumes (binding capture, typing) never fire a macro.
     */
    public void initialize() {
        if (!initialized.compareAndSet(false, true)) {
            return;
        }
        Events.KEY_INPUT.subscribe(this::handleKeyInput);
        Events.MOUSE_BUTTON.subscribe(this::handleMouseButton);
    }

    /**
     * A snapshot, so callers may delete while iterating.
     */
    public synchronized List<MacroDefinition> getMacros() {
        // The copy is made under the lock, so it is a consistent view even while another thread is
        // saving.
        return List.copyOf(macros.values());
    }

    public synchronized MacroDefinition getMacro(UUID id) {
        return macros.get(id);
    }

    /**
     * Inserts or replaces by id (a replaced macro keeps its place). Throws IllegalArgumentException
     * when another macro already uses the same key, button and modifier.
     */
    public synchronized void saveMacro(MacroDefinition macro) {
        Objects.requireNonNull(macro, "macro");
        // The macro's own id is excluded, so saving an edited macro with an unchanged binding does
        // not conflict with its older self.
        if (hasConflict(macro.getId(), macro.getKeyCode(), macro.isMouseButton(), macro.getModifier())) {
            throw new IllegalArgumentException("This key combination is already used.");
        }
        macros.put(macro.getId(), macro);
        // Written after the map changes, so the file always holds the list as it is after this
        // call.
        save();
    }

    public synchronized void deleteMacro(UUID id) {
        // Nothing is written when the id was not present.
        if (macros.remove(id) != null) {
            save();
        }
    }

    public synchronized void setMacroEnabled(UUID id, boolean enabled) {
        // getMacro is synchronized too; Java monitors are reentrant, so calling it while holding
        // the lock is allowed.
        MacroDefinition macro = getMacro(id);
        // A missing id or an unchanged flag returns early and skips rewriting the file.
        if (macro == null || macro.isEnabled() == enabled) {
            return;
        }
        macros.put(id, macro.withEnabled(enabled));
        save();
    }

    public synchronized boolean hasConflict(UUID excludeId, int keyCode, boolean mouseButton, MacroModifier modifier) {
        for (MacroDefinition macro : macros.values()) {
            // A conflict needs all three to match: key 72 with NONE and key 72 with SHIFT are
            // different bindings, and a mouse button and a key with the same number never clash.
            // Modifiers are enum constants, so == compares them.
            if (!macro.getId().equals(excludeId) && macro.getKeyCode() == keyCode
                    && macro.isMouseButton() == mouseButton && macro.getModifier() == modifier) {
                return true;
            }
        }
        return false;
    }

    /**
     * The key or button name as the macros page shows it, with the modifier in front.
     */
    public String describeBinding(MacroDefinition macro) {
        // Key codes and mouse button numbers overlap, so the mouseButton flag chooses which lookup
        // names the code; the keyboard lookup is given -1 as its second argument.
        String key = macro.isMouseButton()
                ? class_3675.class_307.field_1672.method_1447(macro.getKeyCode()).method_27445().getString()
                : class_3675.method_15985(macro.getKeyCode(), -1).method_27445().getString();
        return macro.getModifier().prefix() + key;
    }

    private void handleKeyInput(KeyInputEvent event) {
        // Only a fresh press fires; repeat and release events are ignored, so holding a key sends
        // the message once.
        if (event.action() == GLFW.GLFW_PRESS) {
            trigger(event.key(), false, event.modifiers());
        }
    }

    private void handleMouseButton(MouseButtonEvent event) {
        if (event.isPress()) {
            trigger(event.button(), true, event.modifiers());
        }
    }

    private void trigger(int code, boolean mouseButton, int modifiers) {
        class_310 client = class_310.method_1551();
        // No macro fires unless there is a client, field_1755 is null, field_1724 is set and the
        // menu is closed.
        if (client == null || client.field_1755 != null || client.field_1724 == null || MenuManager.isMenuOpen()) {
            return;
        }
        class_634 networkHandler = client.method_1562();
        if (networkHandler == null) {
            return;
        }
        // Each enabled macro whose binding matches sends its text, in creation order.
        for (MacroDefinition macro : getMacros()) {
            if (macro.isEnabled() && macro.isTriggeredBy(code, mouseButton, modifiers)) {
                String text = macro.getMessageText();
                // "/command" goes without its slash as a command; anything else is a chat message.
                if (text.startsWith("/")) {
                    // A text of just "/" sends nothing.
                    if (text.length() > 1) {
                        networkHandler.method_45730(text.substring(1));
                    }
                } else {
                    networkHandler.method_45729(text);
                }
            }
        }
    }

    /**
     * Replaces the macros in memory with the file's; entries that cannot be read are skipped.
     */
    synchronized void load() {
        // Cleared first, so a missing or unreadable file ends with an empty list, not stale
        // entries.
        macros.clear();
        if (!Files.exists(filePath)) {
            return;
        }
        try (BufferedReader reader = Files.newBufferedReader(filePath, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            // A root that is not an object, or an object with no "macros" array, loads nothing.
            JsonElement list = root.isJsonObject() ? root.getAsJsonObject().get("macros") : null;
            if (list == null || !list.isJsonArray()) {
                return;
            }
            for (JsonElement element : list.getAsJsonArray()) {
                // Per-entry catch: a missing field, a bad UUID or an unknown modifier name throws
                // a RuntimeException and skips only that entry.
                try {
                    JsonObject object = element.getAsJsonObject();
                    MacroDefinition macro = new MacroDefinition(
                            UUID.fromString(object.get("id").getAsString()),
                            object.get("name").getAsString(),
                            object.get("enabled").getAsBoolean(),
                            object.get("text").getAsString(),
                            object.get("key").getAsInt(),
                            object.get("mouse").getAsBoolean(),
                            MacroModifier.valueOf(object.get("modifier").getAsString()),
                            object.get("created").getAsLong());
                    // If two entries share an id, the later one's data wins but it keeps the
                    // position of the first.
                    macros.put(macro.getId(), macro);
                } catch (RuntimeException exception) {
                    LOGGER.warn("Skipping invalid macro entry in {}", filePath);
                }
            }
        } catch (IOException | RuntimeException exception) {
            LOGGER.error("Failed to load macros from {}", filePath, exception);
        }
    }

    /**
     * Rewrites the whole file; a failure is only logged.
     */
    private synchronized void save() {
        // Uses the same property names that load reads back, so a saved file round-trips.
        JsonArray list = new JsonArray();
        for (MacroDefinition macro : macros.values()) {
            JsonObject object = new JsonObject();
            object.addProperty("id", macro.getId().toString());
            object.addProperty("name", macro.getName());
            object.addProperty("enabled", macro.isEnabled());
            object.addProperty("text", macro.getMessageText());
            object.addProperty("key", macro.getKeyCode());
            object.addProperty("mouse", macro.isMouseButton());
            object.addProperty("modifier", macro.getModifier().name());
            object.addProperty("created", macro.getCreatedAtMillis());
            list.add(object);
        }
        JsonObject root = new JsonObject();
        root.add("macros", list);
        try {
            Files.createDirectories(filePath.getParent());
            // Opening the writer truncates the old file before the new JSON is written.
            try (BufferedWriter writer = Files.newBufferedWriter(filePath, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
        } catch (IOException exception) {
            LOGGER.error("Failed to save macros to {}", filePath, exception);
        }
    }
}
