/*
 * Runs a client-side overlay menu: static handlers subscribed to the event bus route key,
 * character, mouse button, scroll, cursor-lock and mouse-update events to the bind popup, the
 * colour picker popup and the panel, and cancel each event one of them consumes. The open state is
 * a volatile flag changed through setMenuOpen, which retargets the visibility and blur animators
 * and notifies the animations, panel, bind popup and input controller. Drawing scales the menu
 * around the viewport centre. Pointer input is first converted to framebuffer units and then
 * inverse-scaled by the same scale, so hit tests land on what was drawn. Nothing reacts to input
 * or draws until registerEventHandlers has run.
 */
package com.vallalor.menu;

import com.vallalor.event.Events;
import com.vallalor.event.input.CharTypedEvent;
import com.vallalor.event.input.CursorLockEvent;
import com.vallalor.event.input.KeyInputEvent;
import com.vallalor.event.input.MouseButtonEvent;
import com.vallalor.event.input.MouseScrollEvent;
import com.vallalor.event.input.MouseUpdateEvent;
import com.vallalor.event.render.RenderEvent;
import com.vallalor.menu.bind.BindPopupController;
import com.vallalor.menu.settings.ColorPickerPopupManager;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.bind.BindingMode;
import com.vallalor.module.client.MenuSettingsModule;
import com.vallalor.render.core.Renderer2D;
import com.vallalor.render.text.FontObject;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class MenuManager {

    private static final MenuInputController INPUT_CONTROLLER = new MenuInputController();
    private static final PanelComponent PANEL_COMPONENT = new PanelComponent();
    private static final MenuAnimations ANIMATIONS = MenuAnimations.getInstance();
    /**
     * Blur strength at a blur factor of 1; render passes 25 * blurFactor, so a factor of 0.5 asks
     * for 12.5.
     */
    private static final float MAX_BLUR_STRENGTH = 25.0f;
    /**
     * Alpha or blur factor at or below this counts as invisible, so the frame's drawing or blur
     * pass is skipped.
     */
    private static final float MIN_RENDER_ALPHA = 0.001f;
    /**
     * Scale multiplier at visibility 0 when the scale track is enabled; it rises linearly to 1 at
     * full visibility.
     */
    private static final float ANIMATION_MIN_SCALE_RATIO = 0.86f;
    /**
     * Scales within this distance of 1 are treated as exactly 1, so no transform is pushed and
     * cursor coordinates pass through unchanged.
     */
    private static final float SCALE_EPSILON = 0.0001f;

    /**
     * Guards registration so two racing callers cannot subscribe the handlers twice.
     */
    private static final Object EVENT_REGISTRATION_LOCK = new Object();

    /**
     * Volatile so a write by setMenuOpen is seen by readers on other threads without taking a
     * lock.
     */
    private static volatile boolean menuOpen = false;
    /**
     * Read without the lock as a fast path; it is set only after every subscription has been made.
     */
    private static volatile boolean eventsRegistered = false;
    private MenuManager() {
    }

    public static boolean isMenuOpen() {
        return menuOpen;
    }


    /**
     * Stays true after closing until the visibility animator settles, so the fade-out keeps being
     * drawn.
     */
    public static boolean shouldRender() {
        return menuOpen || !ANIMATIONS.menuVisibilityAnimator().isSettled();
    }

    /**
     * Uses the same visibility progress and scale resolution as render and mouse mapping, so
     * callers get the scale that is currently drawn.
     */
    public static float getCurrentLayoutScale() {
        MenuSettingsModule menuSettings = MenuSettingsModule.getInstanceIfAvailable();
        float visibilityProgress = clamp01(ANIMATIONS.menuVisibilityAnimator().getValue());
        return resolveCurrentScale(visibilityProgress, menuSettings);
    }

    /**
     * Inverse of menu visibility: 1 when fully closed, 0 when fully open; a progress of 0.3 gives
     * 0.7.
     */
    public static float getHudVisibilityAlpha() {
        return 1.0f - clamp01(ANIMATIONS.menuVisibilityAnimator().getValue());
    }

    /**
     * Double-checked registration: the unlocked check skips the lock once registered, and the
     * second check inside the lock stops a racing caller from subscribing again.
     */
    public static void registerEventHandlers() {
        if (eventsRegistered) {
            return;
        }

        synchronized (EVENT_REGISTRATION_LOCK) {
            if (eventsRegistered) {
                return;
            }

            Events.RENDER.subscribe(MenuManager::handleRenderEvent, 1_000_000);
            Events.KEY_INPUT.subscribe(MenuManager::handleKeyInputEvent, 1_000_000);
            Events.CHAR_TYPED.subscribe(MenuManager::handleCharTypedEvent, 1_000_000);
            Events.MOUSE_BUTTON.subscribe(MenuManager::handleMouseButtonEvent, 1_000_000);
            Events.MOUSE_SCROLL.subscribe(MenuManager::handleMouseScrollEvent, 1_000_000);
            Events.CURSOR_LOCK.subscribe(MenuManager::handleCursorLockEvent, 1_000_000);
            Events.MOUSE_UPDATE.subscribe(MenuManager::handleMouseUpdateEvent, 1_000_000);
            eventsRegistered = true;
        }
    }

    /**
     * Toggles or holds the menu from the configured key and returns true when it acted, so the
     * caller cancels the event. Repeat actions and events from any window other than the client's
     * method_4490 handle are ignored.
     */
    private static boolean handleKeyEvent(long windowHandle, int key, int action) {
        if (action != GLFW.GLFW_PRESS && action != GLFW.GLFW_RELEASE) {
            return false;
        }

        class_310 client = class_310.method_1551();
        if (client == null || client.method_22683() == null) {
            return false;
        }

        if (client.method_22683().method_4490() != windowHandle) {
            return false;
        }

        // Escape closes an open menu before the menu key is checked, whatever key is bound.
        if (key == GLFW.GLFW_KEY_ESCAPE && action == GLFW.GLFW_PRESS && menuOpen) {
            setMenuOpen(false);
            return true;
        }

        MenuSettingsModule module = MenuSettingsModule.getInstanceIfAvailable();
        KeyBinding binding = module == null ? null : module.getKeyBinding();
        // Falls back to right shift when there is no settings module or binding; a binding set to
        // GLFW_KEY_UNKNOWN disables the menu key entirely.
        int menuKey = binding == null ? GLFW.GLFW_KEY_RIGHT_SHIFT : binding.getKeyCode();
        if (menuKey == GLFW.GLFW_KEY_UNKNOWN) {
            return false;
        }
        if (key != menuKey) {
            return false;
        }

        // In HOLD mode a press opens the menu and a release closes it. Otherwise a press flips the
        // state, and a release changes nothing but is still reported as handled, so the release is
        // cancelled too.
        BindingMode mode = binding == null ? BindingMode.TOGGLE : binding.getMode();
        if (action == GLFW.GLFW_PRESS) {
            if (mode == BindingMode.HOLD) {
                setMenuOpen(true);
            } else {
                setMenuOpen(!menuOpen);
            }
        } else if (mode == BindingMode.HOLD) {
            setMenuOpen(false);
        }
        return true;
    }

    /**
     * Popups get the click first, the bind popup before the colour picker. A left, right or middle
     * click reaches the panel and is always reported as consumed, even if the panel hits nothing.
     * Other buttons pass through unless a popup claimed them.
     */
    private static boolean handleMouseClick(double mouseX, double mouseY, int button) {
        if (!menuOpen) {
            return false;
        }

        double[] adjustedCoordinates = mapToLayoutCoordinates(mouseX, mouseY);
        if (BindPopupController.getInstance().handleMouseClick(adjustedCoordinates[0], adjustedCoordinates[1], button)) {
            return true;
        }

        if (ColorPickerPopupManager.getInstance().handleMouseClick(adjustedCoordinates[0], adjustedCoordinates[1], button)) {
            return true;
        }

        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT
                && button != GLFW.GLFW_MOUSE_BUTTON_RIGHT
                && button != GLFW.GLFW_MOUSE_BUTTON_MIDDLE) {
            return false;
        }

        PANEL_COMPONENT.handleMouseClick(adjustedCoordinates[0], adjustedCoordinates[1], button);
        return true;
    }

    private static boolean handleMouseScroll(
            long windowHandle,
            double cursorX,
            double cursorY,
            double horizontal,
            double vertical
    ) {
        if (!menuOpen) {
            return false;
        }

        // Popups and the panel receive layout coordinates, the same space the panel is drawn in.
        double[] adjustedCoordinates = mapToLayoutCoordinates(cursorX, cursorY);

        if (BindPopupController.getInstance().handleMouseScroll(
                adjustedCoordinates[0],
                adjustedCoordinates[1],
                horizontal,
                vertical
        )) {
            return true;
        }

        if (ColorPickerPopupManager.getInstance().handleMouseScroll(
                adjustedCoordinates[0],
                adjustedCoordinates[1],
                horizontal,
                vertical
        )) {
            return true;
        }

        // A scroll with both deltas at or below 0.0001 is swallowed without reaching the panel.
        if (Math.abs(horizontal) <= 0.0001 && Math.abs(vertical) <= 0.0001) {
            return true;
        }

        class_310 client = class_310.method_1551();
        // With no client the scroll is still consumed, but a scroll from another window is let
        // through (returns false).
        if (client == null || client.method_22683() == null) {
            return true;
        }

        if (client.method_22683().method_4490() != windowHandle) {
            return false;
        }

        PANEL_COMPONENT.handleMouseScroll(adjustedCoordinates[0], adjustedCoordinates[1], horizontal, vertical);
        return true;
    }

    /**
     * Draws the menu and its popups for one frame. It skips the frame when nothing would be
     * visible, then pushes blur, alpha and scale and always undoes them in finally blocks,
     * whatever the panel or popups throw.
     */
    public static void render(Renderer2D renderer, FontObject font, int viewportWidth, int viewportHeight) {
        if (!shouldRender()) {
            return;
        }

        if (viewportWidth <= 0 || viewportHeight <= 0) {
            return;
        }

        float visibilityProgress = clamp01(ANIMATIONS.menuVisibilityAnimator().getValue());
        // A closing menu that has faded to near zero is not drawn.
        if (!menuOpen && visibilityProgress <= MIN_RENDER_ALPHA) {
            return;
        }

        MenuSettingsModule menuSettings = MenuSettingsModule.getInstanceIfAvailable();
        boolean fadeEnabled = menuSettings == null
                || menuSettings.isOpeningAnimationEnabled(MenuSettingsModule.AnimationTrack.FADE);
        boolean blurEnabled = menuSettings == null
                || menuSettings.isMenuBlurEnabled();
        // With fade disabled the menu stays fully opaque during the whole closing animation, so
        // only the check above ends drawing.
        float renderAlpha = fadeEnabled ? visibilityProgress : 1.0f;
        if (renderAlpha <= MIN_RENDER_ALPHA && fadeEnabled) {
            return;
        }

        // The blur factor is 0 when blur is off and 1 when fade is off, matching the blur animator
        // that setMenuOpen snaps in that case. Otherwise it follows the blur animator.
        float blurFactor = blurEnabled
                ? (fadeEnabled ? clamp01(ANIMATIONS.menuBlurAnimator().getValue()) : 1.0f)
                : 0.0f;
        float effectiveScale = resolveCurrentScale(visibilityProgress, menuSettings);
        // These null checks come after the early returns, so a null renderer or font only fails on
        // a frame that would actually draw.
        Objects.requireNonNull(renderer, "renderer");
        Objects.requireNonNull(font, "font");

        // One-element arrays serve as glfwGetCursorPos output parameters; they stay at 0 when no
        // client is available.
        double[] cursorX = new double[1];
        double[] cursorY = new double[1];
        class_310 client = class_310.method_1551();
        if (client != null && client.method_22683() != null) {
            long windowHandle = client.method_22683().method_4490();
            GLFW.glfwGetCursorPos(windowHandle, cursorX, cursorY);
            // Converts the cursor from window units to framebuffer units so it matches the
            // viewport size used for layout.
            cursorX[0] = toFramebufferCoordinate(cursorX[0], client.method_22683().method_4480(), viewportWidth);
            cursorY[0] = toFramebufferCoordinate(cursorY[0], client.method_22683().method_4507(), viewportHeight);
        }

        if (blurFactor > MIN_RENDER_ALPHA) {
            renderer.prepareBlur(MAX_BLUR_STRENGTH * blurFactor);
        }

        renderer.pushAlpha(renderAlpha);
        try {
            boolean appliedScale = false;
            if (Math.abs(effectiveScale - 1.0f) > SCALE_EPSILON) {
                // Scales around the viewport centre; applyInverseScale uses the same centre, so
                // the cursor maps back correctly.
                renderer.pushScale(effectiveScale, viewportWidth * 0.5f, viewportHeight * 0.5f);
                appliedScale = true;
            }

            try {
                // The inverse-scaled cursor drives hover and the bind popup's cursor, keeping both
                // aligned with the scaled drawing.
                double[] layoutCoordinates = applyInverseScale(cursorX[0], cursorY[0], effectiveScale, viewportWidth, viewportHeight);
                BindPopupController.getInstance().updateCursor(layoutCoordinates[0], layoutCoordinates[1]);
                PANEL_COMPONENT.render(
                        renderer,
                        font,
                        viewportWidth,
                        viewportHeight,
                        visibilityProgress,
                        menuOpen,
                        blurFactor,
                        effectiveScale,
                        layoutCoordinates[0],
                        layoutCoordinates[1]
                );
                // Popups are drawn after the panel so they appear on top of it.
                ColorPickerPopupManager.getInstance().render(renderer);
                BindPopupController.getInstance().render(renderer, font, viewportWidth, viewportHeight, blurFactor);
            } finally {
                if (appliedScale) {
                    renderer.popTransform();
                }
            }
        } finally {
            // Runs even when drawing throws, so the blur state and alpha stack are always
            // restored.
            renderer.invalidateScreenBlur();
            renderer.popAlpha();
        }
    }

    private static void handleRenderEvent(RenderEvent event) {
        render(event.renderer(), event.defaultFont(), event.viewportWidth(), event.viewportHeight());
    }

    /**
     * Order matters. The bind popup sees keys first, even while the menu is closed. Escape then
     * closes the menu. Next the panel may consume the key, and while it captures the keyboard
     * every key is cancelled, so typing the menu key into a field does not toggle the menu. Only
     * then is the menu key checked.
     */
    private static void handleKeyInputEvent(KeyInputEvent event) {
        if (BindPopupController.getInstance().handleKeyEvent(event.key(), event.scancode(), event.action(), event.modifiers())) {
            event.cancel();
            return;
        }

        if (menuOpen && event.key() == GLFW.GLFW_KEY_ESCAPE && event.action() == GLFW.GLFW_PRESS) {
            setMenuOpen(false);
            event.cancel();
            return;
        }

        if (menuOpen) {
            boolean consumed = PANEL_COMPONENT.handleKeyInput(event.key(), event.scancode(), event.action(), event.modifiers());
            if (consumed || PANEL_COMPONENT.isKeyboardCaptured()) {
                event.cancel();
                return;
            }
        }

        if (handleKeyEvent(event.window(), event.key(), event.action())) {
            event.cancel();
        }
    }

    /**
     * Characters go to the panel only while the menu is open and only from the client's own
     * window.
     */
    private static void handleCharTypedEvent(CharTypedEvent event) {
        if (!menuOpen) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client == null || client.method_22683() == null || client.method_22683().method_4490() != event.window()) {
            return;
        }

        if (PANEL_COMPONENT.handleCharTyped(event.codePoint(), event.modifiers())) {
            event.cancel();
        }
    }

    /**
     * Only presses are handled; releases always pass through.
     */
    private static void handleMouseButtonEvent(MouseButtonEvent event) {
        if (!event.isPress()) {
            return;
        }

        if (handleMouseClick(event.cursorX(), event.cursorY(), event.button())) {
            event.cancel();
        }
    }

    private static void handleMouseScrollEvent(MouseScrollEvent event) {
        if (handleMouseScroll(event.window(), event.cursorX(), event.cursorY(), event.horizontal(), event.vertical())) {
            event.cancel();
        }
    }

    /**
     * While the menu is open, cursor locking is cancelled so the pointer stays free.
     */
    private static void handleCursorLockEvent(CursorLockEvent event) {
        if (menuOpen) {
            event.cancel();
        }
    }

    /**
     * The bind popup gets the first chance even while the menu is closed. Otherwise every mouse
     * update is cancelled while the menu is open.
     */
    private static void handleMouseUpdateEvent(MouseUpdateEvent event) {
        if (BindPopupController.getInstance().handleMouseUpdateEvent(event)) {
            event.cancel();
            return;
        }

        if (menuOpen) {
            event.cancel();
        }
    }

    /**
     * Returns early when the state is unchanged, so repeated calls neither restart animations nor
     * notify components again.
     */
    public static void setMenuOpen(boolean open) {
        if (menuOpen == open) {
            return;
        }

        menuOpen = open;
        float target = open ? 1.0f : 0.0f;
        MenuSettingsModule menuSettings = MenuSettingsModule.getInstanceIfAvailable();
        boolean allAnimationsDisabled = areAllOpeningAnimationsDisabled(menuSettings);
        boolean fadeEnabled = menuSettings == null
                || menuSettings.isOpeningAnimationEnabled(MenuSettingsModule.AnimationTrack.FADE);
        // With every opening animation disabled, both animators jump straight to the target
        // instead of easing.
        if (allAnimationsDisabled) {
            ANIMATIONS.menuVisibilityAnimator().snapTo(target);
            ANIMATIONS.menuBlurAnimator().snapTo(target);
        } else {
            ANIMATIONS.menuVisibilityAnimator().setTarget(target);
            if (fadeEnabled) {
                ANIMATIONS.menuBlurAnimator().setTarget(target);
            } else {
                // With fade disabled the blur animator is snapped, matching render, which uses a
                // blur factor of 1 in that case.
                ANIMATIONS.menuBlurAnimator().snapTo(target);
            }
        }

        if (open) {
            ANIMATIONS.handleMenuOpened();
            PANEL_COMPONENT.handleMenuOpened();
        } else {
            ANIMATIONS.handleMenuClosed();
            PANEL_COMPONENT.handleMenuClosed();
            // The bind popup is dismissed at once rather than animating out with the menu.
            BindPopupController.getInstance().closeImmediately();
        }

        class_310 client = class_310.method_1551();
        if (open) {
            INPUT_CONTROLLER.handleMenuOpening(client);
        } else {
            INPUT_CONTROLLER.handleMenuClosing(client);
        }
    }

    /**
     * Returns false when the module is unavailable, matching the rest of the class, which treats
     * every track as enabled without settings.
     */
    private static boolean areAllOpeningAnimationsDisabled(MenuSettingsModule menuSettings) {
        if (menuSettings == null) {
            return false;
        }

        for (MenuSettingsModule.AnimationTrack track : MenuSettingsModule.AnimationTrack.values()) {
            if (menuSettings.isOpeningAnimationEnabled(track)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing while the menu is closed.
     */
    public static void ensureCursorVisible() {
        if (menuOpen) {
            INPUT_CONTROLLER.ensureCursorVisible(class_310.method_1551());
        }
    }

    private static float clamp01(float value) {
        if (value <= 0.0f) {
            return 0.0f;
        }
        if (value >= 1.0f) {
            return 1.0f;
        }
        return value;
    }

    /**
     * Maps a raw cursor position to layout coordinates the same way render does: window units to
     * framebuffer units, then inverse-scaled about the centre. Without a client or with a
     * non-positive viewport, the input is returned unchanged.
     */
    private static double[] mapToLayoutCoordinates(double mouseX, double mouseY) {
        class_310 client = class_310.method_1551();
        if (client == null || client.method_22683() == null) {
            return new double[]{mouseX, mouseY};
        }

        int viewportWidth = client.method_22683().method_4489();
        int viewportHeight = client.method_22683().method_4506();
        if (viewportWidth <= 0 || viewportHeight <= 0) {
            return new double[]{mouseX, mouseY};
        }

        mouseX = toFramebufferCoordinate(mouseX, client.method_22683().method_4480(), viewportWidth);
        mouseY = toFramebufferCoordinate(mouseY, client.method_22683().method_4507(), viewportHeight);

        float visibilityProgress = clamp01(ANIMATIONS.menuVisibilityAnimator().getValue());
        MenuSettingsModule menuSettings = MenuSettingsModule.getInstanceIfAvailable();
        float effectiveScale = resolveCurrentScale(visibilityProgress, menuSettings);
        return applyInverseScale(mouseX, mouseY, effectiveScale, viewportWidth, viewportHeight);
    }

    /**
     * Undoes a scale about the viewport centre. With a width of 1000 and a scale of 0.5, x = 300
     * maps to 500 + (300 - 500) / 0.5 = 100.
     */
    private static double[] applyInverseScale(
            double mouseX,
            double mouseY,
            float scale,
            int viewportWidth,
            int viewportHeight
    ) {
        if (Math.abs(scale - 1.0f) <= SCALE_EPSILON) {
            return new double[]{mouseX, mouseY};
        }
        double centerX = viewportWidth * 0.5;
        double centerY = viewportHeight * 0.5;
        double adjustedX = centerX + ((mouseX - centerX) / scale);
        double adjustedY = centerY + ((mouseY - centerY) / scale);
        return new double[]{adjustedX, adjustedY};
    }

    /**
     * Rescales by the framebuffer-to-window ratio: with a window of 800 and a framebuffer of 1600,
     * 100 becomes 200. Non-finite coordinates and non-positive sizes are returned unchanged.
     */
    private static double toFramebufferCoordinate(double cursorCoordinate, int windowDimension, int framebufferDimension) {
        if (!Double.isFinite(cursorCoordinate)) {
            return cursorCoordinate;
        }

        if (windowDimension <= 0 || framebufferDimension <= 0) {
            return cursorCoordinate;
        }

        return cursorCoordinate * ((double) framebufferDimension / windowDimension);
    }

    /**
     * Smooths the configured scale through animateMenuScale, snapping whenever the menu is closed,
     * then applies the opening multiplier only when the scale track is enabled.
     */
    private static float resolveCurrentScale(float visibilityProgress, MenuSettingsModule menuSettings) {
        float configuredScale = resolveConfiguredScale(menuSettings);
        boolean forceSnap = !menuOpen;
        float smoothedScale = ANIMATIONS.animateMenuScale(configuredScale, forceSnap);
        if (!isScaleAnimationEnabled(menuSettings)) {
            return smoothedScale;
        }
        return smoothedScale * computeAnimatedScaleMultiplier(visibilityProgress);
    }

    private static float resolveConfiguredScale(MenuSettingsModule menuSettings) {
        if (menuSettings == null) {
            return 1.0f;
        }

        return (float) menuSettings.getMenuScaleValue();
    }

    private static boolean isScaleAnimationEnabled(MenuSettingsModule menuSettings) {
        return menuSettings == null
                || menuSettings.isOpeningAnimationEnabled(MenuSettingsModule.AnimationTrack.SCALE);
    }

    /**
     * Linear blend from 0.86 to 1 over visibility progress, clamped at both ends; a progress of
     * 0.5 gives 0.86 + 0.14 * 0.5 = 0.93.
     */
    private static float computeAnimatedScaleMultiplier(float visibilityProgress) {
        if (visibilityProgress <= 0.0f) {
            return ANIMATION_MIN_SCALE_RATIO;
        }
        if (visibilityProgress >= 1.0f) {
            return 1.0f;
        }
        return ANIMATION_MIN_SCALE_RATIO + ((1.0f - ANIMATION_MIN_SCALE_RATIO) * visibilityProgress);
    }

}
