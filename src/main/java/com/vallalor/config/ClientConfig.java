/*
 * Turns the live module list into a snapshot and moves that snapshot to and from a Gson JSON tree.
 * The snapshot holds each module's enabled flag, key and binding mode, setting values and
 * setting-bound keys, plus a top-level binding list and saved draggable layouts. Saving runs
 * capture then toJson, and loading runs fromJson then apply. Nested records handle one module, one
 * setting, one bind and one draggable, and each has its own reader, writer and capture method.
 * Malformed module or bind data mostly aborts with ConfigException, while bad draggables are
 * skipped. apply first clears every binding in the shared BindingManager, then restores modules,
 * then legacy bindings, then layouts.
 */
package com.vallalor.config;

import com.vallalor.module.Module;
import com.vallalor.module.bind.BindingManager;
import com.vallalor.module.bind.BindingMode;
import com.vallalor.module.bind.SettingBinding;
import com.vallalor.module.setting.ColorSetting;
import com.vallalor.module.setting.SelectableSetting;
import com.vallalor.module.setting.Setting;
import com.vallalor.module.setting.SettingNameAliases;
import com.vallalor.module.setting.SettingType;
import com.vallalor.ui.draggable.DraggableManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.glfw.GLFW;

/**
 * Built only through the private constructor, by fromJson when loading or by capture when saving.
 */
@Environment(EnvType.CLIENT)
public final class ClientConfig {

	private static final Logger LOGGER = LogManager.getLogger("BaltikaConfig");
	/**
	 * Lower-case names that the config may still mention. isLegacyRemovedModule matches them
	 * case-insensitively, so entries with these names are still skipped, but without the
	 * unknown-module warning.
	 */
	private static final Set<String> LEGACY_REMOVED_MODULES = Set.of(
		"fog blur",
		"particles",
		"kagune",
		"jump circle",
		"gps",
		"crosshair",
		"no glow",
		"no nametag",
		"no pumpkin blur",
		"hand view",
		"funtime helper",
		"entity framebuffer test",
		"render quality",
		"equipment status"
	);

	/**
	 * Per-module snapshots keyed by the exact module name. apply looks modules up by the same key,
	 * so a change to what Module.getName returns makes an old entry unknown.
	 */
	private final Map<String, ModuleSnapshot> modules;
	/**
	 * Entries from the top-level "bindings" list. An entry is applied only for a module whose own
	 * snapshot carries no setting binds.
	 */
	private final List<BindingManager.BindingConfigEntry> settingBindings;
	/**
	 * Layout per draggable id. Ids are trimmed only when applied, not when stored.
	 */
	private final Map<String, DraggableSnapshot> draggables;

	private ClientConfig(Map<String, ModuleSnapshot> modules, List<BindingManager.BindingConfigEntry> settingBindings, Map<String, DraggableSnapshot> draggables) {
		// Map.copyOf and List.copyOf make unmodifiable copies and throw NullPointerException on a
		// null key, value or element. Later changes to the builders' collections therefore don't
		// reach this object.
		this.modules = Map.copyOf(modules);
		this.settingBindings = List.copyOf(settingBindings);
		this.draggables = Map.copyOf(draggables);
	}

	/**
	 * Writes the three sections "modules", "bindings" and "draggables". fromJson reads the same
	 * keys, so renaming one breaks loading of existing files.
	 */
	public JsonObject toJson() {
		JsonObject root = new JsonObject();
		JsonObject modulesObject = new JsonObject();

		for (Map.Entry<String, ModuleSnapshot> entry : this.modules.entrySet()) {
			modulesObject.add(entry.getKey(), entry.getValue().toJson());
		}

		root.add("modules", modulesObject);
		JsonArray bindingArray = new JsonArray();
		for (BindingManager.BindingConfigEntry entry : this.settingBindings) {
			bindingArray.add(entry.toJson());
		}
		root.add("bindings", bindingArray);

		JsonObject draggableObject = new JsonObject();
		for (Map.Entry<String, DraggableSnapshot> entry : this.draggables.entrySet()) {
			draggableObject.add(entry.getKey(), entry.getValue().toJson());
		}
		root.add("draggables", draggableObject);
		return root;
	}

