/*
 * Checks that KeyNameResolver turns every name BindingManager.formatKeyName produces back into its
 * GLFW code, accepts alias spellings in upper or lower case, and returns null for unknown or null
 * names.
 */
package com.vallalor.commands.bind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.vallalor.module.bind.BindingManager;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class KeyNameResolverTest {
    @Test
    void everyFormattedKeyNameResolvesBack() {
        BindingManager manager = BindingManager.getInstance();
        // The range covers every integer from GLFW_KEY_UNKNOWN up to GLFW_KEY_LAST, not only named
        // keys, and each one must round-trip.
        for (int key = GLFW.GLFW_KEY_UNKNOWN; key <= GLFW.GLFW_KEY_LAST; key++) {
            assertEquals(key, KeyNameResolver.resolve(manager.formatKeyName(key)), "key " + key);
        }
        assertEquals(GLFW.GLFW_KEY_LEFT_ALT, KeyNameResolver.resolve("LALT"));
        assertEquals(GLFW.GLFW_KEY_RIGHT_SHIFT, KeyNameResolver.resolve("rshift"));
        assertEquals(GLFW.GLFW_KEY_LEFT_CONTROL, KeyNameResolver.resolve("left_control"));
        assertNull(KeyNameResolver.resolve("no such key"));
        assertNull(KeyNameResolver.resolve(null));
    }
}
