package com.vallalor.render.animation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Animates a {@code float} value linearly between a start (current) value and a target value over
 * a configurable duration. The animator integrates with {@link AnimationSystem} to advance itself.
 */
@Environment(EnvType.CLIENT)
public final class LinearFloatAnimator implements AnimationSystem.Animated {

  /**
   * Used both as the divisor floor in update and as the cutoff below which a duration counts as
   * instant, so elapsed / duration never divides by zero.
   */
  private static final float MIN_DURATION_SECONDS = 0.0001f;

  private final AnimationSystem animationSystem;
  private final float minValue;
  private final float maxValue;

  private float durationSeconds;
  private final float completionTolerance;

  private float value;
  private float startValue;
  private float targetValue;
  private float elapsedSeconds;
  private boolean animating;

  /**
   * Rejects a null system, non-finite or inverted bounds, a negative or non-finite duration and a
   * non-positive tolerance, then starts idle at the clamped initial value.
   */
  public LinearFloatAnimator(
      AnimationSystem animationSystem,
      float initialValue,
      float minValue,
      float maxValue,
      float durationSeconds,
      float completionTolerance) {

    if (animationSystem == null) {
      throw new IllegalArgumentException("animationSystem must not be null");
    }

    if (Float.isNaN(minValue) || Float.isInfinite(minValue)) {
      throw new IllegalArgumentException("minValue must be finite");
    }

    if (Float.isNaN(maxValue) || Float.isInfinite(maxValue)) {
      throw new IllegalArgumentException("maxValue must be finite");
    }

    if (minValue > maxValue) {
      throw new IllegalArgumentException("minValue cannot exceed maxValue");
    }

    if (Float.isNaN(durationSeconds) || Float.isInfinite(durationSeconds) || durationSeconds < 0f) {
      throw new IllegalArgumentException("durationSeconds must be a non-negative finite number");
    }

    if (Float.isNaN(completionTolerance)
        || Float.isInfinite(completionTolerance)
        || completionTolerance <= 0f) {
      throw new IllegalArgumentException("completionTolerance must be a positive finite number");
    }

    this.animationSystem = animationSystem;
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.durationSeconds = durationSeconds;
    this.completionTolerance = completionTolerance;

    // An infinite initial value lands on a bound, e.g. +Infinity with range [0, 1] starts at 1.
    float clamped = clamp(initialValue);
    this.value = clamped;
    this.startValue = clamped;
    this.targetValue = clamped;
    this.elapsedSeconds = 0f;
    this.animating = false;
  }

  /**
   * Sets the animation duration. Rejects negative or non-finite values; a running animation
   * completes immediately when the duration becomes (near) zero.
   */
  public synchronized void setDurationSeconds(float durationSeconds) {
    if (Float.isNaN(durationSeconds)
        || Float.isInfinite(durationSeconds)
        || durationSeconds < 0f) {
      throw new IllegalArgumentException("durationSeconds must be a non-negative finite number");
    }

    this.durationSeconds = durationSeconds;

    // Shrinking the duration mid-run finishes the animation at once instead of leaving a near-zero
    // divisor for the next update.
    if (animating && durationSeconds <= MIN_DURATION_SECONDS) {
      completeAnimation();
    }
  }

  /** Returns the configured animation duration in seconds. */
  public synchronized float getDurationSeconds() {
    return durationSeconds;
  }

  /** Returns the interpolated value for the current frame. */
  public synchronized float getValue() {
    return value;
  }

  /** Returns the current target value, constrained to the configured range. */
  public synchronized float getTarget() {
    return targetValue;
  }

  /** @return {@code true} when the animator is currently advancing. */
  public synchronized boolean isAnimating() {
    return animating;
  }

  /**
   * Returns {@code true} if the animator is idle and the current value is within the completion
   * tolerance of the target.
   */
  public synchronized boolean isSettled() {
    return !animating && Math.abs(value - targetValue) <= completionTolerance;
  }