	/**
	 * Only "modules" is required. "bindings" and "draggables" may be absent or of the wrong JSON
	 * type, and each then loads as empty.
	 */
	public static ClientConfig fromJson(JsonObject object) throws ConfigException {
		Objects.requireNonNull(object, "object");
		JsonElement modulesElement = object.get("modules");
		if (modulesElement == null || !modulesElement.isJsonObject()) {
			throw new ConfigException("Config corrupted: missing modules section");
		}

		JsonObject modulesObject = modulesElement.getAsJsonObject();
		Map<String, ModuleSnapshot> snapshots = new LinkedHashMap<>();

		for (Map.Entry<String, JsonElement> entry : modulesObject.entrySet()) {
			// A module value that is not an object is dropped with a warning. An object that fails
			// ModuleSnapshot parsing aborts the whole load.
			if (!entry.getValue().isJsonObject()) {
				LOGGER.warn("Skipping malformed module entry '{}' in config", entry.getKey());
				continue;
			}

			try {
				snapshots.put(entry.getKey(), ModuleSnapshot.fromJson(entry.getKey(), entry.getValue().getAsJsonObject()));
			} catch (ConfigException ex) {
				LOGGER.error("Invalid module snapshot for '{}': {}", entry.getKey(), ex.getMessage());
				throw ex;
			}
		}

		List<BindingManager.BindingConfigEntry> bindings = new ArrayList<>();
		JsonElement bindingsElement = object.get("bindings");
		if (bindingsElement != null && bindingsElement.isJsonArray()) {
			// Non-object elements are skipped silently. Any RuntimeException from
			// BindingConfigEntry.fromJson becomes a ConfigException, so one bad binding object
			// rejects the config.
			for (JsonElement element : bindingsElement.getAsJsonArray()) {
				if (!element.isJsonObject()) {
					continue;
				}
				try {
					bindings.add(BindingManager.BindingConfigEntry.fromJson(element.getAsJsonObject()));
				} catch (RuntimeException ex) {
					LOGGER.error("Malformed setting binding entry in config: {}", ex.getMessage());
					throw new ConfigException("Malformed setting binding entry", ex);
				}
			}
		}

		Map<String, DraggableSnapshot> draggables = new LinkedHashMap<>();
		JsonElement draggablesElement = object.get("draggables");
		if (draggablesElement != null && draggablesElement.isJsonObject()) {
			JsonObject draggableObject = draggablesElement.getAsJsonObject();
			for (Map.Entry<String, JsonElement> entry : draggableObject.entrySet()) {
				if (!entry.getValue().isJsonObject()) {
					LOGGER.warn("Skipping malformed draggable entry '{}' in config", entry.getKey());
					continue;
				}
				// Draggables are lenient: an entry with missing or non-numeric coordinates is
				// logged and left out, and the others still load.
				try {
					draggables.put(entry.getKey(), DraggableSnapshot.fromJson(entry.getKey(), entry.getValue().getAsJsonObject()));
				} catch (ConfigException ex) {
					LOGGER.warn("Skipping invalid draggable '{}' in config: {}", entry.getKey(), ex.getMessage());
				}
			}
		}

		return new ClientConfig(snapshots, bindings, draggables);
	}

	/**
	 * Modules are visited in case-insensitive name order. The binding export is taken once, before
	 * the loop, and the same export is passed to every ModuleSnapshot.capture.
	 */
	public static ClientConfig capture(Collection<Module> modules) {
		Objects.requireNonNull(modules, "modules");
		List<Module> sorted = new ArrayList<>(modules);
		sorted.sort(Comparator.comparing(Module::getName, String.CASE_INSENSITIVE_ORDER));

		Map<String, ModuleSnapshot> snapshots = new LinkedHashMap<>();
		BindingManager manager = BindingManager.getInstance();
		BindingManager.BindingExport bindingExport = manager.exportBindings();

		for (Module module : sorted) {
			// Names are map keys, so two modules with the same name leave only the later one's
			// snapshot.
			snapshots.put(module.getName(), ModuleSnapshot.capture(module, bindingExport));
		}

		// The top-level list comes from captureConfigEntries, separately from the per-module binds
		// read out of the export.
		List<BindingManager.BindingConfigEntry> bindings = manager.captureConfigEntries();
		Map<String, DraggableSnapshot> draggableSnapshots = captureDraggables();

		return new ClientConfig(snapshots, bindings, draggableSnapshots);
	}

	/**
	 * Converts the DraggableManager's persisted layouts into snapshots and drops null layouts. A
	 * layout with a non-finite coordinate or scale is rejected by the DraggableSnapshot
	 * constructor with IllegalArgumentException; it is logged and skipped, so saving still
	 * succeeds.
	 */
	private static Map<String, DraggableSnapshot> captureDraggables() {
		DraggableManager draggableManager = DraggableManager.getInstance();
		Map<String, DraggableSnapshot> captured = new LinkedHashMap<>();
		for (Map.Entry<String, DraggableManager.PersistedLayout> entry : draggableManager.snapshotPersistedLayouts().entrySet()) {
			DraggableManager.PersistedLayout layout = entry.getValue();
			if (layout == null) {
				continue;
			}
			try {
				captured.put(entry.getKey(), DraggableSnapshot.fromPersistedLayout(layout));
			} catch (IllegalArgumentException ex) {
				LOGGER.warn("Skipping draggable '{}' during capture: {}", entry.getKey(), ex.getMessage());
			}
		}
		return captured;
	}

