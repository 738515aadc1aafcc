/*
 * Two handlers share state. onTick, on CLIENT_TICK, compares this tick's beneficial effects with
 * lastSeen to find the ones that ran out, and it counts down the expired map. onRender, on RENDER,
 * draws one line for each beneficial effect at or under WARN_TICKS and one for each expired entry.
 * Only onTick writes lastSeen and expired; onRender just reads expired. Text is drawn through the
 * Renderer2D, while icons are queued to OverlayRenderer in scaled GUI units.
 */
package com.vallalor.module.client;

import com.vallalor.event.Events;
import com.vallalor.event.lifecycle.ClientTickEvent;
import com.vallalor.event.render.RenderEvent;
import com.vallalor.menu.MenuManager;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.render.core.Renderer2D;
import com.vallalor.render.text.FontRegistry;
import com.vallalor.render.utils.Color;
import com.vallalor.render.utils.OverlayRenderer;
import com.vallalor.ui.Colors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1293;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_6880;

import org.lwjgl.glfw.GLFW;

/**
 * Shows beneficial effects, icon and text, next to the crosshair while they have at most five
 * seconds left, and for two seconds after they ran out.
 */
@Environment(EnvType.CLIENT)
public final class EffectNotifyModule extends com.vallalor.module.Module {
    /**
     * 100 ticks is five seconds at 20 ticks per second. It is the threshold for warning lines and
     * for counting a disappearance as running out.
     */
    private static final int WARN_TICKS = 100;
    /**
     * Forty ticks, or two seconds, on screen after an effect runs out.
     */
    private static final int EXPIRED_SHOW_TICKS = 40;
    private static final float TEXT_SIZE = 12f;
    private static final float CROSSHAIR_OFFSET = 14f;
    private static final float ICON_GAP = 4f;
    private static final int EXPIRED_COLOR = 0xFFFF6B6B;

    /** The beneficial effects seen on the last tick, by type. */
    private Map<class_6880<?>, class_1293> lastSeen = new HashMap<>();
    /** Effects that just ran out, as last seen, with the ticks they stay on screen. */
    private final Map<class_1293, Integer> expired = new LinkedHashMap<>();
    private AutoCloseable tickSubscription;
    private AutoCloseable renderSubscription;

    public EffectNotifyModule() {
        super(
                "Effect Notify",
                "baltikavisuals:icons/module/effects",
                "Shows icons of beneficial effects next to the crosshair when they are about to run out or have just run out.",
                ModuleCategory.CLIENT,
                new KeyBinding(GLFW.GLFW_KEY_UNKNOWN)
        );
    }

    @Override
    protected void onEnable() {
        unsubscribe();
        tickSubscription = Events.CLIENT_TICK.subscribe(this::onTick, 0);
        renderSubscription = Events.RENDER.subscribe(this::onRender, 0);
    }

    @Override
    protected void onDisable() {
        unsubscribe();
        // Emptied so that the first tick after re-enabling does not treat effects that ended
        // meanwhile as just run out.
        lastSeen = new HashMap<>();
        expired.clear();
    }

    private void onTick(ClientTickEvent event) {
        class_310 mc = event.client();
        // While mc.field_1724 is null the map stays empty, so every effect in lastSeen counts as
        // gone on that tick.
        Map<class_6880<?>, class_1293> current = new HashMap<>();
        if (mc.field_1724 != null) {
            for (class_1293 effect : mc.field_1724.getStatusEffects()) {
                if (effect.getEffectType().isBeneficial()) {
                    current.put(effect.getEffectType(), effect);
                }
            }
        }

        // Counts down before removing. An entry added with 40 reaches 0 on the 40th tick after it
        // was added and is dropped then; an entry whose effect type is active again is dropped at
        // once.
        expired.replaceAll((effect, ticks) -> ticks - 1);
        expired.entrySet().removeIf(entry -> entry.getValue() <= 0 || current.containsKey(entry.getKey().getEffectType()));
        // Only an effect that was about to run out counts as run out; one removed early does not.
        lastSeen.forEach((type, effect) -> {
            // The duration comes from the previous tick. An effect that vanishes with 60 ticks
            // left is added, while one that vanishes with 600 left is not. Keys are effect
            // objects, so putting an equal key again resets its count.
            if (!current.containsKey(type) && effect.getDuration() >= 0 && effect.getDuration() <= WARN_TICKS) {
                expired.put(effect, EXPIRED_SHOW_TICKS);
            }
        });
        // This tick's map becomes the base that the next tick compares against.
        lastSeen = current;
    }

