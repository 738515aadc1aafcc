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
	public static final StatusEffectEntry SPEED = register("speed", "Speed", true);
	public static final StatusEffectEntry STRENGTH = register("strength", "Strength", true);
	public static final StatusEffectEntry REGENERATION = register("regeneration", "Regeneration", true);
	public static final StatusEffectEntry RESISTANCE = register("resistance", "Resistance", true);
	public static final StatusEffectEntry FIRE_RESISTANCE = register("fire_resistance", "Fire Resistance", true);
	public static final StatusEffectEntry SLOWNESS = register("slowness", "Slowness", false);
	public static final StatusEffectEntry WEAKNESS = register("weakness", "Weakness", false);
	public static final StatusEffectEntry POISON = register("poison", "Poison", false);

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
