// Stand-in for Minecraft's biome colours (BiomeColors): fixed tints, hooked by the ambience mixin.
package net.minecraft;

public class class_1163 {
	public static int getWaterColor(class_1920 world, class_2338 pos) {
		return 0x3366CC;
	}

	public static int getFoliageColor(class_1920 world, class_2338 pos) {
		return 0x33AA33;
	}

	public static int getGrassColor(class_1920 world, class_2338 pos) {
		return 0x66BB44;
	}
}
