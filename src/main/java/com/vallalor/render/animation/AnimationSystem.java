package com.vallalor.render.animation;

import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Advances the registered animators once per rendered frame. An animator stays registered while
 * its update returns true.
 */
@Environment(EnvType.CLIENT)
public final class AnimationSystem {
    private static final AnimationSystem INSTANCE = new AnimationSystem();

    /**
     * The list is copy-on-write, so tick can remove finished animators while looping, and the loop
     * works on a snapshot taken when it starts.
     */
    private final CopyOnWriteArrayList<Animated> animators = new CopyOnWriteArrayList<>();
    private long lastTickNanos = -1L;

    private AnimationSystem() {
    }

    public static AnimationSystem getInstance() {
        return INSTANCE;
    }

    public void ensureRegistered(Animated animated) {
        if (animated != null) {
            // addIfAbsent keeps one entry per animator, so repeated setTarget calls never update
            // it twice in a frame.
            animators.addIfAbsent(animated);
        }
    }

    public void unregister(Animated animated) {
        animators.remove(animated);
    }

    /**
     * Called once per frame by the render publisher; the first call advances by zero seconds.
     */
    public void tick() {
        long now = System.nanoTime();
        // Nanoseconds to seconds, e.g. 16_666_667 ns gives about 0.0167 s.
        float deltaSeconds = lastTickNanos < 0L ? 0f : (now - lastTickNanos) / 1_000_000_000f;
        lastTickNanos = now;
        for (Animated animated : animators) {
            if (!animated.update(deltaSeconds)) {
                animators.remove(animated);
            }
        }
    }

    /** Something advanced every frame. */
    @Environment(EnvType.CLIENT)
    public interface Animated {
        /** Returns true to keep being updated, false once finished. */
        boolean update(float deltaSeconds);
    }
}
