/*
 * Keeps named snapshots of every registered module's state, writes each as a JSON file in a
 * configs folder beside a small state file naming the active one, and turns the active snapshot
 * into a compact share code and back. initialize must run once before the create, load, save,
 * remove, import, export and reset operations, which throw until it has. It loads the folder, or
 * migrates a single-file legacy database into it, records factory defaults and applies the active
 * snapshot to the modules. Mutating operations change the maps under the instance lock, apply any
 * switched-to snapshot inside a suppression window, and end by rewriting the folder through
 * persistStorageSnapshot.
 */
package com.vallalor.config;

import com.vallalor.module.ModuleRegistry;
import com.vallalor.module.bind.BindingManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Client configuration manager that keeps configs in a portable JSON storage.
 */
@Environment(EnvType.CLIENT)
public final class ConfigManager {

    private static final Logger LOGGER = LogManager.getLogger("BaltikaConfig");
    /**
     * Eager singleton; the constructor only resolves paths, so creating it touches no files.
     */
    private static final ConfigManager INSTANCE = new ConfigManager();
    /**
     * Pretty-printed so the per-config files stay readable; HTML escaping is off so characters
     * such as '<' or '=' in values are written as-is rather than as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();
    /**
     * Single-file stores read only by loadLegacyDatabase; DATABASE_FILE is tried before
     * LEGACY_DATABASE_FILE, and both resolve directly under the loader's config directory, not
     * under CONFIG_DIRECTORY_NAME.
     */
    private static final String DATABASE_FILE = "baltika_db";
    private static final String LEGACY_DATABASE_FILE = "aesthetic_db";
    /**
     * Resolved against the loader's config directory, so configs live two folders deep; each
     * config is written there as its name plus CONFIG_FILE_EXTENSION.
     */
    private static final String CONFIG_DIRECTORY_NAME = "baltika/configs";
    /**
     * Shares the folder and extension with config files, which is why every directory scan skips
     * it by name and sanitizeName reserves it.
     */
    private static final String STATE_FILE_NAME = "__baltika_state.json";
    private static final String CONFIG_FILE_EXTENSION = ".json";
    /**
     * Import accepts either prefix ignoring case; export only ever produces the V2 form.
     */
    private static final String SHARE_CODE_PREFIX_V1 = "BLTK-1-";
    private static final String SHARE_CODE_PREFIX_V2 = "BLTK-2-";
    /**
     * Counted in UTF-16 chars after trimming, so a letter outside the Basic Multilingual Plane
     * uses two of the 32.
     */
    private static final int MAX_NAME_LENGTH = 32;

    private final Path configDirectoryPath;
    private final Path statePath;
    private final Path databasePath;
    private final Path legacyDatabasePath;
    /**
     * Insertion-ordered, and the order matters: whenever the active name is missing or stale, the
     * first key becomes active. Guarded by the instance lock, like configTimestamps. After
     * initialize, the shown operations always leave at least one entry.
     */
    private final Map<String, ClientConfig> configs = new LinkedHashMap<>();
    /**
     * Epoch milliseconds per config name, written as lastModified and formatted by
     * getConfigLastModified.
     */
    private final Map<String, Long> configTimestamps = new LinkedHashMap<>();
    // Lower-cased names of the config files read at startup or written since; only these may be
    // deleted, so a file that failed to load stays on disk for the user to repair.
    private final Set<String> knownFileNames = ConcurrentHashMap.newKeySet();
    /**
     * Set only at the end of initialize, after the first snapshot is applied, so
     * notifyConfigChanged ignores changes made while that snapshot is applied.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Volatile so getActiveConfigName can read it without the lock; every write happens under the
     * lock.
     */
    private volatile String activeConfigName;
    /**
     * Module state captured once in initialize, before any stored snapshot is applied;
     * resetToFactoryDefaults applies it again.
     */
    private volatile ClientConfig factoryDefaults;
    /**
     * Unsaved-changes flag read by hasUnsavedChanges; raised only by notifyConfigChanged outside
     * suppression and cleared after each load, save, create, import or reset.
     */
    private volatile boolean dirty;
    /**
     * Nesting count of open suppression windows, guarded by the instance lock; while it is above
     * zero, notifyConfigChanged leaves dirty alone.
     */
    private int suppressionDepth = 0;
    private boolean dirtyDuringSuppression = false;

    /**
     * Only resolves paths; no directory is created until loading or persisting calls
     * Files.createDirectories.
     */
    private ConfigManager() {
        Path configDir = FabricLoader.getInstance().getConfigDir();
        this.configDirectoryPath = configDir.resolve(CONFIG_DIRECTORY_NAME);
        this.statePath = configDirectoryPath.resolve(STATE_FILE_NAME);
        this.databasePath = configDir.resolve(DATABASE_FILE);
        this.legacyDatabasePath = configDir.resolve(LEGACY_DATABASE_FILE);
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized.get();
    }

    public Path getConfigDirectory() {
        return configDirectoryPath;
    }

