/*
 * Drives the real ConfigManager singleton with one static test module. A legacy database is
 * written before the single initialize call. Configs are then exported and imported as share codes
 * in each accepted format, and malformed codes are rejected. Both tests change the same singleton
 * and module, so @Order fixes their sequence.
 */
package com.vallalor.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallalor.TestConfigDir;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.Module;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.ModuleRegistry;
import com.vallalor.module.setting.SliderSetting;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Runs against the real ConfigManager singleton with one test module, without the game. The
 * manager initialises once per JVM, so the legacy database is laid down before that.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigManagerTest {
    static {
        // Static initialisers run in text order, so the test config directory is prepared before
        // MODULE and MANAGER below are created.
        TestConfigDir.ensure();
    }

    private static final TestModule MODULE = new TestModule();
    private static final ConfigManager MANAGER = ConfigManager.getInstance();

    static final class TestModule extends Module {
        /**
         * The module name "Config Test" and the setting name "Amount" are the keys that the legacy
         * data below addresses.
         */
        final SliderSetting amount = addSetting(new SliderSetting("Amount", 0.0, 10.0, 1.0, 1.0));

        TestModule() {
            super("Config Test", "test", "Module for config tests.", ModuleCategory.MISC, new KeyBinding());
        }
    }

    @BeforeAll
    static void initializeFromLegacyDatabase() throws IOException {
        // If another test got there first, the legacy database written below would never be read,
        // so the class is skipped instead of failing.
        Assumptions.assumeFalse(MANAGER.isInitialized(), "ConfigManager was initialised by another test");
        if (Files.exists(MANAGER.getConfigDirectory())) {
            try (Stream<Path> files = Files.walk(MANAGER.getConfigDirectory())) {
                // Reverse path order deletes children before their parent, so each directory is
                // already empty when it is removed.
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        String data = "{\"modules\":{\"Config Test\":{\"enabled\":true,\"key\":71,\"mode\":\"HOLD\","
                + "\"settings\":{\"Amount\":{\"type\":\"SLIDER\",\"value\":3.0}}}}}";
        String database = "{\"configs\":[{\"name\":\"Legacy\",\"data\":\""
                + Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8))
                + "\",\"lastModified\":1}],\"activeConfig\":\"Legacy\"}";
        // The database goes two levels above the config directory and is written before
        // initialize, so initialize finds it.
        Files.writeString(MANAGER.getConfigDirectory().getParent().getParent().resolve("baltika_db"), database);
        MANAGER.initialize();
    }

    @Test
    @Order(1)
    void shareCodesOfEveryVersionImportWithTheSameValues() throws Exception {
        // The saved 5.0 is then overwritten with 9.0 before each import, so reading 5.0 afterwards
        // shows that the code's settings were applied.
        MODULE.amount.setValue(5.0);
        MANAGER.saveActiveConfig();
        String code = MANAGER.exportActiveConfig();
        assertTrue(code.startsWith("BLTK-2-"));
        MODULE.amount.setValue(9.0);
        // The code carries the active config's name, "Legacy"; because that name already exists,
        // the import is stored as "Legacy (1)".
        assertEquals("Legacy (1)", MANAGER.importConfig(code));
        assertEquals(5.0, MODULE.amount.getValue());

        // A version-1 code is built by hand: the name and captured data as JSON, deflated, then
        // URL-safe Base64 without padding, behind "BLTK-1-".
        JsonObject full = new JsonObject();
        full.addProperty("name", "Old");
        full.add("data", ClientConfig.capture(ModuleRegistry.getAll()).toJson());
        byte[] json = full.toString().getBytes(StandardCharsets.UTF_8);
        MODULE.amount.setValue(9.0);
        assertEquals("Old", MANAGER.importConfig("BLTK-1-" + Base64.getUrlEncoder().withoutPadding().encodeToString(deflate(json))));
        assertEquals(5.0, MODULE.amount.getValue());
        MODULE.amount.setValue(9.0);
        // Plain standard Base64 of the same JSON, with no prefix, is also accepted; "Old" now
        // exists, so this import becomes "Old (1)".
        assertEquals("Old (1)", MANAGER.importConfig(Base64.getEncoder().encodeToString(json)));
        assertEquals(5.0, MODULE.amount.getValue());

        // A clash on a name of the full 32 characters cuts it, so the name still loads at the next start.
        MANAGER.createConfig("Sword and Bow PvP Config Numbers");
        // "Sword and Bow PvP Config Numbers" is 32 characters; 28 of them are kept, so adding "
        // (1)" brings the result back to 32.
        assertEquals("Sword and Bow PvP Config Num (1)", MANAGER.importConfig(MANAGER.exportActiveConfig()));
    }

    @Test
    @Order(2)
    void badShareCodesAreRejected() {
        // A known prefix followed by invalid Base64, text in no accepted format, and blank input
        // must each raise ConfigException.
        assertThrows(ConfigException.class, () -> MANAGER.importConfig("BLTK-2-%%%"));
        assertThrows(ConfigException.class, () -> MANAGER.importConfig("not a share code"));
        assertThrows(ConfigException.class, () -> MANAGER.importConfig(" "));
    }

    /**
     * Produces zlib-framed deflate data; the stream must be closed before toByteArray so that the
     * final block is written.
     */
    private static byte[] deflate(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
            out.write(data);
        }
        return bytes.toByteArray();
    }
}
