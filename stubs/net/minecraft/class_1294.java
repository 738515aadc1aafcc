// Stand-in for Minecraft's status effect constants (StatusEffects): the two the mod names plus a few for the console.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class class_1294 {
	private static final Map<String, StatusEffectEntry> BY_NAME = new LinkedHashMap<>();
	/** Night vision (Fullbright's Potion mode). */
	public static final StatusEffectEntry field_5925 = register("night_vision", "Night Vision", true);
	/** Blindness (rules out a melee crit). */
	public static final StatusEffectEntry field_5919 = register("blindness", "Blindness", false);

	static {
		register("speed", "Speed", true);
		register("strength", "Strength", true);
		register("regeneration", "Regeneration", true);
		register("resistance", "Resistance", true);
		register("fire_resistance", "Fire Resistance", true);
		register("slowness", "Slowness", false);
		register("weakness", "Weakness", false);
		register("poison", "Poison", false);
	}

	private static StatusEffectEntry register(String id, String name, boolean beneficial) {
		StatusEffectEntry entry = new StatusEffectEntry(name, beneficial);
		BY_NAME.put(id, entry);
		return entry;
	}

	/** Effect by id such as "speed" or "minecraft:night_vision"; null when unknown. */
	public static StatusEffectEntry byName(String name) {
		return BY_NAME.get(name.toLowerCase(Locale.ROOT).replace("minecraft:", ""));
	}
}