    /**
     * Must be invoked after modules defaults are known.
     */
    public void initialize() {
        if (initialized.get()) {
            return;
        }

        // Loading comes first so the stored active name is known. factoryDefaults is captured
        // after it but before any snapshot is applied, so the modules must still hold their
        // defaults at this point.
        loadStorage();

        if (factoryDefaults == null) {
            factoryDefaults = ClientConfig.capture(ModuleRegistry.getAll());
        }

        String configName;
        ClientConfig configToApply;
        synchronized (this) {
            // With nothing loaded, the current module state becomes a config named Default;
            // applying it below changes nothing but takes the same path as a stored config.
            if (configs.isEmpty()) {
                configName = "Default";
                configToApply = ClientConfig.capture(ModuleRegistry.getAll());
                configs.put(configName, configToApply);
                configTimestamps.put(configName, System.currentTimeMillis());
                activeConfigName = configName;
            } else {
                // A state file naming a missing config, or naming none, falls back to the first
                // config in insertion order.
                if (activeConfigName == null || !configs.containsKey(activeConfigName)) {
                    activeConfigName = configs.keySet().iterator().next();
                }
                configName = activeConfigName;
                // The capture argument is evaluated even when the key is present; it only serves
                // as a fallback.
                configToApply = configs.getOrDefault(activeConfigName, ClientConfig.capture(ModuleRegistry.getAll()));
            }
        }

        // A failing apply is logged and initialization still completes, so the system does not
        // stay unready; the modules may then hold only part of the snapshot.
        try {
            withSuppressedPersistence(() -> {
                configToApply.apply(ModuleRegistry.getAll());
                setActiveConfigInternal(configName);
            });
        } catch (ConfigException | RuntimeException e) {
            LOGGER.error("Failed to apply initial configuration '{}': {}", configName, e.getMessage(), e);
        }

        // dirty is cleared because notifications during the apply were already ignored; persisting
        // writes a newly created Default or a repaired active name to disk.
        initialized.set(true);
        dirty = false;
        persistStorageSnapshot();
    }

    /**
     * Immutable copy in insertion order, so callers can iterate while configs change.
     */
    public List<String> getConfigNames() {
        synchronized (this) {
            return List.copyOf(configs.keySet());
        }
    }

    public String getActiveConfigName() {
        return activeConfigName;
    }

