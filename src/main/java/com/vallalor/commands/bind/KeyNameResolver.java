/*
 * Builds two maps once in the static block, one from names to GLFW codes and one from codes back
 * to names. name() fills both maps, so a code's written name is the last one registered for it.
 * alias() adds extra spellings to the name-to-code map only, so nameOf never returns an alias.
 * resolve normalizes the input, then falls back to parsing the "KEY_<code>" form that nameOf
 * writes for unnamed codes, so the two methods round-trip.
 */
package com.vallalor.commands.bind;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.glfw.GLFW;

/**
 * Key names and GLFW key codes. Each code has one short upper-case name ("LALT", "RSHIFT", "F5",
 * "KP1"); a code without one is written "KEY_<code>". Lookup ignores case, spaces and underscores
 * and also takes a few long forms ("LEFT_ALT", "CTRL", "ESC"). "NONE" is -1, the unbound key.
 */
@Environment(EnvType.CLIENT)
public final class KeyNameResolver {
    /**
     * Keys here are upper case with no underscores or spaces, matching the text that resolve
     * produces before lookup.
     */
    private static final Map<String, Integer> CODES = new HashMap<>();
    private static final Map<Integer, String> NAMES = new HashMap<>();

    static {
        // Relies on both maps already existing: static initializers run in text order, and the map
        // fields come first.
        name("NONE", GLFW.GLFW_KEY_UNKNOWN);
        // Letters, digits, keypad digits and F1 to F25 are consecutive GLFW codes, so each one is
        // the range's first code plus an offset, e.g. "C" is GLFW_KEY_A + 2.
        for (int i = 0; i < 26; i++) {
            name(String.valueOf((char) ('A' + i)), GLFW.GLFW_KEY_A + i);
        }
        for (int i = 0; i <= 9; i++) {
            name(String.valueOf(i), GLFW.GLFW_KEY_0 + i);
            name("KP" + i, GLFW.GLFW_KEY_KP_0 + i);
        }
        for (int i = 1; i <= 25; i++) {
            name("F" + i, GLFW.GLFW_KEY_F1 + i - 1);
        }
        name("SPACE", GLFW.GLFW_KEY_SPACE);
        name("APOSTROPHE", GLFW.GLFW_KEY_APOSTROPHE);
        name("COMMA", GLFW.GLFW_KEY_COMMA);
        name("MINUS", GLFW.GLFW_KEY_MINUS);
        name("PERIOD", GLFW.GLFW_KEY_PERIOD);
        name("SLASH", GLFW.GLFW_KEY_SLASH);
        name("SEMICOLON", GLFW.GLFW_KEY_SEMICOLON);
        name("EQUAL", GLFW.GLFW_KEY_EQUAL);
        name("LBRACKET", GLFW.GLFW_KEY_LEFT_BRACKET);
        name("BACKSLASH", GLFW.GLFW_KEY_BACKSLASH);
        name("RBRACKET", GLFW.GLFW_KEY_RIGHT_BRACKET);
        name("GRAVE", GLFW.GLFW_KEY_GRAVE_ACCENT);
        name("WORLD1", GLFW.GLFW_KEY_WORLD_1);
        name("WORLD2", GLFW.GLFW_KEY_WORLD_2);
        name("ESCAPE", GLFW.GLFW_KEY_ESCAPE);
        name("ENTER", GLFW.GLFW_KEY_ENTER);
        name("TAB", GLFW.GLFW_KEY_TAB);
        name("BACKSPACE", GLFW.GLFW_KEY_BACKSPACE);
        name("INSERT", GLFW.GLFW_KEY_INSERT);
        name("DELETE", GLFW.GLFW_KEY_DELETE);
        name("RIGHT", GLFW.GLFW_KEY_RIGHT);
        name("LEFT", GLFW.GLFW_KEY_LEFT);
        name("DOWN", GLFW.GLFW_KEY_DOWN);
        name("UP", GLFW.GLFW_KEY_UP);
        name("PAGEUP", GLFW.GLFW_KEY_PAGE_UP);
        name("PAGEDOWN", GLFW.GLFW_KEY_PAGE_DOWN);
        name("HOME", GLFW.GLFW_KEY_HOME);
        name("END", GLFW.GLFW_KEY_END);
        name("CAPSLOCK", GLFW.GLFW_KEY_CAPS_LOCK);
        name("SCROLLLOCK", GLFW.GLFW_KEY_SCROLL_LOCK);
        name("NUMLOCK", GLFW.GLFW_KEY_NUM_LOCK);
        name("PRINTSCREEN", GLFW.GLFW_KEY_PRINT_SCREEN);
        name("PAUSE", GLFW.GLFW_KEY_PAUSE);
        name("KPDECIMAL", GLFW.GLFW_KEY_KP_DECIMAL);
        name("KPDIVIDE", GLFW.GLFW_KEY_KP_DIVIDE);
        name("KPMULTIPLY", GLFW.GLFW_KEY_KP_MULTIPLY);
        name("KPSUBTRACT", GLFW.GLFW_KEY_KP_SUBTRACT);
        name("KPADD", GLFW.GLFW_KEY_KP_ADD);
        name("KPENTER", GLFW.GLFW_KEY_KP_ENTER);
        name("KPEQUAL", GLFW.GLFW_KEY_KP_EQUAL);
        name("LSHIFT", GLFW.GLFW_KEY_LEFT_SHIFT);
        name("LCTRL", GLFW.GLFW_KEY_LEFT_CONTROL);
        name("LALT", GLFW.GLFW_KEY_LEFT_ALT);
        name("LSUPER", GLFW.GLFW_KEY_LEFT_SUPER);
        name("RSHIFT", GLFW.GLFW_KEY_RIGHT_SHIFT);
        name("RCTRL", GLFW.GLFW_KEY_RIGHT_CONTROL);
        name("RALT", GLFW.GLFW_KEY_RIGHT_ALT);
        name("RSUPER", GLFW.GLFW_KEY_RIGHT_SUPER);
        name("MENU", GLFW.GLFW_KEY_MENU);
        // Must come after the name calls, since alias copies the code already stored under the
        // target name; a target not yet registered would store null.
        alias("LSHIFT", "LEFTSHIFT", "SHIFT");
        alias("RSHIFT", "RIGHTSHIFT");
        alias("LCTRL", "LEFTCONTROL", "LCONTROL", "CONTROL", "CTRL");
        alias("RCTRL", "RIGHTCONTROL", "RCONTROL");
        alias("LALT", "LEFTALT", "ALT");
        alias("RALT", "RIGHTALT");
        alias("LSUPER", "LEFTSUPER");
        alias("RSUPER", "RIGHTSUPER");
        alias("ESCAPE", "ESC");
        alias("ENTER", "RETURN");
        alias("DELETE", "DEL");
        alias("LBRACKET", "LEFTBRACKET");
        alias("RBRACKET", "RIGHTBRACKET");
        alias("GRAVE", "GRAVEACCENT");
    }