	/**
	 * Restores this snapshot into the given modules. A ConfigException from a module stops
	 * everything at that point. Modules handled earlier keep their new state, later modules,
	 * legacy bindings and layouts are not applied, and bindings cleared at the start stay cleared
	 * except those registered so far.
	 */
	public void apply(Collection<Module> modules) throws ConfigException {
		Objects.requireNonNull(modules, "modules");
		Map<String, Module> moduleLookup = new LinkedHashMap<>();

		for (Module module : modules) {
			// With duplicate names, the later module in the collection wins the lookup.
			moduleLookup.put(module.getName(), module);
		}

		BindingManager bindingManager = BindingManager.getInstance();
		// Every binding is cleared first, so bindings for modules absent from the snapshot are
		// gone after apply rather than kept.
		bindingManager.clearAllBindings();
		Set<String> modulesWithSettingBinds = new LinkedHashSet<>();

		for (Map.Entry<String, ModuleSnapshot> entry : this.modules.entrySet()) {
			Module module = moduleLookup.get(entry.getKey());
			if (module == null) {
				// Names from LEGACY_REMOVED_MODULES are skipped without a warning. Any other
				// unknown name is logged and skipped, never treated as an error.
				if (!isLegacyRemovedModule(entry.getKey())) {
					LOGGER.warn("Unknown module '{}' in configuration, skipping", entry.getKey());
				}
				continue;
			}
			ModuleSnapshot snapshot = entry.getValue();
			// The module is recorded before its snapshot is applied so that applyLegacyBindings
			// ignores its top-level entries. A module with per-module binds never also gets legacy
			// ones.
			if (!snapshot.settingBinds().isEmpty()) {
				modulesWithSettingBinds.add(entry.getKey());
			}
			try {
				snapshot.apply(module, bindingManager);
			} catch (ConfigException ex) {
				LOGGER.error("Failed to apply module '{}' configuration: {}", module.getName(), ex.getMessage());
				throw ex;
			}
		}

		// This must run after the module loop, because it relies on modulesWithSettingBinds being
		// complete.
		applyLegacyBindings(bindingManager, moduleLookup, modulesWithSettingBinds);
		// Layouts are restored last and do not depend on module state.
		applyDraggablePositions();
	}

	/**
	 * Registers the top-level binding entries for modules that had no per-module binds. An unknown
	 * module or setting is skipped with a warning. A malformed definition, or a target the
	 * BindingManager refuses, aborts with ConfigException.
	 */
	private void applyLegacyBindings(BindingManager bindingManager, Map<String, Module> moduleLookup, Set<String> modulesWithSettingBinds) throws ConfigException {
		for (BindingManager.BindingConfigEntry entry : this.settingBindings) {
			if (modulesWithSettingBinds.contains(entry.moduleName())) {
				continue;
			}

			Module module = moduleLookup.get(entry.moduleName());
			if (module == null) {
				if (!isLegacyRemovedModule(entry.moduleName())) {
					LOGGER.warn("Legacy binding references unknown module '{}', skipping", entry.moduleName());
				}
				continue;
			}

			// The alias is resolved before the lookup, unlike resolveModuleSetting, which tries
			// the requested name first. The resolved name is also the one stored in the new
			// binding.
			String settingName = SettingNameAliases.resolve(entry.moduleName(), entry.settingName());
			Setting<?> setting;
			try {
				setting = module.getSetting(settingName);
			} catch (IllegalArgumentException ex) {
				LOGGER.warn("Legacy binding references unknown setting '{}::{}', skipping", entry.moduleName(), entry.settingName());
				continue;
			}

			SettingBindSnapshot snapshot;
			try {
				snapshot = new SettingBindSnapshot(settingName, entry.settingType(), entry.mode(), entry.keyCode(), entry.targetValue());
			} catch (IllegalArgumentException ex) {
				LOGGER.error("Legacy binding definition for '{}::{}' is invalid: {}", entry.moduleName(), entry.settingName(), ex.getMessage());
				throw new ConfigException("Legacy binding definition is invalid", ex);
			}

			SettingBinding binding;
			try {
				// The one-argument toBinding uses the snapshot's own name, which here is the
				// aliased settingName.
				binding = snapshot.toBinding(entry.moduleName());
			} catch (ConfigException ex) {
				LOGGER.error("Legacy binding definition for '{}::{}' failed to deserialize: {}", entry.moduleName(), entry.settingName(), ex.getMessage());
				throw ex;
			}

			// A false result means the BindingManager refused this setting as a target. Unlike an
			// unknown setting, this aborts the load.
			if (!bindingManager.registerSettingBindingFromSnapshot(binding, setting)) {
				String message = "Invalid legacy binding target for '" + entry.moduleName() + "::" + settingName + "'";
				LOGGER.error(message);
				throw new ConfigException(message);
			}
		}
	}

	/**
	 * Lower-cases with Locale.ROOT so the match does not change with the default locale. A null
	 * name is never treated as removed.
	 */
	private static boolean isLegacyRemovedModule(String moduleName) {
		if (moduleName == null) {
			return false;
		}
		return LEGACY_REMOVED_MODULES.contains(moduleName.toLowerCase(Locale.ROOT));
	}

	/**
	 * Tries the requested name first and falls back to SettingNameAliases only when that lookup
	 * throws. If resolve returns the same name, the original IllegalArgumentException is rethrown.
	 * If it returns a different name that also fails, the second lookup's exception propagates.
	 */
	private static Setting<?> resolveModuleSetting(Module module, String requestedName) {
		Objects.requireNonNull(module, "module");
		Objects.requireNonNull(requestedName, "requestedName");

		try {
			return module.getSetting(requestedName);
		} catch (IllegalArgumentException notFound) {
			String aliasedName = SettingNameAliases.resolve(module.getName(), requestedName);
			if (Objects.equals(aliasedName, requestedName)) {
				throw notFound;
			}
			return module.getSetting(aliasedName);
		}
	}

