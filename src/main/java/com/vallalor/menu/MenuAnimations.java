package com.vallalor.menu;

import com.vallalor.render.animation.AnimationSystem;
import com.vallalor.render.animation.LinearFloatAnimator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The menu's animators: visibility (0 hidden to 1 shown), blur (0 to 1) and the smoothed
 * configured menu scale. MenuManager retargets them; AnimationSystem advances them each frame.
 */
@Environment(EnvType.CLIENT)
public final class MenuAnimations {
    private static final MenuAnimations INSTANCE = new MenuAnimations();

    private final LinearFloatAnimator visibility = new LinearFloatAnimator(AnimationSystem.getInstance(), 0f, 0f, 1f, 0.18f, 0.001f);
    private final LinearFloatAnimator blur = new LinearFloatAnimator(AnimationSystem.getInstance(), 0f, 0f, 1f, 0.25f, 0.001f);
    /**
     * Only this animator is reached through animateMenuScale and the open and close hooks. The
     * other two are retargeted by their callers.
     */
    private final LinearFloatAnimator scale = new LinearFloatAnimator(AnimationSystem.getInstance(), 1f, 0.1f, 4f, 0.15f, 0.0005f);

    private MenuAnimations() {
    }

    public static MenuAnimations getInstance() {
        return INSTANCE;
    }

    public LinearFloatAnimator menuVisibilityAnimator() {
        return visibility;
    }

    public LinearFloatAnimator menuBlurAnimator() {
        return blur;
    }

    /**
     * Smooths changes of the configured scale while open; snaps when asked (menu closed). Calling
     * it several times a frame with the same value changes nothing.
     */
    public float animateMenuScale(float configuredScale, boolean forceSnap) {
        // Both branches leave the target at configuredScale, so repeated calls in a frame are
        // idempotent.
        if (forceSnap) {
            scale.snapTo(configuredScale);
        } else {
            scale.setTarget(configuredScale);
        }
        // While animating, the returned value lags the target.
        return scale.getValue();
    }

    /**
     * A scale change made while closed is already snapped, so opening starts from the configured scale.
     */
    public void handleMenuOpened() {
        // Open and close both snap to the current target, so a scale animation still in flight
        // ends at either transition.
        scale.snapTo(scale.getTarget());
    }

    public void handleMenuClosed() {
        scale.snapTo(scale.getTarget());
    }
}
