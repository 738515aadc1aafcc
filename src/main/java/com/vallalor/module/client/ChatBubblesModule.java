/*
 * Client module that draws the live bubbles held by the shared ChatBubbleManager as text placed in
 * the world around the camera. Enabling it subscribes two handlers. The tick handler advances the
 * manager, or clears it when the client, field_1724 or field_1687 is missing. The world-render
 * handler drops bubbles that are fully faded, too far away or blank, then draws the rest with
 * faded text and background colors. A single static instance, set by the constructor, lets other
 * code read the height, timing and speed settings through static getters. Disabling drops both
 * subscriptions and empties the manager.
 */
package com.vallalor.module.client;

import com.vallalor.chatbubble.ChatBubble;
import com.vallalor.chatbubble.ChatBubbleManager;
import com.vallalor.event.EventBus;
import com.vallalor.event.Events;
import com.vallalor.event.lifecycle.ClientTickEvent;
import com.vallalor.event.render.WorldRenderEvent;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.setting.ColorSetting;
import com.vallalor.module.setting.SliderSetting;
import com.vallalor.module.setting.SwitchSetting;

import java.util.List;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class ChatBubblesModule extends com.vallalor.module.Module {
    /**
     * Written once by ensureSingleton and never reset here; volatile, so a read on any thread sees
     * the constructor's write.
     */
    private static volatile ChatBubblesModule instance;

    private final SwitchSetting showPlayerName = addSetting(new SwitchSetting("Show Player Name", false));
    private final SliderSetting bubbleHeight = addSetting(new SliderSetting(
        "Bubble Height",
        0.0d,
        5.0d,
        0.75d,
        0.05d,
        value -> String.format(java.util.Locale.US, "%.2f blocks", value)
    ));
    private final SliderSetting textScale = addSetting(new SliderSetting(
        "Text Scale",
        0.01d,
        0.1d,
        0.025d,
        0.001d,
        value -> String.format(java.util.Locale.US, "%.3f", value)
    ));
    private final SliderSetting displayDuration = addSetting(new SliderSetting(
        "Display Duration",
        500.0d,
        30000.0d,
        3000.0d,
        100.0d,
        value -> String.format(java.util.Locale.US, "%.0f ms", value)
    ));
    /**
     * Read outside this class only through getConfiguredFadeDurationMillis, which truncates the
     * slider value to whole milliseconds.
     */
    private final SliderSetting fadeDuration = addSetting(new SliderSetting(
        "Fade Duration",
        0.0d,
        5000.0d,
        1000.0d,
        50.0d,
        value -> String.format(java.util.Locale.US, "%.0f ms", value)
    ));

    private final SliderSetting fadeInDuration = addSetting(new SliderSetting(
        "Fade In Duration",
        0.0d,
        2000.0d,
        200.0d,
        25.0d,
        value -> String.format(java.util.Locale.US, "%.0f ms", value)
    ));
    private final ColorSetting textColor = addSetting(new ColorSetting(
        "Text Color",
        ColorSetting.ColorValue.fromArgb(0xFFFFFFFF)
    ));   

    /**
     * Used only as a squared value through getMaxDistanceSquared, so the comparison never needs a
     * square root.
     */
    private final SliderSetting maxDistance = addSetting(new SliderSetting(
        "Max Distance",
        8.0d,
        256.0d,
        64.0d,
        1.0d,
        value -> String.format(java.util.Locale.US, "%.0f blocks", value)
    ));

    private final SliderSetting upwardSpeed = addSetting(new SliderSetting(
        "Upward Speed",
        0.0d,
        5.0d,
        0.1d,
        0.01d,
        value -> String.format(java.util.Locale.US, "%.2f blocks/s", value)
    ));

    private final ColorSetting backgroundColor = addSetting(new ColorSetting(
        "Background Color",
        ColorSetting.ColorValue.fromArgb(0xFF000000)
    ));

    /**
     * A percentage where 0 means an opaque background and 100 a fully transparent one; see
     * resolveBackgroundColor.
     */
    private final SliderSetting backgroundTransparency = addSetting(new SliderSetting(
        "Background Transparency",
        0.0d,
        100.0d,
        85.0d,
        1.0d,
        value -> String.format(java.util.Locale.US, "%.0f%%", value)
    ));

    /**
     * Cleared through its own unsubscribe call, while the render subscription is an AutoCloseable
     * released by unsubscribeWorldRender.
     */
    private EventBus.EventSubscription tickSubscription;
    private AutoCloseable worldRenderSubscription;

    public ChatBubblesModule() {
        super(
            "Chat Bubbles",
            "baltikavisuals:icons/module/effects",
            "Shows floating chat bubbles above players when they send messages.",
            ModuleCategory.CLIENT,
            new KeyBinding(GLFW.GLFW_KEY_UNKNOWN)
        );
        // Runs after super, so a second construction throws only after the superclass constructor
        // has already run.
        ensureSingleton();
    }

    @Override
    protected void onEnable() {
        tickSubscription = Events.CLIENT_TICK.subscribe(this::handleClientTick);
        // Closes any render subscription left from an earlier enable, so that repeated enables
        // leave one render handler.
        unsubscribeWorldRender();
        worldRenderSubscription = Events.WORLD_RENDER.subscribe(this::handleWorldRender);
    }

    @Override
    protected void onDisable() {
        if (tickSubscription != null) {
            tickSubscription.unsubscribe();
            tickSubscription = null;
        }
        unsubscribeWorldRender();
        // Emptying the manager means no bubble is still queued when the module is next enabled.
        ChatBubbleManager.getInstance().clear();
    }

    /**
     * A second construction throws IllegalStateException, so exactly one module backs all the
     * static accessors.
     */
    private void ensureSingleton() {
        if (instance != null) {
            throw new IllegalStateException("ChatBubblesModule is already initialized");
        }
        instance = this;
    }

    public static ChatBubblesModule getInstanceIfAvailable() {
        return instance;
    }

    /**
     * Returns false instead of throwing when no module has been constructed yet.
     */
    public static boolean isFeatureEnabled() {
        ChatBubblesModule module = instance;
        return module != null && module.isEnabled();
    }

    public static boolean shouldShowPlayerName() {
        ChatBubblesModule module = instance;
        return module != null && Boolean.TRUE.equals(module.showPlayerName.getValue());
    }

    /**
     * Unlike isFeatureEnabled, this and the getters below throw NullPointerException with the
     * message ChatBubblesModule when no instance exists.
     */
    public static double getConfiguredBubbleHeight() {
        ChatBubblesModule module = Objects.requireNonNull(instance, "ChatBubblesModule");
        return module.bubbleHeight.getValue();
    }

    /**
     * intValue truncates the value, but the slider's 100 ms step keeps it whole, so the default
     * 3000.0 becomes 3000.
     */
    public static int getConfiguredDisplayDurationMillis() {
        ChatBubblesModule module = Objects.requireNonNull(instance, "ChatBubblesModule");
        return module.displayDuration.getValue().intValue();
    }

    public static int getConfiguredFadeDurationMillis() {
        ChatBubblesModule module = Objects.requireNonNull(instance, "ChatBubblesModule");
        return module.fadeDuration.getValue().intValue();
    }

    public static int getConfiguredFadeInDurationMillis() {
        ChatBubblesModule module = Objects.requireNonNull(instance, "ChatBubblesModule");
        return module.fadeInDuration.getValue().intValue();
    }

    public static double getConfiguredUpwardSpeed() {
        ChatBubblesModule module = Objects.requireNonNull(instance, "ChatBubblesModule");
        return module.upwardSpeed.getValue();
    }

    /**
     * While field_1724 or field_1687 is null, the manager is cleared on every tick instead of
     * ticked, so no bubbles remain until both are present again.
     */
    private void handleClientTick(ClientTickEvent event) {
        class_310 client = event.client();
        if (client == null || client.field_1724 == null || client.field_1687 == null) {
            ChatBubbleManager.getInstance().clear();
            return;
        }
        ChatBubbleManager.getInstance().tick();
    }

    private void handleWorldRender(WorldRenderEvent event) {
        class_310 client = event.client();
        // Skips the frame when field_1724 or field_1687 is null or field_1690.field_1842 is set.
        // field_1773 is checked next because its rotation is needed for every bubble.
        if (client.field_1724 == null || client.field_1687 == null || client.field_1690.field_1842) {
            return;
        }
        if (client.field_1773 == null) {
            return;
        }

        List<ChatBubble> bubbles = ChatBubbleManager.getInstance().getBubbles();
        if (bubbles.isEmpty()) {
            return;
        }

        // A single timestamp is shared by all bubbles in this frame, so alpha and position are
        // evaluated at the same instant.
        long currentTime = System.currentTimeMillis();
        // Squared once per frame; the default of 64 blocks gives 4096.
        double maxDistanceSq = getMaxDistanceSquared();
        class_4587 matrices = event.matrices();
        class_4597.class_4598 consumers = event.consumers();
        boolean drewAnything = false;

        for (ChatBubble bubble : bubbles) {
            if (bubble == null) {
                continue;
            }
            float alpha = bubble.getAlpha(currentTime);
            // Bubbles with zero or negative alpha are skipped before any position or text work.
            if (alpha <= 0.0f) {
                continue;
            }
            class_243 bubblePos = bubble.getPosition(currentTime);
            if (bubblePos.method_1025(client.field_1724.method_19538()) > maxDistanceSq) {
                continue;
            }
            String text = bubble.getMessage().getString();
            if (text == null || text.isBlank()) {
                continue;
            }

            // The push and the pop in finally keep the matrix stack balanced even if drawing
            // throws, so later bubbles and the rest of the frame keep the original transform.
            matrices.method_22903();
            try {
                // Moves to the bubble's position relative to the camera, with a fixed upward nudge
                // of 0.07.
                matrices.method_22904(
                    bubblePos.field_1352 - event.cameraPos().field_1352,
                    (bubblePos.field_1351 - event.cameraPos().field_1351) + 0.07f,
                    bubblePos.field_1350 - event.cameraPos().field_1350
                );
                matrices.method_22907(client.field_1773.method_19418().method_23767());
                float scale = (float) textScale.getValue().doubleValue();
                // The negative Y factor flips the vertical axis; with the default of 0.025, one
                // text unit spans 0.025 world units.
                matrices.method_22905(scale, -scale, scale);

                // Half of method_1727's result, negated, is the x start of the text; a result of
                // 40 gives -20.
                float offset = -client.field_1772.method_1727(text) * 0.5f;
                // Text and background are faded by the same bubble alpha, so both fade together.
                int bubbleTextColor = applyAlpha(textColor.getValue().argb(), alpha);
                int bubbleBackgroundColor = resolveBackgroundColor(alpha);
                Matrix4f matrix = matrices.method_23760().method_23761();
                client.field_1772.method_27521(
                    text,
                    offset,
                    0.0f,
                    bubbleTextColor,
                    false,
                    matrix,
                    consumers,
                    class_327.class_6415.field_33993,
                    bubbleBackgroundColor,
                    15728880
                );
                // Marks that consumers received geometry this frame.
                drewAnything = true;
            } finally {
                matrices.method_22909();
            }
        }

        // Consumers are flushed only if at least one bubble was drawn.
        if (drewAnything) {
            consumers.method_22993();
        }
    }

    private void unsubscribeWorldRender() {
        if (worldRenderSubscription == null) {
            return;
        }
        // Close failures are ignored and the field is cleared anyway, so onDisable still goes on
        // to clear the manager.
        try {
            worldRenderSubscription.close();
        } catch (Exception ignored) {
        }
        worldRenderSubscription = null;
    }

    private double getMaxDistanceSquared() {
        double configured = maxDistance.getValue().doubleValue();
        return configured * configured;
    }

    /**
     * The configured color's own alpha is discarded and replaced by (1 - transparency/100) times
     * the bubble alpha, each passed through method_15363 with bounds 0 and 1. The default 85% with
     * a bubble alpha of 1.0 gives 0.15 * 255 = 38.25, which rounds to 38.
     */
    private int resolveBackgroundColor(float bubbleAlpha) {
        int configuredColor = backgroundColor.getValue().argb();
        int baseRgb = configuredColor & 0x00FFFFFF;
        float transparencyPercent = (float) backgroundTransparency.getValue().doubleValue() / 100.0f;
        float baseAlpha = class_3532.method_15363(1.0f - transparencyPercent, 0.0f, 1.0f);
        int alphaChannel = Math.round(class_3532.method_15363(bubbleAlpha * baseAlpha, 0.0f, 1.0f) * 255.0f);
        return (alphaChannel << 24) | baseRgb;
    }

    /**
     * Scales only the alpha channel and leaves the RGB unchanged. For 0xFFFFFFFF with a multiplier
     * of 0.5, round(127.5) = 128, giving 0x80FFFFFF.
     */
    private static int applyAlpha(int argb, float alphaMultiplier) {
        int alpha = (argb >>> 24) & 0xFF;
        int rgb = argb & 0x00FFFFFF;
        int outAlpha = Math.round(class_3532.method_15363(alphaMultiplier, 0.0f, 1.0f) * alpha);
        return (outAlpha << 24) | rgb;
    }
}
