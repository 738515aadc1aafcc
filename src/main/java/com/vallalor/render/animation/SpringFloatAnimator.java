/*
 * Animates a float as a damped spring, integrated in fixed substeps each frame. setTarget clamps
 * the target and registers the animator with the AnimationSystem when it is away from rest. Each
 * tick then calls update, which moves value and velocity toward the target and returns false once
 * both are within tolerance, so the system drops it. snapTo jumps straight to a value and
 * unregisters. Every member touching value, velocity or target is synchronized, so tick and caller
 * threads see them consistently.
 */
package com.vallalor.render.animation;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Moves a float toward its target as a damped spring. Targets are clamped to min..max; the spring
 * itself may overshoot, and getValue clamps what it reports.
 */
@Environment(EnvType.CLIENT)
public final class SpringFloatAnimator implements AnimationSystem.Animated {
    /**
     * Fixed substep: a 60 fps frame of 1/60 s runs 4 substeps, and a capped 1 s gap runs 240.
     */
    private static final float STEP_SECONDS = 1f / 240f;
    /** Longer frame gaps are cut to this, which keeps the step loop short after a pause. */
    private static final float MAX_DELTA_SECONDS = 1f;

    private final AnimationSystem animationSystem;
    private final float angularFrequency;
    private final float dampingRatio;
    private final float minValue;
    private final float maxValue;
    private final float positionTolerance;
    private final float velocityTolerance;

    private float value;
    private float velocity;
    private float target;
    private Easings.Easing outputTransform;

    public SpringFloatAnimator(
            AnimationSystem animationSystem,
            SpringConfig config,
            float initialValue,
            float minValue,
            float maxValue,
            float positionTolerance,
            float velocityTolerance) {
        this.animationSystem = Objects.requireNonNull(animationSystem, "animationSystem");
        Objects.requireNonNull(config, "config");
        // Hertz to radians per second: 2 Hz gives about 12.57.
        this.angularFrequency = (float) (2.0 * Math.PI * config.frequency());
        this.dampingRatio = config.dampingRatio();
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.positionTolerance = positionTolerance;
        this.velocityTolerance = velocityTolerance;
        this.value = clamp(initialValue);
        // Starting with target equal to value leaves a new animator settled, so it is not
        // registered until a target differs.
        this.target = this.value;
    }

    /** The clamped value, passed through the output transform if one is set. */
    public synchronized float getValue() {
        float clamped = clamp(value);
        return outputTransform == null ? clamped : outputTransform.apply(clamped);
    }

    public synchronized void setTarget(float newTarget) {
        this.target = clamp(newTarget);
        // ensureRegistered uses addIfAbsent, so repeated target changes never add the animator
        // twice.
        if (!isSettled()) {
            animationSystem.ensureRegistered(this);
        }
    }

    public synchronized void snapTo(float newValue) {
        this.value = clamp(newValue);
        this.target = this.value;
        this.velocity = 0f;
        animationSystem.unregister(this);
    }

    public synchronized boolean isSettled() {
        return Math.abs(value - target) <= positionTolerance && Math.abs(velocity) <= velocityTolerance;
    }

    public synchronized void setOutputTransform(Easings.Easing transform) {
        this.outputTransform = transform;
    }

    @Override
    public synchronized boolean update(float deltaSeconds) {
        // A negative delta becomes zero, so the loop is skipped and only the settle check runs.
        float remaining = Math.max(0f, Math.min(MAX_DELTA_SECONDS, deltaSeconds));
        while (remaining > 0f) {
            float step = Math.min(STEP_SECONDS, remaining);
            // Spring force pulls toward the target and damping opposes velocity. At 2 Hz, one unit
            // away and at rest, acceleration is about -158, so one 1/240 s substep gives velocity
            // about -0.66.
            float acceleration = -angularFrequency * angularFrequency * (value - target)
                    - 2f * dampingRatio * angularFrequency * velocity;
            velocity += acceleration * step;
            // Position advances with the velocity already updated in this substep.
            value += velocity * step;
            remaining -= step;
        }
        // Settling snaps exactly onto the target, and returning false makes AnimationSystem.tick
        // remove this animator.
        if (isSettled()) {
            value = target;
            velocity = 0f;
            return false;
        }
        return true;
    }

    private float clamp(float candidate) {
        return Math.max(minValue, Math.min(maxValue, candidate));
    }
}
