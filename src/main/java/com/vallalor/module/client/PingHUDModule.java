/*
 * Draws a draggable HUD panel with a "Ping" label and an animated millisecond value on every
 * render event while the module is enabled. onEnable subscribes handleRenderEvent to Events.RENDER
 * and onDisable closes that subscription; both reset the animation flag so the next shown frame
 * snaps instead of springing. Each frame, renderPanel routes the panel rectangle through a
 * DraggableManager begin/end pair, then draws blur, background and border under a pushed HUD
 * alpha. updateAnimatedPing moves two springs, one for the number and one for its width, and
 * renderAnimatedValue clips the right-aligned text to that animated width.
 */
package com.vallalor.module.client;

import com.vallalor.event.Events;
import com.vallalor.event.render.RenderEvent;
import com.vallalor.menu.MenuManager;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.render.animation.AnimationSystem;
import com.vallalor.render.animation.SpringConfig;
import com.vallalor.render.animation.SpringFloatAnimator;
import com.vallalor.render.core.Renderer2D;
import com.vallalor.render.text.FontObject;
import com.vallalor.render.text.FontRegistry;
import com.vallalor.render.utils.Color;
import com.vallalor.ui.Colors;
import com.vallalor.ui.draggable.DraggableManager;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class PingHUDModule extends com.vallalor.module.Module {
    private static final float PANEL_MARGIN = 12.0F;
    private static final float PANEL_WIDTH = 100.0F;
    private static final float PANEL_PADDING = 12.0F;
    private static final float PANEL_CORNER_RADIUS = 8.0F;
    private static final float PANEL_BORDER_THICKNESS = 1.0F;
    private static final float TEXT_SIZE = 14.0F;
    private static final float VALUE_CLIP_PADDING = 2.0F;
    private static final SpringConfig VALUE_SPRING = SpringConfig.of(3.1F, 0.88F);
    private static final SpringConfig WIDTH_SPRING = SpringConfig.of(3.8F, 0.9F);
    private static final float ANIMATION_TOLERANCE = 0.001F;
    private static final int PANEL_BACKGROUND_COLOR =
            Color.getRGB(0x121010, 0.45);
    private static final int LABEL_TEXT_COLOR =
            Color.getRGB(0xCBD5E1, 0.9);
    private static final float BLUR_STRENGTH = 5.0F;
    private static final String DRAG_HANDLE_ID = "module.ping_hud";

    /**
     * Handle returned by the render subscription; it is null whenever no subscription is open,
     * which unsubscribe relies on.
     */
    private AutoCloseable renderSubscription;

    /**
     * Panel position kept across frames and replaced each frame by the drag session's result.
     */
    private float panelX = PANEL_MARGIN;
    private float panelY = 62.0F;

    private final SpringFloatAnimator pingAnimator;
    private final SpringFloatAnimator valueWidthAnimator;
    /**
     * While false, the next updateAnimatedPing snaps both springs to the current ping instead of
     * animating toward it.
     */
    private boolean animationInitialized;

    public PingHUDModule() {
        super(
                "Ping HUD",
                "baltikavisuals:icons/module/ping_hud",
                "Shows your current ping to the server.",
                ModuleCategory.CLIENT,
                new KeyBinding(GLFW.GLFW_KEY_UNKNOWN)
        );

        AnimationSystem animationSystem = AnimationSystem.getInstance();
        this.pingAnimator = new SpringFloatAnimator(animationSystem, VALUE_SPRING, 0.0F, 0.0F, 1000.0F, ANIMATION_TOLERANCE, ANIMATION_TOLERANCE);
        this.valueWidthAnimator = new SpringFloatAnimator(animationSystem, WIDTH_SPRING, 0.0F, 0.0F, 76.0F, ANIMATION_TOLERANCE, ANIMATION_TOLERANCE);
    }

    @Override
    protected void onEnable() {
        // Closing any earlier subscription first keeps a repeated enable from leaving two render
        // handlers registered.
        unsubscribe();
        this.animationInitialized = false;
        this.renderSubscription = Events.RENDER.subscribe(this::handleRenderEvent, 0);
    }

    @Override
    protected void onDisable() {
        unsubscribe();
        this.animationInitialized = false;
    }

    private void handleRenderEvent(RenderEvent event) {
        Objects.requireNonNull(event, "event");
        renderPanel(event);
    }

    private void renderPanel(RenderEvent event) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // getPing later dereferences mc.field_1724, so a null here must stop the frame before any
        // ping lookup.
        if (mc.field_1724 == null) {
            return;
        }

        if (HudScreenVisibility.shouldHide(mc)) {
            return;
        }

        float hudAlpha = MenuManager.getHudVisibilityAlpha();
        // A HUD alpha at or below the tolerance would draw nothing visible, so the whole frame is
        // skipped.
        if (hudAlpha <= ANIMATION_TOLERANCE) {
            return;
        }

        Renderer2D renderer = event.renderer();
        FontObject headerFont = FontRegistry.INTER_SEMIBOLD;
        FontObject labelFont = FontRegistry.INTER_MEDIUM;

        float textHeight = renderer.measureText(headerFont, "Ping", TEXT_SIZE).height;
        // With a measured text height of 14, the panel is 12 + 12 + 14 = 38 units tall.
        float panelHeight = PANEL_PADDING * 2.0F + textHeight;

        DraggableManager draggableManager = DraggableManager.getInstance();
        // beginDrag gets the current rectangle and returns a possibly moved position; endDrag runs
        // only after drawing, so drawing uses the dragged position.
        DraggableManager.DragSession dragSession = draggableManager.beginDrag(
                DRAG_HANDLE_ID,
                panelX, panelY,
                PANEL_WIDTH, panelHeight
        );

        panelX = dragSession.positionX();
        panelY = dragSession.positionY();

        float x = panelX;
        float y = panelY;
        float width = PANEL_WIDTH;
        float innerX = x + PANEL_BORDER_THICKNESS;
        float innerY = y + PANEL_BORDER_THICKNESS;
        float innerWidth = width - (PANEL_BORDER_THICKNESS * 2.0F);
        float innerHeight = panelHeight - (PANEL_BORDER_THICKNESS * 2.0F);
        // The background sits inside the 1-unit border: a 100-wide panel gets a 98-wide fill with
        // radius 7 instead of 8.
        float innerRadius = Math.max(0.0F, PANEL_CORNER_RADIUS - PANEL_BORDER_THICKNESS);

        renderer.pushAlpha(hudAlpha);
        // The finally block keeps pushAlpha and popAlpha paired even if a draw call throws.
        try {
            if (shouldRenderBlur()) {
                renderer.prepareBlur(HudBlurSupport.resolveStrength(event.viewportWidth(), event.viewportHeight(), BLUR_STRENGTH));
                renderer.blur(x, y, width, panelHeight, PANEL_CORNER_RADIUS, 1.0F);
            }

            renderer.rect(innerX, innerY, innerWidth, innerHeight, innerRadius, PANEL_BACKGROUND_COLOR);

            int borderColor = Color.getRGB(0x514F4D, 0.6F);
            renderer.rectOutline(x, y, width, panelHeight, PANEL_CORNER_RADIUS, borderColor, PANEL_BORDER_THICKNESS);

            int valueColor = Color.getRGB(Colors.getClientPrimary(), 1.0);
            float rightX = x + PANEL_WIDTH - PANEL_PADDING;
            // The value is right-aligned at x + 88, and the baseline sits 80% of the text height
            // below the top padding.
            float baselineY = y + PANEL_PADDING + (textHeight * 0.8F);

            renderer.text(labelFont, x + PANEL_PADDING, baselineY, TEXT_SIZE, "Ping", LABEL_TEXT_COLOR, "l");
            // Must run before renderAnimatedValue, because it sets the width target that the clip
            // reads.
            String pingValue = updateAnimatedPing(renderer, headerFont, mc);
            renderAnimatedValue(renderer, headerFont, rightX, baselineY, textHeight, y, panelHeight, pingValue, valueColor);
        } finally {
            renderer.popAlpha();
        }

        draggableManager.endDrag(dragSession);
    }

    private String updateAnimatedPing(Renderer2D renderer, FontObject valueFont, net.minecraft.class_310 client) {
        int currentPing = getPing(client);
        if (!animationInitialized) {
            float snappedValue = currentPing;
            pingAnimator.snapTo(snappedValue);
            String initialText = formatPing(Math.round(snappedValue));
            valueWidthAnimator.snapTo(measureAnimatedWidth(renderer, valueFont, initialText));
            animationInitialized = true;
            return initialText;
        }

        pingAnimator.setTarget(currentPing);
        // If the ping jumps from 40 to 120, the shown text passes through intermediate values such
        // as 73ms while the spring settles.
        String animatedText = formatPing(Math.round(pingAnimator.getValue()));
        // The width target follows the intermediate text, so the clip grows or shrinks together
        // with the digits.
        valueWidthAnimator.setTarget(measureAnimatedWidth(renderer, valueFont, animatedText));
        return animatedText;
    }

    private void renderAnimatedValue(Renderer2D renderer, FontObject font, float rightX, float baselineY, float textHeight,
                                     float panelY, float panelHeight, String value, int color) {
        float clipWidth = Math.max(0.0F, valueWidthAnimator.getValue());
        // A zero animated width, such as right after snapping to an empty measurement, draws no
        // value at all.
        if (clipWidth <= 0.0F) {
            return;
        }

        // Clip the right-aligned value to the animated width so width changes slide smoothly.
        int clipX = Math.round(rightX - clipWidth - VALUE_CLIP_PADDING);
        int clipY = Math.round(panelY);
        // The clip reaches 2 units past the text on each side: with rightX 100 and width 30, it
        // starts at 68 and is 34 wide.
        int clipWidthInt = Math.max(0, Math.round(clipWidth + (VALUE_CLIP_PADDING * 2.0F)));
        // The clip covers the full panel height, so only the horizontal extent animates.
        int clipHeightInt = Math.max(0, Math.round(Math.max(panelHeight, textHeight + PANEL_PADDING * 2.0F)));

        renderer.pushClipRect(clipX, clipY, clipWidthInt, clipHeightInt);
        try {
            renderer.text(font, rightX, baselineY, TEXT_SIZE, value, color, "r");
        } finally {
            renderer.popClipRect();
        }
    }

    private float measureAnimatedWidth(Renderer2D renderer, FontObject font, String value) {
        // Width is capped at 100 − 2 × 12 = 76, the same figure passed to valueWidthAnimator, so
        // the value never spills into the padding.
        return Math.min(PANEL_WIDTH - (PANEL_PADDING * 2.0F), renderer.measureText(font, value, TEXT_SIZE).width);
    }

    private static String formatPing(int ping) {
        // Negative values are clamped, so -1 formats as "0ms".
        return Math.max(0, ping) + "ms";
    }

    private int getPing(net.minecraft.class_310 mc) {
        // With no method_1562 result there is nothing to look up, and the panel shows 0ms.
        if (mc.method_1562() == null) {
            return 0;
        }
        // The entry is looked up with the player's method_5667 value; the player was null-checked
        // in renderPanel.
        net.minecraft.class_640 entry = mc.method_1562().method_2871(mc.field_1724.method_5667());
        // A missing entry also gives 0, not an exception.
        return entry != null ? entry.method_2959() : 0;
    }

    private void unsubscribe() {
        if (renderSubscription == null) {
            return;
        }

        // Exceptions from close are ignored, and the field is cleared either way, so a second call
        // does nothing.
        try {
            renderSubscription.close();
        } catch (Exception ignored) {
        }
        renderSubscription = null;
    }

    private boolean shouldRenderBlur() {
        MenuSettingsModule menuSettings = MenuSettingsModule.getInstanceIfAvailable();
        // When the settings module is unavailable, blur defaults to on.
        return menuSettings == null || menuSettings.isHudBlurEnabled();
    }
}