  /** Forces the animator to the provided value without animation. */
  public synchronized void snapTo(float newValue) {
    float clamped = clamp(newValue);
    this.value = clamped;
    this.startValue = clamped;
    this.targetValue = clamped;
    this.elapsedSeconds = 0f;
    this.animating = false;
    // Snapped animators leave the system so update is no longer driven for them; setTarget also
    // reaches this path for near-zero durations.
    animationSystem.unregister(this);
  }

  /**
   * Sets the animation target. If the duration is non-positive or the desired target is already
   * close enough to the current value, the animator snaps immediately. Otherwise it starts
   * animating and registers with {@link AnimationSystem}.
   */
  public synchronized void setTarget(float desiredTarget) {
    if (Float.isNaN(desiredTarget) || Float.isInfinite(desiredTarget)) {
      throw new IllegalArgumentException("desiredTarget must be a finite number");
    }

    float clamped = clamp(desiredTarget);
    // Compared against the existing target, not the value, so calling this every frame with the
    // same target does not restart the run or reset elapsed time.
    if (animating && Math.abs(clamped - targetValue) <= completionTolerance) {
      // Already targeting the same value; nothing to do.
      return;
    }

    // Distance is measured from the current value, so a retarget mid-run may snap if the value
    // already sits near the new target.
    float distanceToMove = Math.abs(clamped - value);
    // Stored before the snap check so getTarget reports the request even when no animation starts.
    this.targetValue = clamped;

    if (distanceToMove <= completionTolerance) {
      // Value is effectively at the target within tolerance; snap to avoid unnecessary animation.
      value = clamped;
      startValue = clamped;
      animating = false;
      return;
    }

    // A new run starts from wherever the value is now, so retargeting mid-run continues without a
    // jump.
    this.startValue = value;
    this.elapsedSeconds = 0f;

    if (durationSeconds <= MIN_DURATION_SECONDS) {
      snapTo(clamped);
      return;
    }

    animating = true;
    animationSystem.ensureRegistered(this);
  }

  @Override
  public synchronized boolean update(float deltaSeconds) {
    if (!animating) {
      return false;
    }

    // NaN, infinite and negative frame deltas all count as zero, so elapsed time never goes
    // backwards or becomes NaN.
    if (Float.isNaN(deltaSeconds) || Float.isInfinite(deltaSeconds)) {
      deltaSeconds = 0f;
    }

    if (deltaSeconds < 0f) {
      deltaSeconds = 0f;
    }

    elapsedSeconds += deltaSeconds;

    // The floor keeps the division below finite even when the duration is exactly 0.
    float effectiveDuration = Math.max(durationSeconds, MIN_DURATION_SECONDS);
    if (elapsedSeconds >= effectiveDuration) {
      completeAnimation();
      return false;
    }

    // Example: start 0, target 10, duration 0.5 s, elapsed 0.2 s gives t = 0.4 and value 4.
    float t = clamp01(elapsedSeconds / effectiveDuration);
    float interpolated = startValue + (targetValue - startValue) * t;
    value = clamp(interpolated);

    // Ending inside the tolerance puts the value exactly on the target instead of leaving a tiny
    // final step.
    if (Math.abs(value - targetValue) <= completionTolerance) {
      completeAnimation();
      return false;
    }

    // true keeps the animator being updated; every finishing path returns false.
    return true;
  }

  /**
   * Leaves the value exactly at the target and the start equal to it, so a later setTarget
   * interpolates from the final value.
   */
  private void completeAnimation() {
    value = targetValue;
    startValue = targetValue;
    elapsedSeconds = durationSeconds;
    animating = false;
  }

  /**
   * Bounds are inclusive, and a value equal to a bound returns the bound itself.
   */
  private float clamp(float candidate) {
    if (candidate <= minValue) {
      return minValue;
    }

    if (candidate >= maxValue) {
      return maxValue;
    }

    return candidate;
  }

  private static float clamp01(float value) {
    if (value <= 0f) {
      return 0f;
    }

    if (value >= 1f) {
      return 1f;
    }

    return value;
  }
}