    /**
     * Returns null for an unknown name, using an exact-case lookup unlike resolveExistingName;
     * otherwise formats the time as day.month.year hours:minutes in the system time zone.
     */
    public String getConfigLastModified(String configName) {
        synchronized (this) {
            Long timestamp = configTimestamps.get(configName);
            if (timestamp == null) {
                return null;
            }
            LocalDateTime dateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneId.systemDefault());
            return dateTime.format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"));
        }
    }

    /**
     * The new config is the current module state, so it becomes active without being applied.
     * Duplicates are checked ignoring case: with Alpha stored, creating alpha fails. The name is
     * sanitized and the snapshot taken before the lock.
     */
    public String createConfig(String name) throws ConfigException {
        ensureReady();
        String sanitized = sanitizeName(name);
        ClientConfig snapshot = ClientConfig.capture(ModuleRegistry.getAll());
        long timestamp = System.currentTimeMillis();

        synchronized (this) {
            if (configs.keySet().stream().anyMatch(existing -> existing.equalsIgnoreCase(sanitized))) {
                throw new ConfigException("Config '" + sanitized + "' already exists");
            }
            configs.put(sanitized, snapshot);
            configTimestamps.put(sanitized, timestamp);
            activeConfigName = sanitized;
        }
        // Cleared because the stored snapshot now matches the modules' state.
        dirty = false;
        persistStorageSnapshot();
        return sanitized;
    }

    /**
     * Looks the name up ignoring case; the last remaining config cannot be removed, so configs
     * never becomes empty here.
     */
    public void removeConfig(String name) throws ConfigException {
        ensureReady();
        String resolved = resolveExistingName(name);
        String nextConfigToLoad = null;
        synchronized (this) {
            if (configs.size() <= 1) {
                throw new ConfigException("Cannot delete the last config");
            }

            configs.remove(resolved);
            configTimestamps.remove(resolved);
            if (Objects.equals(activeConfigName, resolved)) {
                activeConfigName = configs.keySet().iterator().next();
                nextConfigToLoad = activeConfigName;
            }
        }

        // If the removed config was active, the first remaining one is loaded, which applies it to
        // the modules and persists. Otherwise only the folder is rewritten, and the removed file
        // is deleted there because it is known and no longer expected.
        if (nextConfigToLoad != null) {
            loadConfig(nextConfigToLoad);
        } else {
            persistStorageSnapshot();
        }
    }

    /**
     * Applies the stored snapshot to every registered module inside a suppression window and then
     * marks it active; the stored snapshot itself is not changed.
     */
    public void loadConfig(String name) throws ConfigException {
        ensureReady();
        String resolved = resolveExistingName(name);
        ClientConfig config;
        synchronized (this) {
            config = configs.get(resolved);
            if (config == null) {
                throw new ConfigException("Config '" + resolved + "' not found");
            }
        }

        withSuppressedPersistence(() -> {
            config.apply(ModuleRegistry.getAll());
            setActiveConfigInternal(resolved);
        });

        // Cleared after the window closes: the apply could not raise it, and the modules now match
        // the stored snapshot.
        dirty = false;
        persistStorageSnapshot();
    }

    /**
     * Builds the share code in three steps: a full name/data object, a compact form holding only
     * enabled flags and setting values, then the deflated UTF-8 JSON in URL-safe Base64 without
     * padding behind the V2 prefix. It exports the stored snapshot, not the live module state, so
     * unsaved edits are left out.
     */
    public String exportActiveConfig() throws ConfigException {
        ensureReady();
        String name;
        ClientConfig config;
        synchronized (this) {
            name = activeConfigName;
            if (name == null) {
                throw new ConfigException("No active config selected");
            }
            config = configs.get(name);
            if (config == null) {
                throw new ConfigException("Active config is corrupted");
            }
        }

        JsonObject exportObject = createExportObject(name, config);
        JsonObject compactShareObject = createCompactShareObject(name, exportObject.getAsJsonObject("data"));
        String json = GSON.toJson(compactShareObject);
        try {
            byte[] compressed = compress(json.getBytes(StandardCharsets.UTF_8));
            String payload = Base64.getUrlEncoder().withoutPadding().encodeToString(compressed);
            return SHARE_CODE_PREFIX_V2 + payload;
        } catch (IOException e) {
            throw new ConfigException("Failed to build export code", e);
        }
    }

    /**
     * Accepts the three formats handled by decodeImportPayload. The name must pass sanitizeName
     * and is then made unique, so importing Alpha twice yields Alpha and Alpha (1). The imported
     * config is stored, applied to the modules and made active.
     */
    public String importConfig(String encoded) throws ConfigException {
        ensureReady();
        if (encoded == null || encoded.isBlank()) {
            throw new ConfigException("Clipboard is empty");
        }

        JsonObject root = decodeImportPayload(encoded.trim());
        // A V2 code always passes this check because expandCompactShareObject supplies name and
        // data; V1 and raw Base64 payloads must carry both themselves.
        if (!root.has("name") || !root.has("data") || !root.get("data").isJsonObject()) {
            throw new ConfigException("Invalid config structure");
        }

        String desiredName = sanitizeName(root.get("name").getAsString());
        // Parsed before the maps change, so a malformed payload or an invalid name leaves the
        // stored configs untouched.
        ClientConfig config = ClientConfig.fromJson(root.getAsJsonObject("data"));

        String uniqueName = resolveUniqueName(desiredName);
        synchronized (this) {
            configs.put(uniqueName, config);
            configTimestamps.put(uniqueName, System.currentTimeMillis());
        }

        withSuppressedPersistence(() -> {
            config.apply(ModuleRegistry.getAll());
            setActiveConfigInternal(uniqueName);
        });

        dirty = false;
        persistStorageSnapshot();
        return uniqueName;
    }

    /**
     * Hook for edits to module state. It does nothing before initialize finishes, and inside a
     * suppression window the change is not counted, so applying a snapshot does not mark it
     * unsaved.
     */
    public void notifyConfigChanged() {
        if (!initialized.get()) {
            return;
        }
        synchronized (this) {
            if (suppressionDepth > 0) {
                dirtyDuringSuppression = true;
                return;
            }
        }
        dirty = true;
    }

    /**
     * Applies the factory snapshot and then replaces every stored config with a single Default
     * holding the captured result. The persist that follows deletes every other known config file
     * from disk.
     */
    public void resetToFactoryDefaults() throws ConfigException {
        ensureReady();
        ClientConfig defaults = factoryDefaults;
        if (defaults == null) {
            throw new ConfigException("Factory defaults are unavailable");
        }

        withSuppressedPersistence(() -> {
            defaults.apply(ModuleRegistry.getAll());
            // Captured after applying rather than reusing factoryDefaults, so Default holds the
            // modules' actual state after the apply.
            ClientConfig snapshot = ClientConfig.capture(ModuleRegistry.getAll());
            long timestamp = System.currentTimeMillis();
            synchronized (this) {
                configs.clear();
                configTimestamps.clear();
                configs.put("Default", snapshot);
                configTimestamps.put("Default", timestamp);
                activeConfigName = "Default";
            }
        });

        dirty = false;
        persistStorageSnapshot();
    }

    /**
     * Reads the name under the lock, and saveConfig resolves it again, which fails if the config
     * was removed in between.
     */
    public void saveActiveConfig() throws ConfigException {
        ensureReady();
        String activeName;
        synchronized (this) {
            activeName = activeConfigName;
        }
        if (activeName == null || activeName.isBlank()) {
            throw new ConfigException("No active config selected");
        }
        saveConfig(activeName);
    }

    /**
     * Overwrites the stored snapshot of an existing config, matched ignoring case, with the
     * current module state and makes it active; it never creates a new config.
     */
    public String saveConfig(String name) throws ConfigException {
        ensureReady();
        String resolved = resolveExistingName(name);
        ClientConfig snapshot = ClientConfig.capture(ModuleRegistry.getAll());
        long timestamp = System.currentTimeMillis();
        synchronized (this) {
            configs.put(resolved, snapshot);
            configTimestamps.put(resolved, timestamp);
            activeConfigName = resolved;
        }
        dirty = false;
        persistStorageSnapshot();
        return resolved;
    }

    public boolean hasUnsavedChanges() {
        return dirty;
    }

    private void ensureReady() throws ConfigException {
        if (!initialized.get()) {
            throw new ConfigException("Configuration system is not ready yet");
        }
    }

    /**
     * Every snapshot apply goes through here. BindingManager.initialize runs before each task, and
     * the finally block closes the window even when the task throws, so suppressionDepth cannot
     * stay raised.
     */
    private void withSuppressedPersistence(ConfigTask task) throws ConfigException {
        beginSuppression();
        try {
            BindingManager.getInstance().initialize();
            task.run();
        } finally {
            endSuppression();
        }
    }

    private void beginSuppression() {
        synchronized (this) {
            suppressionDepth++;
        }
    }

    /**
     * An unmatched end keeps the depth at zero instead of letting it go negative.
     */
    private void endSuppression() {
        synchronized (this) {
            if (suppressionDepth <= 0) {
                suppressionDepth = 0;
                dirtyDuringSuppression = false;
                return;
            }
            suppressionDepth--;
            if (suppressionDepth == 0) {
                dirtyDuringSuppression = false;
            }
        }
    }

    private void setActiveConfigInternal(String name) {
        synchronized (this) {
            activeConfigName = name;
        }
    }

    /**
     * The JSON folder wins when it holds configs that load; only otherwise is the legacy
     * single-file store read, and a legacy read that loads anything is written out at once as
     * folder files.
     */
    private void loadStorage() {
        if (loadFromJsonDirectory()) {
            return;
        }

        if (loadLegacyDatabase()) {
            persistStorageSnapshot();
        }
    }

    /**
     * Returns true only if at least one config loaded. Each file's config name comes from its name
     * field, not its file name, and a later file with the same name replaces an earlier one. A
     * file that fails is logged and skipped, and its name stays out of knownFileNames so
     * persisting never deletes it.
     */
    private boolean loadFromJsonDirectory() {
        if (!hasJsonStorage()) {
            return false;
        }

        Map<String, ClientConfig> loaded = new LinkedHashMap<>();
        Map<String, Long> loadedTimestamps = new LinkedHashMap<>();
        String loadedActive = readStateFile();

        try {
            Files.createDirectories(configDirectoryPath);
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(configDirectoryPath, "*" + CONFIG_FILE_EXTENSION)) {
                for (Path file : stream) {
                    String fileName = file.getFileName().toString();
                    if (STATE_FILE_NAME.equalsIgnoreCase(fileName)) {
                        continue;
                    }

                    try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                        JsonElement element = JsonParser.parseReader(reader);
                        if (!element.isJsonObject()) {
                            LOGGER.warn("Skipping config file '{}' because it is not a JSON object", file);
                            continue;
                        }

                        JsonObject object = element.getAsJsonObject();
                        if (!object.has("name") || !object.has("data") || !object.get("data").isJsonObject()) {
                            LOGGER.warn("Skipping config file '{}' because it has invalid structure", file);
                            continue;
                        }

                        String name = sanitizeName(object.get("name").getAsString());
                        ClientConfig config = ClientConfig.fromJson(object.getAsJsonObject("data"));
                        // A lastModified that is not a number throws inside the try and skips the
                        // whole file; a missing one falls back to the file's modification time.
                        long timestamp = object.has("lastModified") && object.get("lastModified").isJsonPrimitive()
                                ? object.get("lastModified").getAsLong()
                                : readLastModifiedFallback(file);

                        loaded.put(name, config);
                        loadedTimestamps.put(name, timestamp);
                        knownFileNames.add(fileName.toLowerCase(Locale.ROOT));
                    } catch (ConfigException | IOException | RuntimeException e) {
                        LOGGER.warn("Failed to load config file '{}': {}", file, e.getMessage());
                    }
                }
            }
        } catch (IOException e) {
            // A directory-level failure returns before the maps are touched.
            LOGGER.error("Failed to read config directory '{}': {}", configDirectoryPath, e.getMessage(), e);
            return false;
        }

        // The maps are replaced even when nothing loaded, so a following legacy read or initialize
        // starts from empty maps; the active name is taken unchecked from the state file.
        synchronized (this) {
            configs.clear();
            configs.putAll(loaded);
            configTimestamps.clear();
            configTimestamps.putAll(loadedTimestamps);
            activeConfigName = loadedActive;
        }

        return !loaded.isEmpty();
    }

    /**
     * Expects a root object with a configs array of entries holding name, data and an optional
     * lastModified, where data is standard Base64 of a config JSON object, plus an optional
     * activeConfig. Entries of the wrong shape are skipped silently, and ones that fail to decode
     * are logged and skipped.
     */
    private boolean loadLegacyDatabase() {
        Path sourcePath = resolveReadableLegacyDatabasePath();
        if (!Files.exists(sourcePath)) {
            return false;
        }

        Map<String, ClientConfig> loaded = new LinkedHashMap<>();
        Map<String, Long> loadedTimestamps = new LinkedHashMap<>();
        String loadedActive = null;

        try (BufferedReader reader = Files.newBufferedReader(sourcePath, StandardCharsets.UTF_8)) {
            JsonElement element = JsonParser.parseReader(reader);
            if (!element.isJsonObject()) {
                LOGGER.warn("Legacy configuration database is not a JSON object, ignoring");
                return false;
            }

            JsonObject root = element.getAsJsonObject();
            if (root.has("configs") && root.get("configs").isJsonArray()) {
                JsonArray array = root.getAsJsonArray("configs");
                for (JsonElement entry : array) {
                    if (!entry.isJsonObject()) {
                        continue;
                    }
                    JsonObject configObject = entry.getAsJsonObject();
                    if (!configObject.has("name") || !configObject.has("data")
                            || !configObject.get("name").isJsonPrimitive() || !configObject.get("data").isJsonPrimitive()) {
                        continue;
                    }
                    String name = configObject.get("name").getAsString();
                    String data = configObject.get("data").getAsString();
                    try {
                        // Legacy names become file names when the configs are persisted, so they
                        // pass the same check as any other name; an entry whose name fails is skipped.
                        name = sanitizeName(name);
                        byte[] decoded = Base64.getDecoder().decode(data);
                        String json = new String(decoded, StandardCharsets.UTF_8);
                        JsonElement configElement = JsonParser.parseString(json);
                        if (!configElement.isJsonObject()) {
                            LOGGER.warn("Skipping legacy config '{}' because decoded payload is not an object", name);
                            continue;
                        }
                        ClientConfig config = ClientConfig.fromJson(configElement.getAsJsonObject());
                        loaded.put(name, config);

                        // A missing timestamp becomes the time of migration.
                        long timestamp = configObject.has("lastModified") && configObject.get("lastModified").isJsonPrimitive()
                                ? configObject.get("lastModified").getAsLong()
                                : System.currentTimeMillis();
                        loadedTimestamps.put(name, timestamp);
                    } catch (IllegalArgumentException | JsonParseException | ConfigException e) {
                        LOGGER.warn("Failed to decode legacy config '{}': {}", name, e.getMessage());
                    }
                }
            }

            // Taken without checking that it names a loaded config; initialize falls back to the
            // first config when it does not.
            if (root.has("activeConfig") && root.get("activeConfig").isJsonPrimitive()) {
                loadedActive = root.get("activeConfig").getAsString();
            }
        } catch (IOException | JsonParseException e) {
            // A failure of the whole file returns before the maps change.
            LOGGER.error("Failed to read legacy configuration database from {}", sourcePath, e);
            return false;
        }

        synchronized (this) {
            configs.clear();
            configs.putAll(loaded);
            configTimestamps.clear();
            configTimestamps.putAll(loadedTimestamps);
            activeConfigName = loadedActive;
        }

        return !loaded.isEmpty();
    }

    /**
     * The state file alone counts as JSON storage; otherwise the folder must hold at least one
     * other .json file. A folder with only the state file still routes loading through
     * loadFromJsonDirectory, which then returns false, so the legacy store is tried next.
     */
    private boolean hasJsonStorage() {
        if (Files.exists(statePath)) {
            return true;
        }
        if (!Files.isDirectory(configDirectoryPath)) {
            return false;
        }
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(configDirectoryPath, "*" + CONFIG_FILE_EXTENSION)) {
            for (Path file : stream) {
                if (!STATE_FILE_NAME.equalsIgnoreCase(file.getFileName().toString())) {
                    return true;
                }
            }
        } catch (IOException ignored) {
            return false;
        }
        return false;
    }

    /**
     * Returns null for a missing, unreadable or malformed state file, which callers treat as no
     * active config.
     */
    private String readStateFile() {
        if (!Files.exists(statePath)) {
            return null;
        }
        try (BufferedReader reader = Files.newBufferedReader(statePath, StandardCharsets.UTF_8)) {
            JsonElement element = JsonParser.parseReader(reader);
            if (!element.isJsonObject()) {
                return null;
            }
            JsonObject root = element.getAsJsonObject();
            if (!root.has("activeConfig") || !root.get("activeConfig").isJsonPrimitive()) {
                return null;
            }
            return root.get("activeConfig").getAsString();
        } catch (IOException | JsonParseException e) {
            LOGGER.warn("Failed to read config state '{}': {}", statePath, e.getMessage());
        }
        return null;
    }

    /**
     * Repairs a missing or stale active name to the first config, copies both maps under the lock
     * and does the file work outside it. It returns without writing only when there is neither an
     * active name nor any config.
     */
    private void persistStorageSnapshot() {
        String activeName;
        Map<String, ClientConfig> snapshotMap;
        Map<String, Long> timestampSnapshot;

        synchronized (this) {
            activeName = activeConfigName;
            if ((activeName == null || !configs.containsKey(activeName)) && !configs.isEmpty()) {
                activeName = configs.keySet().iterator().next();
                activeConfigName = activeName;
            }
            if (activeName == null) {
                return;
            }

            snapshotMap = new LinkedHashMap<>(configs);
            timestampSnapshot = new LinkedHashMap<>(configTimestamps);
        }

        persistJsonDirectory(snapshotMap, timestampSnapshot, activeName);
    }

    /**
     * Writes one file per config holding name, lastModified and data, then deletes stale known
     * files, then writes the state file. An IOException stops the remaining steps and is only
     * logged, so callers never see a save failure.
     */
    private void persistJsonDirectory(
            Map<String, ClientConfig> snapshot,
            Map<String, Long> timestampSnapshot,
            String activeName
    ) {
        try {
            Files.createDirectories(configDirectoryPath);

            Set<String> expectedFileNames = new LinkedHashSet<>();
            for (Map.Entry<String, ClientConfig> entry : snapshot.entrySet()) {
                String configName = entry.getKey();
                Path configPath = configPathForName(configName);
                expectedFileNames.add(configPath.getFileName().toString().toLowerCase(Locale.ROOT));

                JsonObject configObject = new JsonObject();
                configObject.addProperty("name", configName);
                // A config without a timestamp gets the current time in its file, while the
                // in-memory map keeps no entry for it.
                configObject.addProperty("lastModified", timestampSnapshot.getOrDefault(configName, System.currentTimeMillis()));
                configObject.add("data", entry.getValue().toJson());

                try (BufferedWriter writer = Files.newBufferedWriter(
                        configPath,
                        StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE,
                        StandardOpenOption.TRUNCATE_EXISTING,
                        StandardOpenOption.WRITE
                )) {
                    GSON.toJson(configObject, writer);
                }
            }

            // Added before the scan so the files just written count as known in later runs of this
            // method.
            knownFileNames.addAll(expectedFileNames);
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(configDirectoryPath, "*" + CONFIG_FILE_EXTENSION)) {
                for (Path file : stream) {
                    String fileName = file.getFileName().toString();
                    if (STATE_FILE_NAME.equalsIgnoreCase(fileName)) {
                        continue;
                    }
                    String lowerCaseName = fileName.toLowerCase(Locale.ROOT);
                    // Any other known .json file whose lower-cased name was not just written is
                    // deleted, so renamed or removed configs vanish from disk. The comparison ignores
                    // case because names are unique only case-insensitively.
                    if (!expectedFileNames.contains(lowerCaseName) && knownFileNames.contains(lowerCaseName)) {
                        Files.deleteIfExists(file);
                    }
                }
            }

            // Written after the config files, so the active config it names is already on disk.
            JsonObject stateObject = new JsonObject();
            stateObject.addProperty("activeConfig", activeName);
            try (BufferedWriter writer = Files.newBufferedWriter(
                    statePath,
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING,
                    StandardOpenOption.WRITE
            )) {
                GSON.toJson(stateObject, writer);
            }
        } catch (IOException e) {
            LOGGER.error("Failed to save configuration storage to {}", configDirectoryPath, e);
        }
    }

    /**
     * Tries V2, then V1, then treats the whole text as standard Base64 JSON. The prefix match
     * ignores case, but the payload after it must be URL-safe Base64. A V1 payload is returned
     * without expansion, so it must already be a full name/data object. Bad Base64, a corrupt
     * deflate stream and malformed JSON all become one ConfigException.
     */
    private JsonObject decodeImportPayload(String encoded) throws ConfigException {
        String trimmed = encoded.trim();
        try {
            if (trimmed.regionMatches(true, 0, SHARE_CODE_PREFIX_V2, 0, SHARE_CODE_PREFIX_V2.length())) {
                String payload = trimmed.substring(SHARE_CODE_PREFIX_V2.length());
                byte[] compressed = Base64.getUrlDecoder().decode(payload);
                String json = new String(decompress(compressed), StandardCharsets.UTF_8);
                JsonElement element = JsonParser.parseString(json);
                if (!element.isJsonObject()) {
                    throw new ConfigException("Invalid config format");
                }
                return expandCompactShareObject(element.getAsJsonObject());
            }

            if (trimmed.regionMatches(true, 0, SHARE_CODE_PREFIX_V1, 0, SHARE_CODE_PREFIX_V1.length())) {
                String payload = trimmed.substring(SHARE_CODE_PREFIX_V1.length());
                byte[] compressed = Base64.getUrlDecoder().decode(payload);
                String json = new String(decompress(compressed), StandardCharsets.UTF_8);
                JsonElement element = JsonParser.parseString(json);
                if (!element.isJsonObject()) {
                    throw new ConfigException("Invalid config format");
                }
                return element.getAsJsonObject();
            }

            byte[] decoded = Base64.getDecoder().decode(trimmed);
            String json = new String(decoded, StandardCharsets.UTF_8);
            JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonObject()) {
                throw new ConfigException("Invalid config format");
            }
            return element.getAsJsonObject();
        } catch (IllegalArgumentException | IOException | JsonParseException e) {
            throw new ConfigException("Failed to decode config", e);
        }
    }

    private static JsonObject createExportObject(String name, ClientConfig config) {
        JsonObject root = new JsonObject();
        root.addProperty("name", name);
        root.add("data", config.toJson());
        return root;
    }

    /**
     * Keeps, per module, only enabled as e and each setting's value under its setting name in s;
     * every other field is dropped and non-object entries are skipped. For example, a module ModA
     * with enabled true and a setting speed whose value is 2 becomes
     * "ModA":{"e":true,"s":{"speed":2}} under m, beside the name under n.
     */
    private static JsonObject createCompactShareObject(String name, JsonObject fullData) {
        JsonObject root = new JsonObject();
        root.addProperty("n", name);

        JsonObject compactModules = new JsonObject();
        JsonObject fullModules = fullData.getAsJsonObject("modules");
        if (fullModules != null) {
            for (Map.Entry<String, JsonElement> moduleEntry : fullModules.entrySet()) {
                if (!moduleEntry.getValue().isJsonObject()) {
                    continue;
                }
                JsonObject fullModule = moduleEntry.getValue().getAsJsonObject();
                JsonObject compactModule = new JsonObject();

                if (fullModule.has("enabled")) {
                    compactModule.add("e", fullModule.get("enabled"));
                }

                JsonObject compactSettings = new JsonObject();
                JsonObject fullSettings = fullModule.getAsJsonObject("settings");
                if (fullSettings != null) {
                    for (Map.Entry<String, JsonElement> settingEntry : fullSettings.entrySet()) {
                        if (!settingEntry.getValue().isJsonObject()) {
                            continue;
                        }
                        JsonObject settingObject = settingEntry.getValue().getAsJsonObject();
                        if (!settingObject.has("value")) {
                            continue;
                        }
                        compactSettings.add(settingEntry.getKey(), settingObject.get("value"));
                    }
                }

                compactModule.add("s", compactSettings);
                compactModules.add(moduleEntry.getKey(), compactModule);
            }
        }

        root.add("m", compactModules);
        return root;
    }

    /**
     * Rebuilds a full object by laying the code's values over a capture of the current module
     * state. A module or setting in the code that is not registered here is ignored, anything the
     * code omits keeps its current value, and a missing name becomes Imported.
     */
    private static JsonObject expandCompactShareObject(JsonObject compactObject) throws ConfigException {
        if (!compactObject.has("m") || !compactObject.get("m").isJsonObject()) {
            throw new ConfigException("Invalid compact config structure");
        }

        String importedName = compactObject.has("n") && compactObject.get("n").isJsonPrimitive()
                ? compactObject.get("n").getAsString()
                : "Imported";

        JsonObject baseData = ClientConfig.capture(ModuleRegistry.getAll()).toJson();
        JsonObject baseModules = baseData.getAsJsonObject("modules");
        JsonObject compactModules = compactObject.getAsJsonObject("m");

        for (Map.Entry<String, JsonElement> moduleEntry : compactModules.entrySet()) {
            if (!moduleEntry.getValue().isJsonObject()) {
                continue;
            }
            // Looked up by exact key, so a module key differing only in case counts as unknown.
            JsonObject baseModule = baseModules.getAsJsonObject(moduleEntry.getKey());
            if (baseModule == null) {
                continue;
            }

            JsonObject compactModule = moduleEntry.getValue().getAsJsonObject();
            if (compactModule.has("e")) {
                baseModule.add("enabled", compactModule.get("e"));
            }

            JsonObject compactSettings = compactModule.getAsJsonObject("s");
            JsonObject baseSettings = baseModule.getAsJsonObject("settings");
            if (compactSettings == null || baseSettings == null) {
                continue;
            }

            for (Map.Entry<String, JsonElement> settingEntry : compactSettings.entrySet()) {
                JsonObject baseSetting = baseSettings.getAsJsonObject(settingEntry.getKey());
                if (baseSetting == null) {
                    continue;
                }
                // The value is copied as-is without a type check; importConfig later passes it to
                // ClientConfig.fromJson.
                baseSetting.add("value", settingEntry.getValue());
            }
        }

        JsonObject expanded = new JsonObject();
        expanded.addProperty("name", importedName);
        expanded.add("data", baseData);
        return expanded;
    }

    /**
     * Closing the deflater stream at the end of the try finishes the compressed data, which is why
     * the bytes are read only after the block.
     */
    private static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        try (DeflaterOutputStream output = new DeflaterOutputStream(byteStream)) {
            output.write(data);
        }
        return byteStream.toByteArray();
    }

    /**
     * Reads the inflater to its end; truncated or corrupt input surfaces as an IOException that
     * decodeImportPayload wraps.
     */
    private static byte[] decompress(byte[] data) throws IOException {
        try (
                ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                InflaterInputStream input = new InflaterInputStream(byteStream);
                ByteArrayOutputStream output = new ByteArrayOutputStream()
        ) {
            input.transferTo(output);
            return output.toByteArray();
        }
    }

    /**
     * Falls back to the current time when the file's modification time cannot be read.
     */
    private long readLastModifiedFallback(Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException ignored) {
            return System.currentTimeMillis();
        }
    }

    /**
     * Prefers DATABASE_FILE, then LEGACY_DATABASE_FILE; when neither exists it returns the first
     * path, so the caller's existence check fails.
     */
    private Path resolveReadableLegacyDatabasePath() {
        if (Files.exists(databasePath)) {
            return databasePath;
        }
        if (Files.exists(legacyDatabasePath)) {
            return legacyDatabasePath;
        }
        return databasePath;
    }

    /**
     * Uses the config name verbatim, so names must already have passed sanitizeName; names that
     * differ only in case would share one file on a case-insensitive file system, and the name
     * checks elsewhere compare ignoring case.
     */
    private Path configPathForName(String name) {
        return configDirectoryPath.resolve(name + CONFIG_FILE_EXTENSION);
    }

    /**
     * Trims the name, then rejects null or blank names, names over MAX_NAME_LENGTH and the state
     * file's name with or without its extension, ignoring case; the trimmed name is returned. For
     * example, ' Night (2) ' becomes 'Night (2)', while 'a/b' fails on '/' and a tab fails because
     * it is not a space character.
     */
    private String sanitizeName(String name) throws ConfigException {
        if (name == null) {
            throw new ConfigException("Config name cannot be empty");
        }
        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            throw new ConfigException("Config name cannot be empty");
        }
        if (trimmed.length() > MAX_NAME_LENGTH) {
            throw new ConfigException("Config name must not be longer than " + MAX_NAME_LENGTH + " characters");
        }
        // A config named after the state file would be written over it, since both share the
        // folder and the extension.
        if (trimmed.equalsIgnoreCase(stripJsonExtension(STATE_FILE_NAME)) || trimmed.equalsIgnoreCase(STATE_FILE_NAME)) {
            throw new ConfigException("Config name is reserved");
        }

        // Walks by code point so a surrogate pair is tested as one character; stepping by char
        // would reject letters outside the Basic Multilingual Plane. Only letters, digits, space
        // characters, '-', '_', '.', '(' and ')' pass, which keeps the name usable as a file name in
        // configPathForName and lets the " (n)" suffix of resolveUniqueName through.
        for (int offset = 0, length = trimmed.length(); offset < length; ) {
            int codePoint = trimmed.codePointAt(offset);
            if (!Character.isLetterOrDigit(codePoint)
                    && !Character.isSpaceChar(codePoint)
                    && codePoint != '-'
                    && codePoint != '_'
                    && codePoint != '.'
                    && codePoint != '('
                    && codePoint != ')'
            ) {
                throw new ConfigException("Invalid character '" + new String(Character.toChars(codePoint)) + "' in name");
            }
            offset += Character.charCount(codePoint);
        }

        return trimmed;
    }

    /**
     * Matches ignoring case and returns the stored spelling, so callers can then use exact-case
     * map lookups. Unlike sanitizeName it checks no characters, since only an existing name can
     * match.
     */
    private String resolveExistingName(String name) throws ConfigException {
        if (name == null) {
            throw new ConfigException("Specify config name");
        }
        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            throw new ConfigException("Specify config name");
        }
        synchronized (this) {
            for (String existing : configs.keySet()) {
                if (existing.equalsIgnoreCase(trimmed)) {
                    return existing;
                }
            }
        }
        throw new ConfigException("Config '" + trimmed + "' not found");
    }

    /**
     * Tries the sanitized base, then the base plus " (1)", " (2)" and so on until no stored name
     * matches ignoring case. For a 32-char base, the first retry keeps 28 chars plus " (1)", and
     * from " (10)" on it keeps 27. The lock is held for each candidate, not across the whole loop.
     */
    private String resolveUniqueName(String baseName) throws ConfigException {
        String sanitizedBase = sanitizeName(baseName);
        String candidate = sanitizedBase;
        int index = 1;
        while (true) {
            boolean exists;
            synchronized (this) {
                exists = false;
                for (String existing : configs.keySet()) {
                    if (existing.equalsIgnoreCase(candidate)) {
                        exists = true;
                        break;
                    }
                }
            }
            if (!exists) {
                return candidate;
            }
            // The base is cut so the name with its suffix still fits MAX_NAME_LENGTH and loads
            // again at the next start.
            String suffix = " (" + index++ + ")";
            candidate = sanitizedBase.substring(0, Math.min(sanitizedBase.length(), MAX_NAME_LENGTH - suffix.length())) + suffix;
        }
    }

    /**
     * The suffix check is case-sensitive; null comes back as null.
     */
    private static String stripJsonExtension(String fileName) {
        if (fileName == null || !fileName.endsWith(CONFIG_FILE_EXTENSION)) {
            return fileName;
        }
        return fileName.substring(0, fileName.length() - CONFIG_FILE_EXTENSION.length());
    }

    /**
     * Like Runnable but allowed to throw ConfigException, which withSuppressedPersistence passes
     * on to its caller after closing the window.
     */
    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    private interface ConfigTask {
        void run() throws ConfigException;
    }
}
