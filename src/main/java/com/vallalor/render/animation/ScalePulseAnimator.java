package com.vallalor.render.animation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Simple animated value that produces a scale pulse (from 1.0 back to 1.0) which can be triggered
 * on demand. Triggering registers it with the {@link AnimationSystem} so that {@link
 * #update(float)} is invoked every frame.
 */
@Environment(EnvType.CLIENT)
public final class ScalePulseAnimator implements AnimationSystem.Animated {

  private final AnimationSystem animationSystem;
  private final float durationSeconds;
  private final float scaleAmplitude;

  private float elapsedSeconds;
  private boolean running;

  public ScalePulseAnimator(
      AnimationSystem animationSystem, float durationSeconds, float scaleAmplitude) {

    if (animationSystem == null) {
      throw new IllegalArgumentException("animationSystem must not be null");
    }

    if (!Float.isFinite(durationSeconds) || durationSeconds <= 0f) {
      throw new IllegalArgumentException("durationSeconds must be finite and > 0");
    }

    if (!Float.isFinite(scaleAmplitude)) {
      throw new IllegalArgumentException("scaleAmplitude must be finite");
    }

    // Above -1 keeps the peak scale 1 + amplitude positive, e.g. -0.5 shrinks to 0.5 at mid-pulse.
    if (scaleAmplitude <= -1f) {
      throw new IllegalArgumentException("scaleAmplitude must be greater than -1");
    }

    this.animationSystem = animationSystem;
    this.durationSeconds = durationSeconds;
    this.scaleAmplitude = scaleAmplitude;
    // Starting elapsed at the duration makes getScale return exactly 1 before the first trigger.
    this.elapsedSeconds = durationSeconds;
    this.running = false;
  }

  /** Starts or restarts the pulse animation. */
  public void trigger() {
    // Retriggering mid-pulse restarts the curve from scale 1.
    this.elapsedSeconds = 0f;
    this.running = true;
    animationSystem.ensureRegistered(this);
  }

  /** Returns the current scale multiplier. */
  public float getScale() {
    if (!running && elapsedSeconds >= durationSeconds) {
      return 1f;
    }

    // Example: duration 0.4 s, elapsed 0.1 s gives 0.25, sin(π/4) ≈ 0.707, so amplitude 0.2 yields
    // about 1.141.
    float normalized = Math.min(1f, elapsedSeconds / durationSeconds);
    float pulse = (float) Math.sin(normalized * Math.PI);
    return 1f + scaleAmplitude * pulse;
  }

  @Override
  public boolean update(float deltaSeconds) {
    if (!running) {
      return false;
    }

    float clampedDelta = Math.max(0f, deltaSeconds);
    elapsedSeconds += clampedDelta;

    if (elapsedSeconds >= durationSeconds) {
      running = false;
      // Pinning elapsed to the duration lets getScale take its early return of exactly 1 instead
      // of evaluating sin(π), which is only close to zero.
      elapsedSeconds = durationSeconds;
      return false;
    }

    return true;
  }
}