	/**
	 * Builds a fresh id-to-layout map and hands it to DraggableManager.loadPersistedLayouts in one
	 * call, even when the map is empty.
	 */
	private void applyDraggablePositions() {
		DraggableManager draggableManager = DraggableManager.getInstance();
		Map<String, DraggableManager.PersistedLayout> normalized = new LinkedHashMap<>();
		for (Map.Entry<String, DraggableSnapshot> entry : this.draggables.entrySet()) {
			String id = entry.getKey();
			if (id == null) {
				continue;
			}
			// Ids are trimmed, so " hud" and "hud" collapse to one key and the later entry in
			// iteration wins. Blank ids are dropped.
			String trimmed = id.trim();
			if (trimmed.isEmpty()) {
				continue;
			}
			try {
				// An IllegalArgumentException while building the layout is logged, and only that
				// one layout is lost.
				normalized.put(trimmed, entry.getValue().toPersistedLayout());
			} catch (IllegalArgumentException ex) {
				LOGGER.warn("Skipping invalid draggable '{}' during apply: {}", trimmed, ex.getMessage());
			}
		}
		draggableManager.loadPersistedLayouts(normalized);
	}

	/**
	 * Stored layout of one draggable: a position normalized to 0..1 on each axis, and a scale
	 * factor.
	 */
	@Environment(EnvType.CLIENT)
	private record DraggableSnapshot(float normalizedX, float normalizedY, float scale) {

		DraggableSnapshot(float normalizedX, float normalizedY, float scale) {
			// Non-finite values are rejected before clamping because clamp01 and clamp return NaN
			// unchanged; both comparisons are false for NaN.
			if (!Float.isFinite(normalizedX) || !Float.isFinite(normalizedY) || !Float.isFinite(scale)) {
				throw new IllegalArgumentException("Draggable values must be finite");
			}
			// Finite values are clamped, not rejected. For example, x = 1.3 becomes 1.0, x = -0.2
			// becomes 0.0, scale 2.0 becomes 1.75 and scale 0.5 becomes 0.65.
			this.normalizedX = clamp01(normalizedX);
			this.normalizedY = clamp01(normalizedY);
			this.scale = clamp(scale, 0.65F, 1.75F);
		}

		JsonObject toJson() {
			JsonObject object = new JsonObject();
			object.addProperty("x", this.normalizedX);
			object.addProperty("y", this.normalizedY);
			object.addProperty("scale", this.scale);
			return object;
		}

		DraggableManager.PersistedLayout toPersistedLayout() {
			return new DraggableManager.PersistedLayout(
				new DraggableManager.NormalizedPosition(this.normalizedX, this.normalizedY),
				this.scale
			);
		}

		/**
		 * x and y must be JSON primitives. scale is optional and stays 1.0 when it is absent or
		 * not a primitive.
		 */
		static DraggableSnapshot fromJson(String id, JsonObject object) throws ConfigException {
			if (object == null) {
				throw new ConfigException("Config corrupted: missing draggable definition for '" + id + "'");
			}
			JsonElement xElement = object.get("x");
			JsonElement yElement = object.get("y");
			JsonElement scaleElement = object.get("scale");
			if (xElement == null || !xElement.isJsonPrimitive()) {
				throw new ConfigException("Config corrupted: draggable '" + id + "' is missing a numeric x coordinate");
			}
			if (yElement == null || !yElement.isJsonPrimitive()) {
				throw new ConfigException("Config corrupted: draggable '" + id + "' is missing a numeric y coordinate");
			}
			float x;
			float y;
			float scale = 1.0F;
			// getAsFloat on a non-numeric primitive throws NumberFormatException, reported here as
			// corrupt. The string "NaN" does parse, but it then fails the constructor's finite
			// check and also ends as a ConfigException.
			try {
				x = xElement.getAsFloat();
				y = yElement.getAsFloat();
				if (scaleElement != null && scaleElement.isJsonPrimitive()) {
					scale = scaleElement.getAsFloat();
				}
			} catch (RuntimeException ex) {
				throw new ConfigException("Config corrupted: draggable '" + id + "' has non-numeric values", ex);
			}
			try {
				return new DraggableSnapshot(x, y, scale);
			} catch (IllegalArgumentException ex) {
				throw new ConfigException("Config corrupted: draggable '" + id + "' has invalid values", ex);
			}
		}

		/**
		 * Unlike fromJson, this surfaces failures as IllegalArgumentException, which
		 * captureDraggables catches.
		 */
		static DraggableSnapshot fromPersistedLayout(DraggableManager.PersistedLayout layout) {
			Objects.requireNonNull(layout, "layout");
			return new DraggableSnapshot(layout.position().x(), layout.position().y(), layout.scale());
		}

		private static float clamp01(float value) {
			if (value < 0.0F) {
				return 0.0F;
			}
			if (value > 1.0F) {
				return 1.0F;
			}
			return value;
		}

		private static float clamp(float value, float min, float max) {
			if (value < min) {
				return min;
			}
			if (value > max) {
				return max;
			}
			return value;
		}
	}

