/*
 * Fetches a module by its exact class. get first makes sure the registry bootstrap has run, then
 * returns the matching instance or null, and optional wraps that result.
 */
package com.vallalor.module;

import java.util.Objects;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class Modules {
    private Modules() {
    }

    public static <T extends Module> T get(Class<T> moduleType) {
        Objects.requireNonNull(moduleType, "moduleType");
        ModuleRegistry.initialize();
        return ModuleRegistry.getByType(moduleType);
    }

    public static <T extends Module> Optional<T> optional(Class<T> moduleType) {
        return Optional.ofNullable(get(moduleType));
    }
}
