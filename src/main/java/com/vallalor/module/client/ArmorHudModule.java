/*
 * While enabled, builds a list of armour rows on every RENDER event and passes it to a shared
 * HudListPanel, which does the drawing and dragging. onEnable and onDisable both go through
 * unsubscribe first, so enabling twice never leaves two handlers. Apart from the subscription, the
 * only state kept between frames is the panel's position.
 */
package com.vallalor.module.client;

import com.vallalor.event.Events;
import com.vallalor.event.render.RenderEvent;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.render.utils.Color;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/**
 * HUD panel listing the armour the player wears, from head to feet, with the durability left.
 */
@Environment(EnvType.CLIENT)
public final class ArmorHudModule extends com.vallalor.module.Module {
    /**
     * The panel starts at (12, 360), and render later passes the id to DraggableManager.beginDrag.
     */
    private final HudListPanel panel = new HudListPanel("module.armor_hud", 12f, 360f);
    private AutoCloseable renderSubscription;

    public ArmorHudModule() {
        super("Armor HUD", "baltikavisuals:icons/module/target_hud", "Shows your worn armor and its durability.", ModuleCategory.CLIENT, new KeyBinding(GLFW.GLFW_KEY_UNKNOWN));
    }

    @Override
    protected void onEnable() {
        unsubscribe();
        renderSubscription = Events.RENDER.subscribe(this::handleRenderEvent, 0);
    }

    @Override
    protected void onDisable() {
        unsubscribe();
    }

    private void handleRenderEvent(RenderEvent event) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return;
        }

        List<HudListPanel.Row> rows = new ArrayList<>();
        // Slot 3 is the head and 0 the feet.
        for (int slot = 3; slot >= 0; slot--) {
            class_1799 stack = mc.field_1724.getArmorStack(slot);
            if (stack.method_7960()) {
                continue;
            }
            if (!stack.isDamageable()) {
                // Items without durability get an empty value and a progress of -1, which
                // HudListPanel draws with no bar.
                rows.add(new HudListPanel.Row(stack.getName(), "", 0xFFFFFFFF, -1f, 1f));
                continue;
            }
            int max = stack.getMaxDamage();
            int left = max - stack.getDamage();
            // Math.max keeps a zero maximum from dividing by zero. For example, a maximum of 330
            // with 99 damage gives 231 left, which is 0.7 of full.
            float fraction = left / (float) Math.max(1, max);
            rows.add(new HudListPanel.Row(stack.getName(), left + "/" + max, durabilityColor(fraction), fraction, 1f));
        }

        panel.render(event, "Armor", rows);
    }

    /**
     * Red at no durability left, green at full.
     */
    private static int durabilityColor(float fraction) {
        return Color.lerp(0xFFFF5555, 0xFF55FF55, fraction);
    }

    private void unsubscribe() {
        if (renderSubscription == null) {
            return;
        }
        // Any exception from close is dropped, and the field is cleared either way so that the
        // next enable subscribes fresh.
        try {
            renderSubscription.close();
        } catch (Exception ignored) {
        }
        renderSubscription = null;
    }
}