	/**
	 * Saved state of one module: its enabled flag, the key code and mode of its key binding,
	 * setting values by setting name, and binds that tie keys to setting values.
	 */
	@Environment(EnvType.CLIENT)
	private record ModuleSnapshot(boolean enabled, int keyCode, BindingMode mode, Map<String, SettingSnapshot> settings, List<SettingBindSnapshot> settingBinds) {

		/**
		 * A null mode falls back to TOGGLE and null binds to an empty list. settings must be
		 * non-null, and unlike settingBinds it is kept as passed, not copied.
		 */
		ModuleSnapshot {
			Objects.requireNonNull(settings, "settings");
			mode = mode == null ? BindingMode.TOGGLE : mode;
			settingBinds = settingBinds == null ? List.of() : List.copyOf(settingBinds);
		}

		/**
		 * settingBinds is always written, as an empty array when there are none.
		 */
		JsonObject toJson() {
			JsonObject object = new JsonObject();
			object.addProperty("enabled", this.enabled);
			object.addProperty("key", this.keyCode);
			object.addProperty("mode", this.mode.name());

			JsonObject settingsObject = new JsonObject();
			for (Map.Entry<String, SettingSnapshot> entry : this.settings.entrySet()) {
				settingsObject.add(entry.getKey(), entry.getValue().toJson());
			}
			object.add("settings", settingsObject);
			JsonArray bindsArray = new JsonArray();
			for (SettingBindSnapshot snapshot : this.settingBinds) {
				bindsArray.add(snapshot.toJson());
			}
			object.add("settingBinds", bindsArray);
			return object;
		}

		/**
		 * enabled and key are required. mode, settings and settingBinds are optional.
		 */
		static ModuleSnapshot fromJson(String moduleName, JsonObject object) throws ConfigException {
			JsonElement enabledElement = object.get("enabled");
			JsonElement keyElement = object.get("key");
			JsonElement modeElement = object.get("mode");
			JsonElement settingsElement = object.get("settings");
			JsonElement bindsElement = object.get("settingBinds");

			if (enabledElement == null || !enabledElement.isJsonPrimitive()) {
				throw new ConfigException("Config corrupted: missing module state");
			}
			if (keyElement == null || !keyElement.isJsonPrimitive()) {
				throw new ConfigException("Config corrupted: missing module binding");
			}

			boolean enabled = enabledElement.getAsBoolean();
			int keyCode;
			try {
				// A key stored as the string "12" still parses to 12. Text that is not an integer
				// throws NumberFormatException, which becomes a ConfigException.
				keyCode = keyElement.getAsInt();
			} catch (NumberFormatException ex) {
				throw new ConfigException("Config corrupted: missing module binding", ex);
			}
			// An unknown mode name only warns and keeps TOGGLE. valueOf is case-sensitive, so a
			// lower-case "toggle" also falls back this way.
			BindingMode mode = BindingMode.TOGGLE;
			if (modeElement != null && modeElement.isJsonPrimitive()) {
				try {
					mode = BindingMode.valueOf(modeElement.getAsString());
				} catch (IllegalArgumentException ex) {
					LOGGER.warn("Unknown binding mode '{}' for module '{}', defaulting to TOGGLE", modeElement.getAsString(), moduleName);
				}
			}
			Map<String, SettingSnapshot> snapshots = new LinkedHashMap<>();

			if (settingsElement != null && settingsElement.isJsonObject()) {
				JsonObject settingsObject = settingsElement.getAsJsonObject();
				for (Map.Entry<String, JsonElement> entry : settingsObject.entrySet()) {
					// A setting that is not an object is skipped. Errors from
					// SettingSnapshot.fromJson, such as an unknown type, abort the load.
					if (!entry.getValue().isJsonObject()) {
						LOGGER.warn("Skipping malformed setting '{}' for module '{}'", entry.getKey(), moduleName);
						continue;
					}
					snapshots.put(entry.getKey(), SettingSnapshot.fromJson(entry.getValue().getAsJsonObject()));
				}
			}

			List<SettingBindSnapshot> bindSnapshots = new ArrayList<>();
			// settingBinds is stricter than settings. Absent or JSON null means no binds, but a
			// non-array section or any non-object entry aborts with ConfigException.
			if (bindsElement != null && !bindsElement.isJsonNull()) {
				if (!bindsElement.isJsonArray()) {
					LOGGER.error("Module '{}' has non-array settingBinds section", moduleName);
					throw new ConfigException("Config corrupted: settingBinds for module '" + moduleName + "' must be an array");
				}
				for (JsonElement element : bindsElement.getAsJsonArray()) {
					if (!element.isJsonObject()) {
						LOGGER.error("Module '{}' contains malformed setting bind entry", moduleName);
						throw new ConfigException("Config corrupted: malformed setting bind entry for module '" + moduleName + "'");
					}
					bindSnapshots.add(SettingBindSnapshot.fromJson(moduleName, element.getAsJsonObject()));
				}
			}

			return new ModuleSnapshot(enabled, keyCode, mode, snapshots, bindSnapshots);
		}

