// Stand-in for Minecraft's input helpers (InputUtil): key names by GLFW code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class class_3675 {
	/** GLFW key names (without GLFW_KEY_) to codes, for the key names and the console. */
	public static final Map<String, Integer> KEYS = new LinkedHashMap<>();

	static {
		for (char c = 'A'; c <= 'Z'; c++) {
			KEYS.put(String.valueOf(c), (int) c);
		}
		for (int i = 0; i <= 9; i++) {
			KEYS.put(String.valueOf(i), 48 + i);
		}
		for (int i = 1; i <= 12; i++) {
			KEYS.put("F" + i, 289 + i);
		}
		String[] named = {"SPACE", "32", "ESCAPE", "256", "ENTER", "257", "TAB", "258", "BACKSPACE", "259", "INSERT", "260",
			"DELETE", "261", "RIGHT", "262", "LEFT", "263", "DOWN", "264", "UP", "265", "HOME", "268", "END", "269",
			"CAPS_LOCK", "280", "KP_ENTER", "335", "LEFT_SHIFT", "340", "LEFT_CONTROL", "341", "LEFT_ALT", "342",
			"RIGHT_SHIFT", "344", "RIGHT_CONTROL", "345", "RIGHT_ALT", "346"};
		for (int i = 0; i < named.length; i += 2) {
			KEYS.put(named[i], Integer.parseInt(named[i + 1]));
		}
	}

	/** "RIGHT_SHIFT" -> "Right Shift"; unknown codes are shown as "Key <code>". */
	private static String keyName(int code) {
		// Names come from this fixed table, whereas the game shows translated key names.
		for (Map.Entry<String, Integer> key : KEYS.entrySet()) {
			if (key.getValue() == code) {
				StringBuilder name = new StringBuilder();
				for (String word : key.getKey().split("_")) {
					name.append(name.length() == 0 ? "" : " ").append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.ROOT));
				}
				return name.toString();
			}
		}
		return "Key " + code;
	}

	/**
	 * The scan code is ignored here; the game's InputUtil uses it when the key code is -1.
	 */
	public static InputKey method_15985(int keyCode, int scanCode) {
		return class_307.KEYSYM.method_1447(keyCode);
	}

	public enum class_307 {
		KEYSYM,
		field_1672;

		public InputKey method_1447(int code) {
			if (this == KEYSYM) {
				return new InputKey(keyName(code));
			}
			return new InputKey(switch (code) {
				case 0 -> "Left Button";
				case 1 -> "Right Button";
				case 2 -> "Middle Button";
				default -> "Button " + (code + 1);
			});
		}
	}
}
