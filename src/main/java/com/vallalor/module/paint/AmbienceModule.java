/*
 * Stores six colour overrides, each paired with its own switch, and hands them out as packed ints.
 * A caller asks the matching customX method whether an override applies now, then reads the
 * matching getter. Every getter passes the current ColorSetting value through rgb, which keeps
 * only the 24 colour bits. The three sky getters then put a full alpha byte back on top.
 */
package com.vallalor.module.paint;

import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.setting.ColorSetting;
import com.vallalor.module.setting.SwitchSetting;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import org.lwjgl.glfw.GLFW;

/**
 * Replaces the colours of the sky, fog, water fog, water, grass and foliage. The ambience mixins
 * read it; each custom switch counts only while the module is on.
 */
@Environment(EnvType.CLIENT)
public final class AmbienceModule extends com.vallalor.module.Module {
    /**
     * Only the sky and fog switches default to on, so a freshly enabled module changes just those
     * two until the others are turned on.
     */
    private final SwitchSetting customSky = addSetting(new SwitchSetting("Custom Sky", true));
    /**
     * There is one colour for each of the three skies, but the single Custom Sky switch governs
     * all of them.
     */
    private final ColorSetting overworldSkyColor = addSetting(new ColorSetting("Overworld Sky Color", ColorSetting.ColorValue.fromArgb(0xFF9A7BFF)));
    private final ColorSetting netherSkyColor = addSetting(new ColorSetting("Nether Sky Color", ColorSetting.ColorValue.fromArgb(0xFF6B1F2A)));
    private final ColorSetting endSkyColor = addSetting(new ColorSetting("End Sky Color", ColorSetting.ColorValue.fromArgb(0xFF2B1B47)));
    private final SwitchSetting customFog = addSetting(new SwitchSetting("Custom Fog", true));
    private final ColorSetting fogColor = addSetting(new ColorSetting("Fog Color", ColorSetting.ColorValue.fromArgb(0xFFC0A8FF)));
    private final SwitchSetting customWaterFog = addSetting(new SwitchSetting("Custom Water Fog", false));
    private final ColorSetting waterFogColor = addSetting(new ColorSetting("Water Fog Color", ColorSetting.ColorValue.fromArgb(0xFF1F3A80)));
    private final SwitchSetting customWater = addSetting(new SwitchSetting("Custom Water", false));
    private final ColorSetting waterColor = addSetting(new ColorSetting("Water Color", ColorSetting.ColorValue.fromArgb(0xFF3F76E4)));
    private final SwitchSetting customGrass = addSetting(new SwitchSetting("Custom Grass", false));
    private final ColorSetting grassColor = addSetting(new ColorSetting("Grass Color", ColorSetting.ColorValue.fromArgb(0xFF79C05A)));
    private final SwitchSetting customFoliage = addSetting(new SwitchSetting("Custom Foliage", false));
    private final ColorSetting foliageColor = addSetting(new ColorSetting("Foliage Color", ColorSetting.ColorValue.fromArgb(0xFF59AE30)));

    public AmbienceModule() {
        super("Ambience", "baltikavisuals:icons/module/sky_tweaks", "Changes the color of various environment elements.", ModuleCategory.PAINT, new KeyBinding(GLFW.GLFW_KEY_UNKNOWN));
    }

    /**
     * Both the enabled state and the switch are read live on each call, so toggling either one
     * takes effect the next time a caller asks.
     */
    public boolean customSkyColor() {
        return isEnabled() && customSky.getValue();
    }

    public boolean customFogColor() {
        return isEnabled() && customFog.getValue();
    }

    public boolean customWaterFogColor() {
        return isEnabled() && customWaterFog.getValue();
    }

    public boolean customWaterColor() {
        return isEnabled() && customWater.getValue();
    }

    public boolean customGrassColor() {
        return isEnabled() && customGrass.getValue();
    }

    public boolean customFoliageColor() {
        return isEnabled() && customFoliage.getValue();
    }

    /** Sky colours are ARGB with full alpha. */
    public int getOverworldSkyColor() {
        // Example: a stored 0x809A7BFF gives rgb 0x9A7BFF, and this returns 0xFF9A7BFF, so a
        // translucent sky colour picked in the menu still comes out opaque.
        return 0xFF000000 | rgb(overworldSkyColor);
    }

    public int getNetherSkyColor() {
        return 0xFF000000 | rgb(netherSkyColor);
    }

    public int getEndSkyColor() {
        return 0xFF000000 | rgb(endSkyColor);
    }

    /** Fog colours and biome tints are plain RGB. */
    public int getFogColor() {
        // Example: a stored 0xFFC0A8FF comes back as 0xC0A8FF, so any alpha chosen for this colour
        // is dropped.
        return rgb(fogColor);
    }

    public int getWaterFogColor() {
        return rgb(waterFogColor);
    }

    public int getWaterColor() {
        return rgb(waterColor);
    }

    public int getGrassColor() {
        return rgb(grassColor);
    }

    public int getFoliageColor() {
        return rgb(foliageColor);
    }

    /**
     * Masking with 0xFFFFFF discards the alpha byte and leaves red, green and blue in bits 16–23,
     * 8–15 and 0–7. The value is read from the setting on every call, so nothing is cached.
     */
    private static int rgb(ColorSetting setting) {
        return setting.getValue().argb() & 0xFFFFFF;
    }
}