    private KeyNameResolver() {
    }

    /**
     * Returns the key code for a name, or null if the name is unknown (or null).
     */
    public static Integer resolve(String name) {
        if (name == null) {
            return null;
        }
        // Example: " left_alt " becomes "LEFTALT", which is found through its alias, and "key_65"
        // becomes "KEY65".
        String key = name.trim().toUpperCase(Locale.ROOT).replace("_", "").replace(" ", "");
        Integer code = CODES.get(key);
        // A known name wins; otherwise only "KEY" plus digits, with an optional minus, is parsed.
        // "KEY-5", which comes from nameOf(-5) with its underscore dropped, gives -5.
        if (code != null || !key.matches("KEY-?\\d+")) {
            return code;
        }
        try {
            // Digits beyond the int range throw here, and the name then counts as unknown.
            return Integer.parseInt(key.substring(3));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * The name written for a key code; resolve gives the code back for every int.
     */
    public static String nameOf(int keyCode) {
        String name = NAMES.get(keyCode);
        // e.g. nameOf(GLFW.GLFW_KEY_LEFT_ALT) gives "LALT", while -7, which has no name, gives
        // "KEY_-7".
        return name != null ? name : "KEY_" + keyCode;
    }

    private static void name(String name, int code) {
        // A later name for the same code replaces the earlier one in NAMES but not in CODES.
        CODES.put(name, code);
        NAMES.put(code, name);
    }

    private static void alias(String name, String... aliases) {
        for (String alias : aliases) {
            CODES.put(alias, CODES.get(name));
        }
    }
}
