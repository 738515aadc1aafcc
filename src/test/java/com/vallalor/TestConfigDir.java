package com.vallalor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * Points the loader stand-in's config folder (system property fabric.configDir) at a fresh temporary
 * folder unless the build already set one. Must run before ConfigManager is first loaded.
 */
public final class TestConfigDir {
    private TestConfigDir() {
    }

    public static void ensure() {
        // A folder already set by the build is kept.
        if (System.getProperty("fabric.configDir") != null) {
            return;
        }
        try {
            // Set once per JVM. Later calls see the property and return, so all tests share one
            // folder.
            System.setProperty("fabric.configDir", Files.createTempDirectory("baltika-config").toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
