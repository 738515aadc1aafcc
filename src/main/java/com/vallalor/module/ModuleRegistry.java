/*
 * Keeps every known Module in three static indexes: by name, by concrete class, and per category
 * in registration order. register and unregister update all three together under the class lock.
 * Change events are built inside the lock but delivered to listeners after it is released. The
 * read methods return unmodifiable views of the live collections rather than copies.
 */
package com.vallalor.module;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Environment(EnvType.CLIENT)
public final class ModuleRegistry {
    private static final Logger LOGGER = LogManager.getLogger("BaltikaModules");
    /**
     * The static block fills this with an empty list for every category, so get never returns null
     * for a valid category.
     */
    private static final Map<ModuleCategory, List<Module>> MODULES_BY_CATEGORY = new EnumMap<>(ModuleCategory.class);
    private static final Map<String, Module> MODULES_BY_NAME = new HashMap<>();
    /**
     * Keyed by exact runtime class, so looking up a superclass or an interface finds nothing.
     */
    private static final Map<Class<? extends Module>, Module> MODULES_BY_TYPE = new HashMap<>();
    /**
     * Copy-on-write lets notifyListeners iterate a snapshot without locking; listeners added or
     * removed during a notification affect only later events.
     */
    private static final CopyOnWriteArrayList<Listener> LISTENERS = new CopyOnWriteArrayList<>();
    private static boolean bootstrapped = false;

    static {
        for (ModuleCategory category : ModuleCategory.values()) {
            MODULES_BY_CATEGORY.put(category, new ArrayList<>());
        }
    }

    private ModuleRegistry() {
    }

    public static void register(Module module) {
        Objects.requireNonNull(module, "module");
        ModuleRegistryChange change;
        synchronized (ModuleRegistry.class) {
            // The name is reserved first, so a duplicate name throws before the type or category
            // indexes are touched.
            Module existing = MODULES_BY_NAME.putIfAbsent(module.getName(), module);
            if (existing != null) {
                throw new IllegalStateException("Module with name '" + module.getName() + "' already registered");
            }

            // Only one instance per concrete class is allowed; a refused module leaves the name
            // index again.
            Module previousInstance = MODULES_BY_TYPE.putIfAbsent(module.getClass(), module);
            if (previousInstance != null && previousInstance != module) {
                MODULES_BY_NAME.remove(module.getName());
                throw new IllegalStateException("Module type '" + module.getClass().getName() + "' already registered");
            }

            MODULES_BY_CATEGORY.get(module.getCategory()).add(module);
            change = new ModuleRegistryChange(module, module.getCategory(), ChangeType.REGISTERED);
        }
        // Runs outside the synchronized block, so listener code never executes while the registry
        // monitor is held.
        notifyListeners(change);
    }

    public static void unregister(Module module) {
        Objects.requireNonNull(module, "module");
        ModuleRegistryChange change = null;

        synchronized (ModuleRegistry.class) {
            // The lookup is by name and the stored instance is what gets removed, so passing a
            // different object with the same name unregisters the one that was registered.
            Module removed = MODULES_BY_NAME.remove(module.getName());
            if (removed != null) {
                MODULES_BY_CATEGORY.get(removed.getCategory()).remove(removed);
                Module registered = MODULES_BY_TYPE.get(removed.getClass());
                // The type entry is dropped only when it maps to this exact instance.
                if (registered == removed) {
                    MODULES_BY_TYPE.remove(removed.getClass());
                }
                change = new ModuleRegistryChange(removed, removed.getCategory(), ChangeType.UNREGISTERED);
            }
        }

        if (change != null) {
            notifyListeners(change);
        }
    }

    /**
     * bootstrapped is set only after bootstrap returns, so if bootstrap throws, the flag stays
     * false and the next call invokes it again.
     */
    public static synchronized void initialize() {
        if (bootstrapped) {
            return;
        }
        ModulesBootstrap.bootstrap();
        bootstrapped = true;
    }

    public static synchronized Collection<Module> getAll() {
        // The view reflects later changes; the lock covers only creating the view, not iterating
        // it.
        return Collections.unmodifiableCollection(MODULES_BY_NAME.values());
    }

    public static synchronized List<Module> getByCategory(ModuleCategory category) {
        Objects.requireNonNull(category, "category");
        return Collections.unmodifiableList(MODULES_BY_CATEGORY.get(category));
    }

    public static synchronized Module getByName(String name) {
        Objects.requireNonNull(name, "name");
        return MODULES_BY_NAME.get(name);
    }

    public static synchronized <T extends Module> T getByType(Class<T> moduleType) {
        Objects.requireNonNull(moduleType, "moduleType");
        Module module = MODULES_BY_TYPE.get(moduleType);
        if (module == null) {
            return null;
        }
        // The key class equals the stored instance's class, so this cast does not fail.
        return moduleType.cast(module);
    }

    public static void addListener(Listener listener) {
        Objects.requireNonNull(listener, "listener");
        LISTENERS.addIfAbsent(listener);
    }

    public static void removeListener(Listener listener) {
        // Null is ignored here, while addListener rejects it.
        if (listener == null) {
            return;
        }
        LISTENERS.remove(listener);
    }

    private static void notifyListeners(ModuleRegistryChange change) {
        for (Listener listener : LISTENERS) {
            // A RuntimeException from one listener is logged and the remaining listeners still
            // run; the registry change has already been committed either way.
            try {
                listener.onModuleRegistryChanged(change);
            } catch (RuntimeException exception) {
                LOGGER.error("Module registry listener threw an exception", exception);
            }
        }
    }

    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    public interface Listener {
        void onModuleRegistryChanged(ModuleRegistryChange change);
    }

    @Environment(EnvType.CLIENT)
    public enum ChangeType {
        REGISTERED,
        UNREGISTERED
    }

    @Environment(EnvType.CLIENT)
    public record ModuleRegistryChange(Module module, ModuleCategory category, ChangeType type) {
        public ModuleRegistryChange {
            Objects.requireNonNull(module, "module");
            Objects.requireNonNull(category, "category");
            Objects.requireNonNull(type, "type");
        }
    }
}
