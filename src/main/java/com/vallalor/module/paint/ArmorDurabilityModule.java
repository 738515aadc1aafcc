/*
 * Draws one percentage label for each damageable worn armour piece, in a centred row near the
 * bottom of the screen. onEnable subscribes handleRenderEvent and keeps the returned handle, and
 * unsubscribe closes it, so this class holds at most one live subscription. Each frame runs in
 * three passes. It gathers the labels and colours into small arrays, measures them all to centre
 * the row, then draws them inside a pushed HUD alpha.
 */
package com.vallalor.module.paint;

import com.vallalor.event.Events;
import com.vallalor.event.render.RenderEvent;
import com.vallalor.menu.MenuManager;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.client.HudScreenVisibility;
import com.vallalor.render.core.Renderer2D;
import com.vallalor.render.text.FontRegistry;
import com.vallalor.render.utils.Color;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import org.lwjgl.glfw.GLFW;

/**
 * Shows the durability left on each worn armour piece as a percentage above the hotbar, from
 * helmet to boots, coloured from green (full) to red (broken).
 */
@Environment(EnvType.CLIENT)
public final class ArmorDurabilityModule extends com.vallalor.module.Module {
    private static final float TEXT_SIZE = 12f;
    private static final float GAP = 10f;
    /** Distance of the baseline above the bottom edge, clear of the hotbar and the health row. */
    private static final float BOTTOM_OFFSET = 58f;

    private AutoCloseable renderSubscription;

    public ArmorDurabilityModule() {
        super("Armor Durability", "baltikavisuals:icons/module/target_hud", "Shows the durability left on your worn armor above the hotbar.", ModuleCategory.PAINT, new KeyBinding(GLFW.GLFW_KEY_UNKNOWN));
    }

    @Override
    protected void onEnable() {
        // Closing any earlier handle first keeps a repeated enable from subscribing twice, which
        // would draw every label twice.
        unsubscribe();
        renderSubscription = Events.RENDER.subscribe(this::handleRenderEvent, 0);
    }

    @Override
    protected void onDisable() {
        unsubscribe();
    }

    private void handleRenderEvent(RenderEvent event) {
        class_310 mc = class_310.method_1551();
        // Nothing is drawn while field_1724 is null or while HudScreenVisibility.shouldHide asks
        // for the HUD to be hidden.
        if (mc.field_1724 == null || HudScreenVisibility.shouldHide(mc)) {
            return;
        }
        float hudAlpha = MenuManager.getHudVisibilityAlpha();
        // When the alpha is near zero, the frame is skipped entirely rather than spent measuring
        // and drawing text that cannot be seen.
        if (hudAlpha <= 0.001f) {
            return;
        }

        // The arrays hold at most four entries, filled from index 0. count tracks how many are
        // used, so a skipped slot leaves no gap in the row.
        String[] texts = new String[4];
        int[] colors = new int[4];
        int count = 0;
        // Slot 3 is the head and 0 the feet.
        for (int slot = 3; slot >= 0; slot--) {
            class_1799 stack = mc.field_1724.getArmorStack(slot);
            if (stack.method_7960() || !stack.isDamageable()) {
                continue;
            }
            // Example: max 363 and damage 90 give 273 / 363 ≈ 0.752, shown as 75%. Math.max(1, …)
            // keeps a max of 0 from dividing by zero, and the outer max turns a damage above max
            // into 0.
            float fraction = Math.max(0f, (stack.getMaxDamage() - stack.getDamage()) / (float) Math.max(1, stack.getMaxDamage()));
            texts[count] = Math.round(fraction * 100f) + "%";
            // The colour runs from red at fraction 0 to green at 1, so 0.752 sits three quarters
            // of the way toward green.
            colors[count] = Color.lerp(0xFFFF5555, 0xFF55FF55, fraction);
            count++;
        }
        if (count == 0) {
            return;
        }

        Renderer2D renderer = event.renderer();
        // The width starts with the count − 1 gaps and then adds each label's measured width.
        // Example: two labels 30 and 24 wide give 10 + 54 = 64, so x = (viewport width − 64) / 2.
        float totalWidth = GAP * (count - 1);
        for (int i = 0; i < count; i++) {
            totalWidth += renderer.measureText(FontRegistry.INTER_SEMIBOLD, texts[i], TEXT_SIZE).width;
        }
        float x = (event.viewportWidth() - totalWidth) * 0.5f;
        float baseline = event.viewportHeight() - BOTTOM_OFFSET;
        // popAlpha sits in finally, so the renderer's alpha stack stays balanced even if drawing
        // throws.
        renderer.pushAlpha(hudAlpha);
        try {
            for (int i = 0; i < count; i++) {
                renderer.text(FontRegistry.INTER_SEMIBOLD, x, baseline, TEXT_SIZE, texts[i], colors[i], "l");
                x += renderer.measureText(FontRegistry.INTER_SEMIBOLD, texts[i], TEXT_SIZE).width + GAP;
            }
        } finally {
            renderer.popAlpha();
        }
    }

    private void unsubscribe() {
        if (renderSubscription == null) {
            return;
        }
        try {
            // A failure while closing is ignored and the field is still cleared, so the next
            // enable starts from a clean state.
            renderSubscription.close();
        } catch (Exception ignored) {
        }
        renderSubscription = null;
    }
}