		/**
		 * Captures every setting under its current name and takes this module's binds from the
		 * shared export. The binds are sorted by setting name case-insensitively, and List.copyOf
		 * in the constructor keeps that order.
		 */
		static ModuleSnapshot capture(Module module, BindingManager.BindingExport export) {
			Map<String, SettingSnapshot> snapshots = new LinkedHashMap<>();

			for (Setting<?> setting : module.getSettings()) {
				snapshots.put(setting.getName(), SettingSnapshot.capture(setting));
			}

			List<SettingBindSnapshot> binds = new ArrayList<>();
			for (BindingManager.ResolvedBinding binding : export.getModuleBindings(module.getName())) {
				binds.add(SettingBindSnapshot.capture(binding.binding()));
			}
			binds.sort(Comparator.comparing(SettingBindSnapshot::name, String.CASE_INSENSITIVE_ORDER));

			return new ModuleSnapshot(module.isEnabled(), module.getKeyBinding().getKeyCode(), module.getKeyBinding().getMode(), snapshots, binds);
		}

		/**
		 * Works in a fixed order: key binding, then settings reset and overwritten, then binds
		 * replaced. The enabled state is set last, so the module is switched on or off only after
		 * its settings and binds are in place.
		 */
		void apply(Module module, BindingManager bindingManager) throws ConfigException {
			module.getKeyBinding().setMode(this.mode);
			module.getKeyBinding().setKeyCode(this.keyCode);

			// Settings are reset first, so any setting absent from the snapshot ends at its
			// default instead of keeping its current value.
			for (Setting<?> setting : module.getSettings()) {
				setting.reset();
			}

			for (Map.Entry<String, SettingSnapshot> entry : this.settings.entrySet()) {
				Setting<?> setting;
				try {
					// A missing setting is skipped with a warning, so a config that names settings
					// this module no longer has still loads.
					setting = resolveModuleSetting(module, entry.getKey());
				} catch (IllegalArgumentException ex) {
					LOGGER.warn("Setting '{}' not found in module '{}', skipping", entry.getKey(), module.getName());
					continue;
				}
				entry.getValue().apply(setting, module.getName());
			}

			// Clears this module's existing binds so the snapshot's list replaces them rather than
			// adding to them.
			bindingManager.clearModuleBinds(module.getName());
			for (SettingBindSnapshot snapshot : this.settingBinds) {
				Setting<?> targetSetting;
				SettingBinding binding;
				try {
					targetSetting = resolveModuleSetting(module, snapshot.name());
					// The binding takes the resolved setting's own name, so a bind saved under an
					// alias is registered under the current name.
					binding = snapshot.toBinding(module.getName(), targetSetting.getName());
				} catch (ConfigException ex) {
					LOGGER.error("Failed to deserialize binding for '{}::{}': {}", module.getName(), snapshot.name(), ex.getMessage());
					throw ex;
				} catch (IllegalArgumentException ex) {
					String message = "Binding references unknown setting '" + module.getName() + "::" + snapshot.name() + "'";
					LOGGER.error(message);
					throw new ConfigException(message, ex);
				}
				// A false result means the BindingManager would not accept this target, and that
				// rejects the whole config.
				if (!bindingManager.registerSettingBindingFromSnapshot(binding, targetSetting)) {
					String message = "Invalid binding target for '" + module.getName() + "::" + snapshot.name() + "'";
					LOGGER.error(message);
					throw new ConfigException(message);
				}
			}

			module.setEnabled(this.enabled);
		}
	}

	/**
	 * One key bound to a setting: the setting's name and type, the key's mode and code, and the
	 * target value kept as raw JSON.
	 */
	@Environment(EnvType.CLIENT)
	private record SettingBindSnapshot(String name, SettingType type, BindingMode mode, int keyCode, JsonElement value) {

		/**
		 * A blank name throws IllegalArgumentException, which callers turn into ConfigException.
		 * The value is deep-copied so edits to the source JSON tree do not change the snapshot.
		 */
		SettingBindSnapshot {
			if (name == null || name.isBlank()) {
				throw new IllegalArgumentException("Binding name cannot be empty");
			}
			Objects.requireNonNull(type, "type");
			mode = mode == null ? BindingMode.TOGGLE : mode;
			value = value == null ? JsonNull.INSTANCE : value.deepCopy();
		}

		JsonObject toJson() {
			JsonObject object = new JsonObject();
			object.addProperty("name", this.name);
			object.addProperty("type", this.type.name());
			object.addProperty("mode", this.mode.name());
			object.addProperty("key", this.keyCode);
			// Copied again on write so the caller can change the returned tree without touching
			// this snapshot.
			object.add("value", this.value.deepCopy());
			return object;
		}

