package com.vallalor.render.camera;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;

/**
 * Central place that stores the aspect ratio multiplier. The value is clamped to a fixed range and
 * values very close to the default are snapped to it.
 */
@Environment(EnvType.CLIENT)
public final class AspectRatioController {

  private static final float MIN_MULTIPLIER = 0.01f;
  private static final float MAX_MULTIPLIER = 2.0f;
  private static final float DEFAULT_MULTIPLIER = 1.0f;
  private static final float EPSILON = 0.0001f;

  private static final AspectRatioController INSTANCE = new AspectRatioController();

  /**
   * volatile so a value written on one thread is seen by readers on other threads without locking.
   */
  private volatile float multiplier = DEFAULT_MULTIPLIER;

  private AspectRatioController() {}

  public static AspectRatioController getInstance() {
    return INSTANCE;
  }

  public float getMultiplier() {
    return multiplier;
  }

  public void setMultiplier(float multiplier) {
    float sanitized = class_3532.method_15363(multiplier, MIN_MULTIPLIER, MAX_MULTIPLIER);
    // Snapping near-default values makes the stored value exactly 1.0, e.g. 1.00005 is stored as
    // 1.0, so isApproximatelyDefault and equality checks agree.
    if (Math.abs(sanitized - DEFAULT_MULTIPLIER) <= EPSILON) {
      sanitized = DEFAULT_MULTIPLIER;
    }
    this.multiplier = sanitized;
  }

  public void reset() {
    this.multiplier = DEFAULT_MULTIPLIER;
  }

  public boolean isApproximatelyDefault() {
    return Math.abs(multiplier - DEFAULT_MULTIPLIER) <= EPSILON;
  }
}
