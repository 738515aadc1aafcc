/*
 * Exercises the MacroManager singleton through saving, deleting, reloading, in-place replacement
 * and binding conflicts, plus MacroDefinition's own modifier matching. The same instance lives
 * across tests, so each test first deletes every stored macro. The static block runs before any
 * instance field initializer, so TestConfigDir.ensure() is called before the singleton is first
 * fetched.
 */
package com.vallalor.macro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallalor.TestConfigDir;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Macro storage and binding rules on the real singleton, without the game.
 */
class MacroManagerTest {
    static {
        TestConfigDir.ensure();
    }

    private final MacroManager manager = MacroManager.getInstance();

    @BeforeEach
    void clear() {
        // Clears macros left behind by earlier tests on the shared instance.
        manager.getMacros().forEach(macro -> manager.deleteMacro(macro.getId()));
    }

    private static MacroDefinition macro(String name, int key, boolean mouse, MacroModifier modifier) {
        // Each helper macro gets a fresh random id, is enabled, runs "/home <name>" and takes the
        // current time as its last argument.
        return new MacroDefinition(UUID.randomUUID(), name, true, "/home " + name, key, mouse, modifier, System.currentTimeMillis());
    }

    @Test
    void deletedMacroIsGoneAfterReload() {
        MacroDefinition home = macro("Home", GLFW.GLFW_KEY_H, false, MacroModifier.NONE);
        manager.saveMacro(home);
        manager.deleteMacro(home.getId());
        // The list must still be empty after load(), so a deletion has to survive a reload and not
        // just change the list in memory.
        manager.load();
        assertTrue(manager.getMacros().isEmpty());
    }

    @Test
    void sameKeyButtonAndModifierConflict() {
        MacroDefinition home = macro("Home", GLFW.GLFW_KEY_H, false, MacroModifier.NONE);
        manager.saveMacro(home);

        // A null id counts as a new macro, so it clashes with Home's plain H key.
        assertTrue(manager.hasConflict(null, GLFW.GLFW_KEY_H, false, MacroModifier.NONE));
        // Passing Home's own id leaves Home out of the check, which is what lets a macro be saved
        // again unchanged.
        assertFalse(manager.hasConflict(home.getId(), GLFW.GLFW_KEY_H, false, MacroModifier.NONE));
        // A different modifier, or the mouse flag set to true with the same code, makes a distinct
        // binding that does not clash.
        assertFalse(manager.hasConflict(null, GLFW.GLFW_KEY_H, false, MacroModifier.SHIFT));
        assertFalse(manager.hasConflict(null, GLFW.GLFW_KEY_H, true, MacroModifier.NONE));
        // saveMacro refuses a second macro on an already used binding by throwing
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> manager.saveMacro(macro("Other", GLFW.GLFW_KEY_H, false, MacroModifier.NONE)));
    }

    @Test
    void savingAnExistingMacroReplacesItInPlace() {
        MacroDefinition home = macro("Home", GLFW.GLFW_KEY_H, false, MacroModifier.NONE);
        MacroDefinition spawn = macro("Spawn", GLFW.GLFW_KEY_J, false, MacroModifier.NONE);
        manager.saveMacro(home);
        manager.saveMacro(spawn);
        // Reuses Home's id under the name "Base"; the expected order Base then Spawn shows the
        // replacement keeps Home's first position instead of being appended at the end.
        manager.saveMacro(new MacroDefinition(home.getId(), "Base", true, "/home base", GLFW.GLFW_KEY_H, false, MacroModifier.NONE, 1L));

        assertEquals(List.of("Base", "Spawn"), manager.getMacros().stream().map(MacroDefinition::getName).toList());
    }

    @Test
    void triggerNeedsTheExactModifiers() {
        MacroDefinition plain = macro("Plain", GLFW.GLFW_KEY_H, false, MacroModifier.NONE);
        MacroDefinition shifted = macro("Shifted", GLFW.GLFW_KEY_H, false, MacroModifier.SHIFT);

        // Caps Lock alone still triggers a NONE macro, so that bit is not counted as a modifier,
        // while Shift alone does block it.
        assertTrue(plain.isTriggeredBy(GLFW.GLFW_KEY_H, false, GLFW.GLFW_MOD_CAPS_LOCK));
        assertFalse(plain.isTriggeredBy(GLFW.GLFW_KEY_H, false, GLFW.GLFW_MOD_SHIFT));
        assertTrue(shifted.isTriggeredBy(GLFW.GLFW_KEY_H, false, GLFW.GLFW_MOD_SHIFT));
        // Shift plus Control does not match a SHIFT macro: an extra held modifier rejects the
        // trigger rather than being ignored.
        assertFalse(shifted.isTriggeredBy(GLFW.GLFW_KEY_H, false, GLFW.GLFW_MOD_SHIFT | GLFW.GLFW_MOD_CONTROL));
        // A mouse event with the same code as key H must not trigger a keyboard macro.
        assertFalse(plain.isTriggeredBy(GLFW.GLFW_KEY_H, true, 0));
    }
}