		/**
		 * name and type are required. mode, key and value are optional and fall back to TOGGLE,
		 * GLFW_KEY_UNKNOWN and JSON null, with at most a warning.
		 */
		static SettingBindSnapshot fromJson(String moduleName, JsonObject object) throws ConfigException {
			if (object == null) {
				throw new ConfigException("Config corrupted: missing setting bind definition for module '" + moduleName + "'");
			}

			JsonElement nameElement = object.get("name");
			if (nameElement == null || !nameElement.isJsonPrimitive()) {
				LOGGER.error("Setting bind for module '{}' is missing a valid name", moduleName);
				throw new ConfigException("Config corrupted: missing setting bind name for module '" + moduleName + "'");
			}
			String name = nameElement.getAsString();

			JsonElement typeElement = object.get("type");
			if (typeElement == null || !typeElement.isJsonPrimitive()) {
				LOGGER.error("Setting bind '{}::{}' is missing a valid type", moduleName, name);
				throw new ConfigException("Config corrupted: missing setting bind type for module '" + moduleName + "'");
			}

			SettingType type;
			try {
				type = SettingType.valueOf(typeElement.getAsString());
			} catch (IllegalArgumentException ex) {
				LOGGER.error("Setting bind '{}::{}' has unknown type '{}'", moduleName, name, typeElement.getAsString());
				throw new ConfigException("Unknown setting type '" + typeElement.getAsString() + "' for module '" + moduleName + "'", ex);
			}

			BindingMode mode = BindingMode.TOGGLE;
			JsonElement modeElement = object.get("mode");
			if (modeElement != null && modeElement.isJsonPrimitive()) {
				try {
					mode = BindingMode.valueOf(modeElement.getAsString());
				} catch (IllegalArgumentException ex) {
					LOGGER.warn("Setting bind '{}::{}' has unknown mode '{}', defaulting to TOGGLE", moduleName, name, modeElement.getAsString());
				}
			} else if (modeElement != null && !modeElement.isJsonNull()) {
				LOGGER.warn("Setting bind '{}::{}' has non-primitive mode value, defaulting to TOGGLE", moduleName, name);
			}

			// GLFW_KEY_UNKNOWN stays the key when the field is missing, JSON null, not a
			// primitive, or not an integer.
			int keyCode = GLFW.GLFW_KEY_UNKNOWN;
			JsonElement keyElement = object.get("key");
			if (keyElement != null && keyElement.isJsonPrimitive()) {
				try {
					keyCode = keyElement.getAsInt();
				} catch (RuntimeException ex) {
					LOGGER.warn("Setting bind '{}::{}' has invalid key value '{}', defaulting to GLFW_KEY_UNKNOWN", moduleName, name, keyElement.getAsString());
				}
			} else if (keyElement != null && !keyElement.isJsonNull()) {
				LOGGER.warn("Setting bind '{}::{}' has non-primitive key value, defaulting to GLFW_KEY_UNKNOWN", moduleName, name);
			}
			JsonElement valueElement = object.get("value");
			JsonElement serialized = valueElement == null ? JsonNull.INSTANCE : valueElement.deepCopy();

			try {
				return new SettingBindSnapshot(name, type, mode, keyCode, serialized);
			} catch (IllegalArgumentException ex) {
				LOGGER.error("Setting bind '{}::{}' is invalid: {}", moduleName, name, ex.getMessage());
				throw new ConfigException("Invalid setting bind for module '" + moduleName + "'", ex);
			}
		}

		/**
		 * If the binding reports a blank setting name, the constructor throws
		 * IllegalArgumentException here.
		 */
		static SettingBindSnapshot capture(SettingBinding binding) {
			return new SettingBindSnapshot(binding.getSettingName(), binding.getSettingType(), binding.getMode(), binding.getKeyCode(), binding.getSerializedValue());
		}

		SettingBinding toBinding(String moduleName) throws ConfigException {
			return toBinding(moduleName, this.name);
		}

		/**
		 * Both names must be non-blank. Anything the SettingBinding constructor throws is wrapped
		 * in ConfigException, so callers handle a single exception type.
		 */
		SettingBinding toBinding(String moduleName, String settingName) throws ConfigException {
			if (moduleName == null || moduleName.isBlank()) {
				throw new ConfigException("Module name missing for setting binding");
			}
			if (settingName == null || settingName.isBlank()) {
				throw new ConfigException("Setting name missing for setting binding");
			}
			try {
				return new SettingBinding(moduleName, settingName, this.type, this.mode, this.keyCode, this.value);
			} catch (RuntimeException ex) {
				throw new ConfigException("Failed to create binding for '" + moduleName + "::" + settingName + "'", ex);
			}
		}
	}

	/**
	 * Saved value of one setting: its type, and the value as JSON whose shape follows the type
	 * (boolean, number, string, string array, or the color form).
	 */
	@Environment(EnvType.CLIENT)
	private record SettingSnapshot(SettingType type, JsonElement value) {

		SettingSnapshot {
			Objects.requireNonNull(type, "type");
			value = value == null ? JsonNull.INSTANCE : value.deepCopy();
		}

		JsonObject toJson() {
			JsonObject object = new JsonObject();
			object.addProperty("type", this.type.name());
			object.add("value", this.value);
			return object;
		}

		/**
		 * type is required and must name a SettingType constant. A missing value is stored as JSON
		 * null and left for apply to judge.
		 */
		static SettingSnapshot fromJson(JsonObject object) throws ConfigException {
			JsonElement typeElement = object.get("type");
			if (typeElement == null || !typeElement.isJsonPrimitive()) {
				throw new ConfigException("Config corrupted: missing setting type");
			}

			SettingType type;
			try {
				type = SettingType.valueOf(typeElement.getAsString());
			} catch (IllegalArgumentException ex) {
				throw new ConfigException("Unknown setting type: " + typeElement.getAsString(), ex);
			}

			JsonElement valueElement = object.get("value");
			return new SettingSnapshot(type, valueElement == null ? JsonNull.INSTANCE : valueElement);
		}

