/*
 * Keeps the friends list in memory and mirrors it to baltika_friends.json in the Fabric config
 * directory. Each entry is keyed by its lower-cased name and holds the stored spelling, so lookups
 * ignore case while display keeps the user's spelling. initialize loads the file once, and each
 * add, remove or clear that changes the list rewrites the whole file. Methods that touch the map
 * synchronize on the single instance, and every stored name has passed sanitizeName.
 */
package com.vallalor.friends;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1657;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Global friends list shared between friends-aware features.
 */
@Environment(EnvType.CLIENT)
public final class FriendsManager {

    private static final Logger LOGGER = LogManager.getLogger("BaltikaFriends");
    /**
     * Pretty printing indents the written JSON, and disabling HTML escaping writes characters such
     * as < and & literally.
     */
    private static final Gson GSON = new GsonBuilder()
        .setPrettyPrinting()
        .disableHtmlEscaping()
        .create();
    private static final int MAX_NAME_LENGTH = 32;
    private static final FriendsManager INSTANCE = new FriendsManager();

    /**
     * Set before load runs, so a load that fails is not retried by later initialize calls.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private final Path filePath;
    /**
     * The key is the lower-cased name and the value is the stored spelling. Insertion order drives
     * both getFriends and the saved file.
     */
    private final Map<String, String> friendsByNormalizedName = new LinkedHashMap<>();

    private FriendsManager() {
        this.filePath = FabricLoader.getInstance().getConfigDir().resolve("baltika_friends.json");
    }

    public static FriendsManager getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized.get();
    }

    public void initialize() {
        if (!initialized.compareAndSet(false, true)) {
            return;
        }

        load();
    }

    public synchronized List<String> getFriends() {
        // Returns an immutable snapshot, so callers cannot change the map and later edits do not
        // show through.
        return List.copyOf(friendsByNormalizedName.values());
    }

    public synchronized boolean isFriend(String name) {
        if (name == null) {
            return false;
        }

        // Only lower-cases, without trimming: "STEVE" matches a stored "Steve", but " Steve" with
        // a leading space does not.
        return friendsByNormalizedName.containsKey(normalize(name));
    }

    public boolean isFriend(class_1657 player) {
        if (player == null || player.method_7334() == null) {
            return false;
        }

        return isFriend(player.method_7334().getName());
    }

    public synchronized String addFriend(String name) {
        String sanitized = sanitizeName(name);
        String normalized = normalize(sanitized);

        // Duplicates are checked case-insensitively: with "Steve" stored, adding "STEVE" throws
        // and the stored spelling stays.
        if (friendsByNormalizedName.containsKey(normalized)) {
            throw new IllegalArgumentException("Player '" + sanitized + "' is already in friends");
        }

        friendsByNormalizedName.put(normalized, sanitized);
        save();
        return sanitized;
    }

    public synchronized String removeFriend(String name) {
        String sanitized = sanitizeName(name);
        // Removal is by normalized key, but the returned value is the stored spelling, not the
        // argument.
        String removed = friendsByNormalizedName.remove(normalize(sanitized));
        if (removed == null) {
            throw new IllegalArgumentException("Player '" + sanitized + "' is not in friends");
        }

        save();
        return removed;
    }

    public synchronized int clearFriends() {
        int removedCount = friendsByNormalizedName.size();
        if (removedCount == 0) {
            return 0;
        }

        friendsByNormalizedName.clear();
        save();
        return removedCount;
    }

    private synchronized void load() {
        // Cleared first, so a missing or unreadable file leaves an empty list rather than stale
        // entries.
        friendsByNormalizedName.clear();
        if (!Files.exists(filePath)) {
            return;
        }

        try (BufferedReader reader = Files.newBufferedReader(filePath, StandardCharsets.UTF_8)) {
            JsonElement element = JsonParser.parseReader(reader);
            if (!element.isJsonObject()) {
                LOGGER.warn("Ignoring invalid friends file at {}", filePath);
                return;
            }

            JsonObject root = element.getAsJsonObject();
            JsonElement friendsElement = root.get("friends");
            // A missing or non-array friends field gives an empty list without a warning.
            if (friendsElement == null || !friendsElement.isJsonArray()) {
                return;
            }

            for (JsonElement friendElement : friendsElement.getAsJsonArray()) {
                if (!friendElement.isJsonPrimitive()) {
                    continue;
                }

                String rawName = friendElement.getAsString();
                try {
                    String sanitized = sanitizeName(rawName);
                    // A later case variant overwrites the value but keeps the first position:
                    // ["Steve", "STEVE"] loads as one entry, "STEVE".
                    friendsByNormalizedName.put(normalize(sanitized), sanitized);
                } catch (IllegalArgumentException ignored) {
                    // invalid entries are skipped
                }
            }
        } catch (IOException | RuntimeException exception) {
            // Malformed JSON and IO errors are logged and swallowed, and names put before the
            // failure stay loaded.
            LOGGER.error("Failed to load friends file from {}", filePath, exception);
        }
    }

    private synchronized void save() {
        JsonObject root = new JsonObject();
        JsonArray friendsArray = new JsonArray();
        for (String friend : friendsByNormalizedName.values()) {
            friendsArray.add(friend);
        }
        root.add("friends", friendsArray);

        try {
            // Creates the config directory if needed. The writer then truncates any old content,
            // so the file holds exactly the current map.
            Files.createDirectories(filePath.getParent());
            try (BufferedWriter writer = Files.newBufferedWriter(
                filePath,
                StandardCharsets.UTF_8,
                StandardOpenOption.CREATE,
                StandardOpenOption.TRUNCATE_EXISTING,
                StandardOpenOption.WRITE
            )) {
                GSON.toJson(root, writer);
            }
        } catch (IOException exception) {
            // Write failures are only logged: the in-memory change stands and the caller sees
            // success.
            LOGGER.error("Failed to save friends file to {}", filePath, exception);
        }
    }

    private static String sanitizeName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Specify player name");
        }

        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            throw new IllegalArgumentException("Specify player name");
        }

        // Length is checked after trimming, so "  Steve  " becomes "Steve" and passes, while 33
        // non-space chars fail.
        if (trimmed.length() > MAX_NAME_LENGTH) {
            throw new IllegalArgumentException("Player name must not be longer than " + MAX_NAME_LENGTH + " characters");
        }

        for (int index = 0; index < trimmed.length(); index++) {
            if (Character.isWhitespace(trimmed.charAt(index))) {
                throw new IllegalArgumentException("Player name must not contain spaces");
            }
        }

        return trimmed;
    }

    private static String normalize(String name) {
        // Locale.ROOT keeps lower-casing independent of the default locale, so keys are the same
        // on every machine.
        return name.toLowerCase(Locale.ROOT);
    }
}
