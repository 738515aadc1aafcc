// Stand-in for Minecraft's biome effects (BiomeEffects): fixed fog colours, hooked by the ambience mixin.
package net.minecraft;

public class class_4763 {
	public int getFogColor() {
		// A fixed colour here; Minecraft returns the colour the biome was built with.
		return 0xAACCEE;
	}

	public int getWaterFogColor() {
		return 0x112244;
	}
}
