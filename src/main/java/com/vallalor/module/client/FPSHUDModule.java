/*
 * Draws a small draggable panel on the client HUD that shows the frame rate, with the number and
 * its visible width eased by springs. Enabling subscribes handleRenderEvent to render events, and
 * disabling closes that subscription. Both reset animationInitialized, so the first frame after
 * enabling snaps to the current value instead of easing from an old one. Each frame, renderPanel
 * bails out early, or opens a drag session that may move panelX/panelY. It then draws blur, fill,
 * outline and label under a pushed alpha, and finally the value, clipped to the animated width.
 */
package com.vallalor.module.client;

import com.vallalor.event.Events;
import com.vallalor.event.render.RenderEvent;
import com.vallalor.menu.MenuManager;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.Module;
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
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class FPSHUDModule extends Module {
    private static final float PANEL_MARGIN = 12f;
    private static final float PANEL_WIDTH = 90f;
    private static final float PANEL_PADDING = 12f;
    private static final float PANEL_CORNER_RADIUS = 8f;
    private static final float PANEL_BORDER_THICKNESS = 1f;
    private static final float TEXT_SIZE = 14f;
    private static final float VALUE_CLIP_PADDING = 2f;
    /**
     * Two separate springs let the displayed number and its clip width settle at their own rates.
     */
    private static final SpringConfig VALUE_SPRING = SpringConfig.of(3.1f, 0.88f);
    private static final SpringConfig WIDTH_SPRING = SpringConfig.of(3.8f, 0.9f);
    private static final float ANIMATION_TOLERANCE = 0.001f;
    private static final int PANEL_BACKGROUND_COLOR = Color.getRGB(0x121010, 0.45);
    private static final int LABEL_TEXT_COLOR = Color.getRGB(0xCBD5E1, 0.9);
    private static final float BLUR_STRENGTH = 5f;
    private static final String DRAG_HANDLE_ID = "module.fps_hud";

    /**
     * Handle returned by Events.RENDER.subscribe; null while unsubscribed, and closed and cleared
     * by unsubscribe.
     */
    private AutoCloseable renderSubscription;
    /**
     * Starting position; each frame overwrites it with the drag session's result, so a drag
     * carries over to later frames.
     */
    private float panelX = 112f;
    private float panelY = 62f;
    private final SpringFloatAnimator fpsAnimator;
    private final SpringFloatAnimator valueWidthAnimator;
    /**
     * False until the first frame after enable or disable; it makes updateAnimatedFps snap both
     * animators rather than ease them.
     */
    private boolean animationInitialized;

    public FPSHUDModule() {
        super(
                "FPS HUD",
                "baltikavisuals:icons/module/fps_hud",
                "Shows your current FPS.",
                ModuleCategory.CLIENT,
                new KeyBinding(GLFW.GLFW_KEY_UNKNOWN)
        );
        var animationSystem = AnimationSystem.getInstance();
        this.fpsAnimator = new SpringFloatAnimator(animationSystem, VALUE_SPRING, 0f, 0f, 2000f, ANIMATION_TOLERANCE, ANIMATION_TOLERANCE);
        this.valueWidthAnimator = new SpringFloatAnimator(animationSystem, WIDTH_SPRING, 0f, 0f, 66f, ANIMATION_TOLERANCE, ANIMATION_TOLERANCE);
    }

    @Override
    protected void onEnable() {
        // Closes any earlier subscription first, so enabling twice cannot leave two handlers
        // drawing the panel.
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
        class_310 mc = class_310.method_1551();
        // Returning here, before beginDrag, means no drag session is opened for a frame that draws
        // nothing.
        if (mc.field_1724 == null) {
            return;
        }

        if (HudScreenVisibility.shouldHide(mc)) {
            return;
        }

        // A fully faded HUD skips all drawing, including the drag session, rather than drawing
        // invisibly.
        float hudAlpha = MenuManager.getHudVisibilityAlpha();
        if (hudAlpha <= 0.001f) {
            return;
        }

        Renderer2D renderer = event.renderer();

        FontObject titleFont = FontRegistry.INTER_SEMIBOLD;
        FontObject labelFont = FontRegistry.INTER_MEDIUM;
        // Only the height of "FPS" is used: the panel is that height plus 12 of padding above and
        // below.
        float textHeight = renderer.measureText(titleFont, "FPS", TEXT_SIZE).height;

        float panelHeight = PANEL_PADDING * 2f + textHeight;

        DraggableManager draggableManager = DraggableManager.getInstance();
        // beginDrag gets the current rectangle and returns the position to draw at, possibly moved
        // by the mouse; it is paired with endDrag after drawing.
        DraggableManager.DragSession dragSession = draggableManager.beginDrag(
                DRAG_HANDLE_ID,
                panelX,
                panelY,
                PANEL_WIDTH,
                panelHeight
        );
        panelX = dragSession.positionX();
        panelY = dragSession.positionY();

        float x = panelX;
        float y = panelY;

        // The fill is inset by the 1px border: 90 wide becomes 88, and radius 8 becomes 7, so it
        // sits inside the outline drawn around the outer rectangle; Math.max keeps the radius from
        // going negative.
        float innerX = x + PANEL_BORDER_THICKNESS;
        float innerY = y + PANEL_BORDER_THICKNESS;
        float innerWidth = PANEL_WIDTH - (PANEL_BORDER_THICKNESS * 2f);
        float innerHeight = panelHeight - (PANEL_BORDER_THICKNESS * 2f);
        float innerRadius = Math.max(0f, PANEL_CORNER_RADIUS - PANEL_BORDER_THICKNESS);

        // The try/finally restores the alpha even if a draw call throws.
        renderer.pushAlpha(hudAlpha);
        try {
            // Blur is drawn first so the translucent fill and the text sit on top of it.
            if (shouldRenderBlur()) {
                renderer.prepareBlur(HudBlurSupport.resolveStrength(event.viewportWidth(), event.viewportHeight(), BLUR_STRENGTH));
                renderer.blur(x, y, PANEL_WIDTH, panelHeight, PANEL_CORNER_RADIUS, 1f);
            }
            renderer.rect(innerX, innerY, innerWidth, innerHeight, innerRadius, PANEL_BACKGROUND_COLOR);

            int outlineColor = Color.getRGB(0x514F4D, 0.6f);
            renderer.rectOutline(x, y, PANEL_WIDTH, panelHeight, PANEL_CORNER_RADIUS, outlineColor, PANEL_BORDER_THICKNESS);

            int accentColor = Color.getRGB(Colors.getClientPrimary(), 1.0);

            float labelX = x + PANEL_PADDING;
            float valueX = x + PANEL_WIDTH - PANEL_PADDING;
            // Places the baseline 0.8 of the text height below the top padding, which roughly
            // centres the text vertically.
            float textY = y + PANEL_PADDING + textHeight * 0.8f;

            renderer.text(labelFont, labelX, textY, TEXT_SIZE, "FPS", LABEL_TEXT_COLOR, "l");

            // This must run before renderAnimatedValue, because it sets the width target that the
            // clip reads.
            String fpsText = updateAnimatedFps(renderer, titleFont, mc);
            renderAnimatedValue(renderer, titleFont, valueX, textY, textHeight, y, panelHeight, fpsText, accentColor);
        } finally {
            renderer.popAlpha();
        }

        draggableManager.endDrag(dragSession);
    }

    private String updateAnimatedFps(Renderer2D renderer, FontObject valueFont, class_310 client) {
        // Negative readings are clamped to 0 before they reach the animator.
        int currentFps = Math.max(0, client.method_47599());
        if (!animationInitialized) {
            // First frame: both animators jump straight to the current values, so the number does
            // not count up from 0.
            this.fpsAnimator.snapTo(currentFps);
            String initialText = formatFps(Math.round((float) currentFps));
            this.valueWidthAnimator.snapTo(measureAnimatedWidth(renderer, valueFont, initialText));
            this.animationInitialized = true;
            return initialText;
        }

        this.fpsAnimator.setTarget(currentFps);
        // The text shows the rounded eased value, for example 59.6 gives "60", and the width
        // target follows that string, so the clip tracks the digits actually shown.
        String animatedText = formatFps(Math.round(fpsAnimator.getValue()));
        this.valueWidthAnimator.setTarget(measureAnimatedWidth(renderer, valueFont, animatedText));
        return animatedText;
    }

    private void renderAnimatedValue(
            Renderer2D renderer,
            FontObject font,
            float rightX,
            float baseline,
            float textHeight,
            float panelY,
            float panelHeight,
            String value,
            int color
    ) {
        // While the eased width is zero or below, no value is drawn at all.
        float clipWidth = Math.max(0f, valueWidthAnimator.getValue());
        if (clipWidth <= 0f) {
            return;
        }

        // The clip extends 2 beyond the text on each side: with rightX 190 and a width of 20,
        // clipX is 168 and the clip width is 24. Its height covers the whole panel.
        int clipX = Math.round(rightX - clipWidth - VALUE_CLIP_PADDING);
        int clipY = Math.round(panelY);
        int clipWidthRounded = Math.max(0, Math.round(clipWidth + (VALUE_CLIP_PADDING * 2f)));
        int clipHeightRounded = Math.max(0, Math.round(Math.max(panelHeight, textHeight + (PANEL_PADDING * 2f))));

        renderer.pushClipRect(clipX, clipY, clipWidthRounded, clipHeightRounded);
        try {
            renderer.text(font, rightX, baseline, TEXT_SIZE, value, color, "r");
        } finally {
            renderer.popClipRect();
        }
    }

    /**
     * Caps the width at 66, the panel's content width (90 minus 12 on each side), which is the
     * same 66 given to the width animator.
     */
    private float measureAnimatedWidth(Renderer2D renderer, FontObject font, String value) {
        return Math.min(
                PANEL_WIDTH - (PANEL_PADDING * 2f),
                renderer.measureText(font, value, TEXT_SIZE).width
        );
    }

    /**
     * Clamps negative values to 0 before turning the number into text.
     */
    private static String formatFps(int fps) {
        return String.valueOf(Math.max(0, fps));
    }

    private void unsubscribe() {
        if (renderSubscription == null) {
            return;
        }

        // Close failures are swallowed so the field is still cleared and a later enable subscribes
        // again.
        try {
            renderSubscription.close();
        } catch (Exception ignored) {
        }

        renderSubscription = null;
    }

    private boolean shouldRenderBlur() {
        // If MenuSettingsModule is not available, blur stays on by default.
        MenuSettingsModule menuSettings = MenuSettingsModule.getInstanceIfAvailable();
        return menuSettings == null || menuSettings.isHudBlurEnabled();
    }
}