		static SettingSnapshot capture(Setting<?> setting) {
			SettingType type = setting.getType();
			Object value = setting.getValue();
			return new SettingSnapshot(type, serializeValue(type, value));
		}

		/**
		 * Dispatches on the type stored in the config, not on the live setting's type. A
		 * RuntimeException from a mismatch, such as a value of the wrong shape or an unparsable
		 * number, is logged. That setting then stays as it was, which after the reset in
		 * ModuleSnapshot.apply is its default.
		 */
		void apply(Setting<?> setting, String moduleName) {
			try {
				switch (this.type) {
					case SWITCH -> applyBoolean(setting);
					case SLIDER -> applyDouble(setting);
					case COMBO, INPUT -> applyString(setting);
					case SELECTABLE -> applySelectable(setting);
					case COLOR -> applyColor(setting);
					default -> LOGGER.warn("Unsupported setting type '{}' for '{}'", this.type, setting.getName());
				}
			} catch (RuntimeException ex) {
				LOGGER.warn("Failed to apply setting '{}' for module '{}': {}", setting.getName(), moduleName, ex.getMessage());
			}
		}

		@SuppressWarnings("unchecked")
		private void applyBoolean(Setting<?> setting) {
			if (!this.value.isJsonPrimitive()) {
				throw new IllegalArgumentException("Value is not a primitive");
			}
			boolean boolValue = this.value.getAsBoolean();
			Setting<Boolean> booleanSetting = (Setting<Boolean>) setting;
			booleanSetting.setValue(boolValue);
		}

		@SuppressWarnings("unchecked")
		private void applyDouble(Setting<?> setting) {
			if (!this.value.isJsonPrimitive()) {
				throw new IllegalArgumentException("Value is not a number");
			}
			// A string primitive such as "2.5" parses to 2.5. A non-numeric string throws
			// NumberFormatException, which apply catches.
			double number = this.value.getAsDouble();
			Setting<Double> doubleSetting = (Setting<Double>) setting;
			doubleSetting.setValue(number);
		}

		@SuppressWarnings("unchecked")
		private void applyString(Setting<?> setting) {
			if (!this.value.isJsonPrimitive() && !this.value.isJsonNull()) {
				throw new IllegalArgumentException("Value is not a string");
			}
			// JSON null is applied as the empty string. Any other primitive, including a number or
			// boolean, is applied as its string form.
			String stringValue = this.value.isJsonNull() ? "" : this.value.getAsString();
			Setting<String> stringSetting = (Setting<String>) setting;
			stringSetting.setValue(stringValue);
		}

		/**
		 * Selections go into a LinkedHashSet, so ["a","b","a"] becomes {a, b} in first-seen order.
		 * Nested arrays or objects inside the array are ignored.
		 */
		private void applySelectable(Setting<?> setting) {
			if (!(setting instanceof SelectableSetting selectableSetting)) {
				throw new IllegalStateException("Setting is not selectable");
			}
			if (this.value == null || !this.value.isJsonArray()) {
				throw new IllegalArgumentException("Value must be an array");
			}
			JsonArray array = this.value.getAsJsonArray();
			Set<String> selections = new LinkedHashSet<>();
			for (JsonElement element : array) {
				if (!element.isJsonPrimitive()) {
					continue;
				}
				selections.add(element.getAsString());
			}
			selectableSetting.setValue(selections);
		}

		/**
		 * Produces the JSON shapes the apply methods read back. SWITCH is true only for
		 * Boolean.TRUE, so null gives false. A non-number SLIDER becomes 0.0, and a null COMBO or
		 * INPUT becomes "". SELECTABLE drops null elements and writes an empty array for anything
		 * that is not a Collection.
		 */
		private static JsonElement serializeValue(SettingType type, Object value) {
			return switch (type) {
				case SWITCH -> new JsonPrimitive(Boolean.TRUE.equals(value));
				case SLIDER -> new JsonPrimitive(value instanceof Number number ? number.doubleValue() : 0.0);
				case COMBO, INPUT -> new JsonPrimitive(value == null ? "" : value.toString());
				case SELECTABLE -> {
					JsonArray array = new JsonArray();
					if (value instanceof Collection<?> collection) {
						for (Object element : collection) {
							if (element == null) {
								continue;
							}
							array.add(element.toString());
						}
					}
					yield array;
				}
				// A ColorValue is used as-is and a Number is read as packed ARGB. Anything else is
				// passed to ColorSetting.serialize as null.
				case COLOR -> ColorSetting.serialize(value instanceof ColorSetting.ColorValue color
					? color
					: value instanceof Number number
						? ColorSetting.ColorValue.fromArgb(number.intValue())
						: null);
			};
		}

		/**
		 * Passes the setting's default value to ColorSetting.deserialize as its fallback argument.
		 */
		private void applyColor(Setting<?> setting) {
			if (!(setting instanceof ColorSetting colorSetting)) {
				throw new IllegalStateException("Setting is not a ColorSetting");
			}
			ColorSetting.ColorValue fallback = colorSetting.getDefaultValue();
			ColorSetting.ColorValue color = ColorSetting.deserialize(this.value, fallback);
			colorSetting.setValue(color);
		}
	}
}
