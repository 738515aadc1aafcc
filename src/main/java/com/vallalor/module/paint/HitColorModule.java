package com.vallalor.module.paint;

import com.vallalor.event.Events;
import com.vallalor.event.OverlayReloadEvent;
import com.vallalor.event.lifecycle.ClientTickEvent;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.setting.ColorSetting;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import org.lwjgl.glfw.GLFW;

/**
 * Changes the color of entities when they take damage.
 */
@Environment(EnvType.CLIENT)
public final class HitColorModule extends com.vallalor.module.Module {

    private final ColorSetting hitColor = addSetting(new ColorSetting("Hit Color", ColorSetting.ColorValue.fromArgb(0xFFFF0000)));

    private AutoCloseable tickSubscription;

    /**
     * Creates the module with a single configurable hit color.
     */
    public HitColorModule() {
        super("Hit Color", "baltikavisuals:icons/module/hitcolor", "Changes the color when entities take damage.", ModuleCategory.PAINT, new KeyBinding(GLFW.GLFW_KEY_UNKNOWN));
    }

    /**
     * Returns the configured hit tint as RGBA8 components.
     *
     * @return red, green, blue, and alpha in the range 0-255
     */
    public int[] getHitColorRGBA() {
        // The int is packed with alpha in the top byte. The default 0xFFFF0000 splits into red
        // 255, green 0, blue 0 and alpha 255. Each shift is masked with 0xFF, so the sign of the
        // top byte never leaks into a channel.
        int argb = hitColor.getValue().argb();
        int red = (argb >> 16) & 0xFF;
        int green = (argb >> 8) & 0xFF;
        int blue = argb & 0xFF;
        int alpha = (argb >>> 24) & 0xFF;
        return new int[]{red, green, blue, alpha};
    }

    /**
     * Strength (0 to 1) of the custom hurt overlay: the share of hurt time left, so the overlay
     * ends with the hurt timer.
     */
    public float getOverlayProgress(float remainingProgress) {
        return remainingProgress;
    }

    @Override
    protected void onEnable() {
        // Any earlier subscription is dropped before subscribing, so enabling twice never leaves
        // two tick handlers running.
        OverlayReloadEvent.callEvent();
        unsubscribe();
        tickSubscription = Events.CLIENT_TICK.subscribe(this::onTick, 0);
    }

    @Override
    protected void onDisable() {
        unsubscribe();
        // This reload runs after the tick handler is gone, so it is the last reload this module
        // issues.
        OverlayReloadEvent.callEvent();
    }

    private void unsubscribe() {
        if (tickSubscription == null) {
            return;
        }

        try {
            // A failing close is ignored and the field is still cleared, so a later subscribe is
            // never blocked.
            tickSubscription.close();
        } catch (Exception ignored) {
        }
        tickSubscription = null;
    }

    /**
     * Triggers an overlay reload every client tick while the module is enabled.
     *
     * @param event tick payload
     */
    private void onTick(ClientTickEvent event) {
        OverlayReloadEvent.callEvent();
    }
}
