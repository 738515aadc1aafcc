package com.vallalor.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallalor.TestConfigDir;
import com.vallalor.event.Events;
import com.vallalor.event.input.KeyInputEvent;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.Module;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.ModuleRegistry;
import com.vallalor.module.bind.BindingManager;
import com.vallalor.module.bind.BindingMode;
import com.vallalor.module.bind.SettingBinding;
import com.vallalor.module.setting.SliderSetting;
import com.vallalor.module.setting.SwitchSetting;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
import org.lwjgl.glfw.GLFW;

/**
 * Runs against the real ConfigManager singleton with one test module, without the game. The
 * manager initialises once per JVM, so the legacy database is laid down before that.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigManagerTest {
    static {
        TestConfigDir.ensure();
    }

    private static final TestModule MODULE = new TestModule();
    private static final ConfigManager MANAGER = ConfigManager.getInstance();
    private static final BindingManager BINDS = BindingManager.getInstance();

    static final class TestModule extends Module {
        final SwitchSetting flag = addSetting(new SwitchSetting("Flag", false));
        final SliderSetting amount = addSetting(new SliderSetting("Amount", 0.0, 10.0, 1.0, 1.0));

        TestModule() {
            super("Config Test", "test", "Module for config tests.", ModuleCategory.MISC, new KeyBinding());
        }
    }

    @BeforeAll
    static void initializeFromLegacyDatabase() throws IOException {
        Assumptions.assumeFalse(MANAGER.isInitialized(), "ConfigManager was initialised by another test");
        if (Files.exists(MANAGER.getConfigDirectory())) {
            try (Stream<Path> files = Files.walk(MANAGER.getConfigDirectory())) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        String data = "{\"modules\":{\"Config Test\":{\"enabled\":true,\"key\":71,\"mode\":\"HOLD\","
                + "\"settings\":{\"Amount\":{\"type\":\"SLIDER\",\"value\":3.0}}}}}";
        String database = "{\"configs\":[{\"name\":\"Legacy\",\"data\":\""
                + Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8))
                + "\",\"lastModified\":1}],\"activeConfig\":\"Legacy\"}";
        Files.writeString(MANAGER.getConfigDirectory().getParent().getParent().resolve("baltika_db"), database);
        MANAGER.initialize();
    }

    @Test
    @Order(1)
    void legacyDatabaseIsMigratedAndApplied() {
        assertEquals("Legacy", MANAGER.getActiveConfigName());
        assertTrue(Files.exists(MANAGER.getConfigDirectory().resolve("Legacy.json")));
        assertTrue(MODULE.isEnabled());
        assertEquals(71, MODULE.getKeyBinding().getKeyCode());
        assertEquals(BindingMode.HOLD, MODULE.getKeyBinding().getMode());
        assertEquals(3.0, MODULE.amount.getValue());
    }

    @Test
    @Order(2)
    void savedSettingsBindsAndStateComeBackFromDisk() throws Exception {
        MODULE.amount.setValue(7.0);
        MODULE.setEnabled(false);
        BINDS.updateModuleBinding(MODULE, GLFW.GLFW_KEY_J, BindingMode.TOGGLE);
        BINDS.putSettingBinding(MODULE, MODULE.flag, BindingMode.HOLD, GLFW.GLFW_KEY_K, true);
        MANAGER.saveActiveConfig();
        JsonObject saved = JsonParser.parseString(Files.readString(MANAGER.getConfigDirectory().resolve("Legacy.json"))).getAsJsonObject();

        MODULE.amount.setValue(2.0);
        MODULE.setEnabled(true);
        BINDS.updateModuleBinding(MODULE, -1, BindingMode.HOLD);
        BINDS.clearAllBindings();
        ClientConfig.fromJson(saved.getAsJsonObject("data")).apply(ModuleRegistry.getAll());

        assertEquals(7.0, MODULE.amount.getValue());
        assertFalse(MODULE.isEnabled());
        assertEquals(GLFW.GLFW_KEY_J, MODULE.getKeyBinding().getKeyCode());
        assertEquals(BindingMode.TOGGLE, MODULE.getKeyBinding().getMode());
        SettingBinding bind = BINDS.getSettingBinding("Config Test", "Flag");
        assertEquals(GLFW.GLFW_KEY_K, bind.getKeyCode());
        assertEquals(BindingMode.HOLD, bind.getMode());
    }

    @Test
    @Order(3)
    void boundKeysToggleOrHoldModulesAndSettings() {
        MODULE.setEnabled(false);
        MODULE.flag.setValue(false);
        BINDS.updateModuleBinding(MODULE, GLFW.GLFW_KEY_J, BindingMode.TOGGLE);
        key(GLFW.GLFW_KEY_J, GLFW.GLFW_PRESS);
        key(GLFW.GLFW_KEY_J, GLFW.GLFW_RELEASE);
        assertTrue(MODULE.isEnabled());
        key(GLFW.GLFW_KEY_J, GLFW.GLFW_PRESS);
        assertFalse(MODULE.isEnabled());

        BINDS.updateModuleBinding(MODULE, GLFW.GLFW_KEY_J, BindingMode.HOLD);
        key(GLFW.GLFW_KEY_J, GLFW.GLFW_PRESS);
        key(GLFW.GLFW_KEY_J, GLFW.GLFW_REPEAT);
        assertTrue(MODULE.isEnabled());
        key(GLFW.GLFW_KEY_J, GLFW.GLFW_RELEASE);
        assertFalse(MODULE.isEnabled());

        BINDS.putSettingBinding(MODULE, MODULE.flag, BindingMode.HOLD, GLFW.GLFW_KEY_K, true);
        key(GLFW.GLFW_KEY_K, GLFW.GLFW_PRESS);
        assertTrue(MODULE.flag.getValue());
        key(GLFW.GLFW_KEY_K, GLFW.GLFW_RELEASE);
        assertFalse(MODULE.flag.getValue());

        BINDS.putSettingBinding(MODULE, MODULE.flag, BindingMode.TOGGLE, GLFW.GLFW_KEY_K, true);
        key(GLFW.GLFW_KEY_K, GLFW.GLFW_PRESS);
        key(GLFW.GLFW_KEY_K, GLFW.GLFW_RELEASE);
        assertTrue(MODULE.flag.getValue());
        key(GLFW.GLFW_KEY_K, GLFW.GLFW_PRESS);
        assertFalse(MODULE.flag.getValue());
    }

    @Test
    @Order(4)
    void shareCodesOfEveryVersionImportWithTheSameValues() throws Exception {
        MODULE.amount.setValue(5.0);
        MANAGER.saveActiveConfig();
        String code = MANAGER.exportActiveConfig();
        assertTrue(code.startsWith("BLTK-2-"));
        MODULE.amount.setValue(9.0);
        assertEquals("Legacy (1)", MANAGER.importConfig(code));
        assertEquals(5.0, MODULE.amount.getValue());

        JsonObject full = new JsonObject();
        full.addProperty("name", "Old");
        full.add("data", ClientConfig.capture(ModuleRegistry.getAll()).toJson());
        byte[] json = full.toString().getBytes(StandardCharsets.UTF_8);
        MODULE.amount.setValue(9.0);
        assertEquals("Old", MANAGER.importConfig("BLTK-1-" + Base64.getUrlEncoder().withoutPadding().encodeToString(deflate(json))));
        assertEquals(5.0, MODULE.amount.getValue());
        MODULE.amount.setValue(9.0);
        assertEquals("Old (1)", MANAGER.importConfig(Base64.getEncoder().encodeToString(json)));
        assertEquals(5.0, MODULE.amount.getValue());
    }

    @Test
    @Order(5)
    void badShareCodesAreRejected() {
        assertThrows(ConfigException.class, () -> MANAGER.importConfig("BLTK-2-%%%"));
        assertThrows(ConfigException.class, () -> MANAGER.importConfig("not a share code"));
        assertThrows(ConfigException.class, () -> MANAGER.importConfig(" "));
    }

    private static void key(int key, int action) {
        Events.KEY_INPUT.publish(new KeyInputEvent(0L, key, 0, action, 0));
    }

    private static byte[] deflate(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
            out.write(data);
        }
        return bytes.toByteArray();
    }
}
