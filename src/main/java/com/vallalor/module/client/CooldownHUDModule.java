/*
 * On each RENDER event while enabled, walks every inventory slot and keeps the stacks that
 * cooldowns.method_7904 accepts. It turns each cooldown group's entry into one row for a shared
 * HudListPanel. The cooldown manager is read through the ItemCooldown accessor interfaces to reach
 * its tick counter and its map of entries. Time is counted in ticks plus a partial-tick fraction,
 * so the countdown moves smoothly between ticks.
 */
package com.vallalor.module.client;

import com.vallalor.event.Events;
import com.vallalor.event.render.RenderEvent;
import com.vallalor.mixin.ItemCooldownEntryAccessor;
import com.vallalor.mixin.ItemCooldownManagerAccessor;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.render.utils.Color;
import com.vallalor.ui.Colors;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_1796;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/**
 * HUD panel listing the items in the player's inventory that are on cooldown, with the seconds
 * left and a bar of the remaining share.
 */
@Environment(EnvType.CLIENT)
public final class CooldownHUDModule extends com.vallalor.module.Module {
    private final HudListPanel panel = new HudListPanel("module.cooldown_hud", 12f, 260f);
    private AutoCloseable renderSubscription;

    public CooldownHUDModule() {
        super("Cooldown HUD", "baltikavisuals:icons/module/effects", "Shows active item cooldowns from your inventory.", ModuleCategory.CLIENT, new KeyBinding(GLFW.GLFW_KEY_UNKNOWN));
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

        class_1796 cooldowns = mc.field_1724.method_7357();
        ItemCooldownManagerAccessor accessor = (ItemCooldownManagerAccessor) cooldowns;
        // Adding method_61966().method_60637(false) to the whole-tick counter makes the remaining
        // time fall continuously rather than in steps of one tick.
        float now = accessor.baltika$getTick() + mc.method_61966().method_60637(false);
        int color = Color.getRGB(Colors.getClientPrimary(), 1.0);
        class_1661 inventory = mc.field_1724.method_31548();
        // Items sharing a cooldown group are listed once, under the first stack found.
        Set<class_2960> listedGroups = new HashSet<>();
        List<HudListPanel.Row> rows = new ArrayList<>();
        // Slots are visited in index order, so the lowest slot in a shared group supplies the
        // row's name.
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5438(i);
            if (stack.method_7960() || !cooldowns.method_7904(stack)) {
                continue;
            }
            class_2960 group = cooldowns.method_62836(stack);
            // add returns false for a group already seen, which skips it. A group whose entry is
            // missing or not of the accessor type is skipped too, but it stays recorded in
            // listedGroups.
            if (group == null || !listedGroups.add(group)
                    || !(accessor.baltika$getEntries().get(group) instanceof ItemCooldownEntryAccessor entry)) {
                continue;
            }
            float remaining = entry.baltika$getEndTick() - now;
            // An entry whose end tick has already passed gives no row.
            if (remaining <= 0f) {
                continue;
            }
            // The total is at least one tick, so the bar never divides by zero. For example, start
            // 100, end 300 and now 250 leave 50 ticks, shown as 2.5s with a bar at 0.25.
            float total = Math.max(1, entry.baltika$getEndTick() - entry.baltika$getStartTick());
            rows.add(new HudListPanel.Row(stack.getName(), String.format(Locale.US, "%.1fs", remaining / 20f), color, remaining / total, 1f));
        }

        panel.render(event, "Cooldowns", rows);
    }

    private void unsubscribe() {
        if (renderSubscription == null) {
            return;
        }
        try {
            renderSubscription.close();
        } catch (Exception ignored) {
        }
        renderSubscription = null;
    }
}
