// Stand-in for Minecraft's item constants (Items): the 38 the mod names, plus a few plain ones for the console.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1802 {
	private static final Map<String, class_1792> BY_ID = new HashMap<>();
	public static final class_1792 field_22021 = register("minecraft:netherite_scrap", 0);
	public static final class_1792 field_49814 = register("minecraft:mace", 500);
	public static final class_1792 field_8071 = register("minecraft:golden_carrot", 0);
	public static final class_1792 field_8150 = register("minecraft:lingering_potion", 0);
	public static final class_1792 field_8436 = register("minecraft:splash_potion", 0);
	public static final class_1792 field_8233 = register("minecraft:chorus_fruit", 0);
	public static final class_1792 field_8279 = register("minecraft:apple", 0);
	public static final class_1792 field_8287 = register("minecraft:experience_bottle", 0);
	public static final class_1792 field_8288 = register("minecraft:totem_of_undying", 0);
	public static final class_1792 field_8367 = register("minecraft:enchanted_golden_apple", 0);
	public static final class_1792 field_8397 = register("minecraft:gold_nugget", 0);
	public static final class_1792 field_8449 = register("minecraft:ender_eye", 0);
	public static final class_1792 field_8463 = register("minecraft:golden_apple", 0);
	public static final class_1792 field_8479 = register("minecraft:sugar", 0);
	public static final class_1792 field_8494 = register("minecraft:gold_block", 0);
	public static final class_1792 field_8543 = register("minecraft:snowball", 0);
	public static final class_1792 field_8575 = register("minecraft:player_head", 0);
	public static final class_1792 field_8634 = register("minecraft:ender_pearl", 0);
	public static final class_1792 field_8695 = register("minecraft:gold_ingot", 0);
	public static final class_1792 field_8814 = register("minecraft:fire_charge", 0);
	public static final class_1792 field_8833 = register("minecraft:elytra", 432);
	public static final class_1792 field_8545 = register("minecraft:shulker_box", 0);
	public static final class_1792 field_8722 = register("minecraft:white_shulker_box", 0);
	public static final class_1792 field_8451 = register("minecraft:orange_shulker_box", 0);
	public static final class_1792 field_8627 = register("minecraft:magenta_shulker_box", 0);
	public static final class_1792 field_8268 = register("minecraft:light_blue_shulker_box", 0);
	public static final class_1792 field_8584 = register("minecraft:yellow_shulker_box", 0);
	public static final class_1792 field_8676 = register("minecraft:lime_shulker_box", 0);
	public static final class_1792 field_8380 = register("minecraft:pink_shulker_box", 0);
	public static final class_1792 field_8271 = register("minecraft:gray_shulker_box", 0);
	public static final class_1792 field_8548 = register("minecraft:light_gray_shulker_box", 0);
	public static final class_1792 field_8461 = register("minecraft:cyan_shulker_box", 0);
	public static final class_1792 field_8213 = register("minecraft:purple_shulker_box", 0);
	public static final class_1792 field_8829 = register("minecraft:blue_shulker_box", 0);
	public static final class_1792 field_8350 = register("minecraft:brown_shulker_box", 0);
	public static final class_1792 field_8816 = register("minecraft:green_shulker_box", 0);
	public static final class_1792 field_8050 = register("minecraft:red_shulker_box", 0);
	public static final class_1792 field_8520 = register("minecraft:black_shulker_box", 0);
	public static final class_1792 AIR = register("minecraft:air", 0);
	public static final class_1792 DIAMOND_SWORD = register("minecraft:diamond_sword", 1561);
	public static final class_1792 CARVED_PUMPKIN = register("minecraft:carved_pumpkin", 0);

	static {
		register("minecraft:bow", 384);
		register("minecraft:diamond_helmet", 363);
		register("minecraft:diamond_chestplate", 528);
		register("minecraft:diamond_leggings", 495);
		register("minecraft:diamond_boots", 429);
	}

	private static class_1792 register(String id, int maxDamage) {
		class_1792 item = new class_1792(id, maxDamage);
		BY_ID.put(id, item);
		return item;
	}

	/** Item by id, with or without the "minecraft:" namespace; null when unknown. */
	public static class_1792 byId(String id) {
		// Unknown ids give null here, whereas the game's item registry is a defaulted registry and
		// gives air for an unknown id.
		return BY_ID.get(id.contains(":") ? id : "minecraft:" + id);
	}
}