    private void onRender(RenderEvent event) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || HudScreenVisibility.shouldHide(mc)) {
            return;
        }
        float hudAlpha = MenuManager.getHudVisibilityAlpha();
        // Below 0.001 the HUD counts as hidden, and nothing is drawn or queued.
        if (hudAlpha <= 0.001f) {
            return;
        }

        List<String> texts = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        List<String> icons = new ArrayList<>();
        int warnColor = Color.getRGB(Colors.getClientPrimary(), 1.0);
        for (class_1293 effect : mc.field_1724.getStatusEffects()) {
            int duration = effect.getDuration();
            if (effect.getEffectType().isBeneficial() && duration >= 0 && duration <= WARN_TICKS) {
                // (duration + 19) / 20 rounds up to whole seconds, so 21 ticks read 2s, 1 tick
                // reads 1s and 0 ticks read 0s.
                texts.add(effect.getEffectType().getName() + " " + (duration + 19) / 20 + "s");
                colors.add(warnColor);
                icons.add(class_329.getEffectTexture(effect.getEffectType()));
            }
        }
        expired.forEach((effect, ticks) -> {
            texts.add(effect.getEffectType().getName());
            icons.add(class_329.getEffectTexture(effect.getEffectType()));
            // Fades out over the time it stays on screen.
            colors.add(Color.getRGB(EXPIRED_COLOR & 0xFFFFFF, ticks / (double) EXPIRED_SHOW_TICKS));
        });
        if (texts.isEmpty()) {
            return;
        }

        Renderer2D renderer = event.renderer();
        // Measuring "Ag", which has both an ascender and a descender, gives one line height for
        // spacing and icon size.
        float lineHeight = renderer.measureText(FontRegistry.INTER_SEMIBOLD, "Ag", TEXT_SIZE).height;
        // The icon starts CROSSHAIR_OFFSET right of centre, and the text is shifted one line
        // height plus ICON_GAP further to leave room for the square icon.
        float x = event.viewportWidth() * 0.5f + CROSSHAIR_OFFSET;
        // The icons are drawn after the HUD, in its scaled units, one line high left of the text.
        float guiScale = mc.method_22683().method_4486() / (float) event.viewportWidth();
        int iconSize = Math.round(lineHeight * guiScale);
        // The lines are stacked so that they are centred on the crosshair.
        float baseline = event.viewportHeight() * 0.5f - lineHeight * texts.size() * 0.5f + lineHeight * 0.8f;
        renderer.pushAlpha(hudAlpha);
        try {
            for (int i = 0; i < texts.size(); i++) {
                renderer.text(FontRegistry.INTER_SEMIBOLD, x + lineHeight + ICON_GAP, baseline, TEXT_SIZE, texts.get(i), colors.get(i), "l");
                String icon = icons.get(i);
                // The positions are captured in the lambda, which OverlayRenderer runs after this
                // method returns. The icon top lines up with the row top.
                int iconX = Math.round(x * guiScale);
                int iconY = Math.round((baseline - lineHeight * 0.8f) * guiScale);
                OverlayRenderer.addRenderTask(context -> context.drawSprite(icon, iconX, iconY, iconSize, iconSize));
                baseline += lineHeight;
            }
        } finally {
            // Popping in finally keeps the alpha push and pop paired even if drawing throws.
            renderer.popAlpha();
        }
    }

    private void unsubscribe() {
        tickSubscription = close(tickSubscription);
        renderSubscription = close(renderSubscription);
    }

    /**
     * Returns null so a caller can close and clear a field in one assignment. Exceptions from
     * close are dropped.
     */
    private static AutoCloseable close(AutoCloseable subscription) {
        if (subscription != null) {
            try {
                subscription.close();
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
