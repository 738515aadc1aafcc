package com.vallalor.module.client;

import com.vallalor.event.Events;
import com.vallalor.event.render.RenderEvent;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.render.utils.Color;
import com.vallalor.ui.Colors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1293;
import net.minecraft.class_310;
import net.minecraft.class_6880;

import org.lwjgl.glfw.GLFW;

/**
 * Draws the player's active status effects as a HUD panel whose rows fade and slide in. While it
 * is on, InGameHudPotionBarMixin hides the vanilla effect icons.
 */
@Environment(EnvType.CLIENT)
public final class EffectsModule extends com.vallalor.module.Module {
    private static final float FADE_IN_SECONDS = 0.25f;
    /** A new row starts partly visible, so it shows from its first frame. */
    private static final float START_ALPHA = 0.3f;
    private static final int HARMFUL_COLOR = 0xFFFF6B6B;
    private static final String[] NUMERALS = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

    private final HudListPanel panel = new HudListPanel("module.effects", 12f, 160f);
    /** When each shown effect first appeared, in System.nanoTime units. */
    private final Map<class_6880<?>, Long> shownSince = new HashMap<>();
    private AutoCloseable renderSubscription;

    public EffectsModule() {
        super("Effects", "baltikavisuals:icons/module/effects", "Shows active status effects with custom animations.", ModuleCategory.CLIENT, new KeyBinding(GLFW.GLFW_KEY_UNKNOWN));
    }

    @Override
    protected void onEnable() {
        unsubscribe();
        renderSubscription = Events.RENDER.subscribe(this::handleRenderEvent, 0);
    }

    @Override
    protected void onDisable() {
        unsubscribe();
        // Clearing the times makes every effect fade in again after the module is turned back on.
        shownSince.clear();
    }

    private void handleRenderEvent(RenderEvent event) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return;
        }

        long now = System.nanoTime();
        int beneficialColor = Color.getRGB(Colors.getClientPrimary(), 1.0);
        List<HudListPanel.Row> rows = new ArrayList<>();
        Map<class_6880<?>, Long> stillShown = new HashMap<>();
        for (class_1293 effect : mc.field_1724.getStatusEffects()) {
            var type = effect.getEffectType();
            // An effect not seen before starts now, so its row begins at START_ALPHA.
            long since = shownSince.getOrDefault(type, now);
            stillShown.put(type, since);
            // 0.125 s after an effect appears the alpha is 0.3 + 0.7 * 0.5 = 0.65. From 0.25 s on
            // it stays at 1.
            float alpha = START_ALPHA + (1f - START_ALPHA) * Math.min(1f, (now - since) / 1.0E9f / FADE_IN_SECONDS);
            int color = type.isBeneficial() ? beneficialColor : HARMFUL_COLOR;
            // A progress of -1 draws no bar for effect rows.
            rows.add(new HudListPanel.Row(formatName(type.getName(), effect.getAmplifier()), formatDuration(effect.getDuration()), color, -1f, alpha));
        }
        // Effects that ended are forgotten, so they fade in again if they come back.
        shownSince.clear();
        shownSince.putAll(stillShown);

        panel.render(event, "Effects", rows);
    }

    private static String formatName(String name, int amplifier) {
        if (amplifier <= 0) {
            return name;
        }
        return name + " " + (amplifier < NUMERALS.length ? NUMERALS[amplifier] : String.valueOf(amplifier + 1));
    }

    /**
     * Ticks as m:ss, for example 1250 ticks as "1:02". Negative or endless durations show "**:**"
     * as vanilla does.
     */
    private static String formatDuration(int ticks) {
        if (ticks < 0 || ticks == Integer.MAX_VALUE) {
            return "**:**";
        }
        // Seconds are truncated, so 19 ticks show "0:00". Locale.ROOT keeps the digits ASCII.
        int seconds = ticks / 20;
        return seconds / 60 + ":" + String.format(Locale.ROOT, "%02d", seconds % 60);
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
