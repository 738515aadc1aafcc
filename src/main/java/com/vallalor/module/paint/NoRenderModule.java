package com.vallalor.module.paint;

import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.setting.SwitchSetting;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import org.lwjgl.glfw.GLFW;

/**
 * Disables rendering of various overlays and effects.
 */
@Environment(EnvType.CLIENT)
public final class NoRenderModule extends com.vallalor.module.Module {

    /**
     * Setting controlling hiding of the carved pumpkin overlay.
     */
    private final SwitchSetting noPumpkinOverlay = addSetting(new SwitchSetting("Pumpkin Overlay", false));

    /**
     * Setting controlling hiding of the liquid overlay (in-water / in-lava).
     */
    private final SwitchSetting noLiquidOverlay = addSetting(new SwitchSetting("Liquid Overlay", false));

    /**
     * Setting controlling hiding of the crosshair.
     */
    private final SwitchSetting noCrosshair = addSetting(new SwitchSetting("Crosshair", false));

    /**
     * Setting controlling hiding of the scoreboard HUD element.
     */
    private final SwitchSetting noScoreboard = addSetting(new SwitchSetting("Scoreboard", false));

    /**
     * Setting controlling disabling of fog.
     */
    private final SwitchSetting noFog = addSetting(new SwitchSetting("No Fog", false));

    /**
     * Setting controlling disabling of water fog.
     */
    private final SwitchSetting noWaterFog = addSetting(new SwitchSetting("No Water Fog", false));

    /**
     * Setting controlling disabling of lava fog.
     */
    private final SwitchSetting noLavaFog = addSetting(new SwitchSetting("No Lava Fog", false));

    /**
     * Setting controlling disabling of powder snow fog.
     */
    private final SwitchSetting noPowderSnowFog = addSetting(new SwitchSetting("No Powder Snow Fog", false));

    /**
     * Setting controlling hiding of entity outline/glow effects.
     */
    private final SwitchSetting noGlow = addSetting(new SwitchSetting("Glow", false));

    /**
     * Setting controlling hiding of player name tags above heads.
     */
    private final SwitchSetting noNameTags = addSetting(new SwitchSetting("Name Tags", false));

    /** Creates the module. */
    public NoRenderModule() {
        // Every switch defaults to false, so enabling the module alone hides nothing until a
        // switch is turned on.
        super(
                "No Render",
                "baltikavisuals:icons/module/norender",
                "Disables rendering of various overlays and effects.",
                ModuleCategory.PAINT,
                new KeyBinding(GLFW.GLFW_KEY_UNKNOWN)
        );
    }

    /**
     * Whether the pumpkin overlay should not be rendered.
     *
     * @return true if the pumpkin overlay should be hidden
     */
    public boolean noPumpkinOverlay() {
        // Every getter ANDs the switch with isEnabled(). A switch left on has no effect while the
        // module is disabled, so callers need not check the enabled state themselves.
        return isEnabled() && noPumpkinOverlay.getValue();
    }

    /**
     * Whether the liquid overlay should not be rendered.
     *
     * @return true if the liquid overlay should be hidden
     */
    public boolean noLiquidOverlay() {
        return isEnabled() && noLiquidOverlay.getValue();
    }

    /**
     * Whether the crosshair should not be rendered.
     *
     * @return true if the crosshair should be hidden
     */
    public boolean noCrosshair() {
        return isEnabled() && noCrosshair.getValue();
    }

    /**
     * Whether the scoreboard should not be rendered.
     *
     * @return true if the scoreboard should be hidden
     */
    public boolean noScoreboard() {
        return isEnabled() && noScoreboard.getValue();
    }

    /**
     * Whether general fog should be disabled.
     *
     * @return true if fog should not be rendered
     */
    public boolean noFog() {
        // General fog has its own switch. Turning it on does not set the water, lava or powder
        // snow flags, which each have their own switch and getter.
        return isEnabled() && noFog.getValue();
    }

    /**
     * Whether water fog should be disabled.
     *
     * @return true if water fog should not be rendered
     */
    public boolean noWaterFog() {
        return isEnabled() && noWaterFog.getValue();
    }

    /**
     * Whether lava fog should be disabled.
     *
     * @return true if lava fog should not be rendered
     */
    public boolean noLavaFog() {
        return isEnabled() && noLavaFog.getValue();
    }

    /**
     * Whether powder snow fog should be disabled.
     *
     * @return true if powder snow fog should not be rendered
     */
    public boolean noPowderSnowFog() {
        return isEnabled() && noPowderSnowFog.getValue();
    }

    /**
     * Whether entity outline/glow should be hidden.
     *
     * @return true if entity glow should not be rendered
     */
    public boolean noGlow() {
        // The glow flag covers entity outline and glow only; name tags are a separate switch.
        return isEnabled() && noGlow.getValue();
    }

    /**
     * Whether player name tags should be hidden.
     *
     * @return true if name tags should not be rendered
     */
    public boolean noNameTags() {
        return isEnabled() && noNameTags.getValue();
    }

}
