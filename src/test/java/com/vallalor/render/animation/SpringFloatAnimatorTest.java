/*
 * Steps SpringFloatAnimator at a fixed 1/60 s a frame to check that it ends exactly on its target,
 * that a target outside its range ends on the bound without the value ever leaving that range, and
 * that an output easing is applied to the value read.
 */
package com.vallalor.render.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SpringFloatAnimatorTest {

    /**
     * Counts the frames for which update() reports more to do, and fails after 600 frames, ten
     * seconds at 60 frames a second, so a spring that never settles cannot hang the test.
     */
    private static int runUntilSettled(SpringFloatAnimator animator) {
        int frames = 0;
        while (animator.update(1f / 60f)) {
            frames++;
            assertTrue(frames < 600, "the spring never settled");
        }
        return frames;
    }

    @Test
    void springSettlesExactlyAtItsTarget() {
        SpringFloatAnimator animator = new SpringFloatAnimator(AnimationSystem.getInstance(),
                SpringConfig.of(3.1f, 0.88f), 0f, 0f, 2000f, 0.001f, 0.001f);
        animator.setTarget(144f);
        assertTrue(runUntilSettled(animator) > 1, "the spring should take several frames");
        // The comparison is exact, so the final value must be the target itself rather than a
        // value merely close to it.
        assertEquals(144f, animator.getValue());
        assertTrue(animator.isSettled());
    }

    @Test
    void targetOutsideTheRangeSettlesOnTheBoundAndTheOutputStaysInRange() {
        SpringFloatAnimator animator = new SpringFloatAnimator(AnimationSystem.getInstance(),
                SpringConfig.of(1.8f, 0.5f), 0f, 0f, 1f, 0.0005f, 0.0005f);
        // Target 5 lies outside the 0 to 1 range that the loop checks on every frame; the value
        // must finish exactly on the upper bound 1.
        animator.setTarget(5f);
        while (animator.update(1f / 60f)) {
            float value = animator.getValue();
            assertTrue(value >= 0f && value <= 1f, "value left the range: " + value);
        }
        assertEquals(1f, animator.getValue());
    }

    @Test
    void outputTransformEasesTheValue() {
        SpringFloatAnimator animator = new SpringFloatAnimator(AnimationSystem.getInstance(),
                SpringConfig.of(2f, 0.8f), 0f, 0f, 1f, 0.0005f, 0.0005f);
        animator.setOutputTransform(Easings.SMOOTH_STEP);
        animator.snapTo(0.25f);
        // Smoothstep 3t² − 2t³ at t = 0.25 gives 0.1875 − 0.03125 = 0.15625.
        assertEquals(0.15625f, animator.getValue(), 1e-6f);
    }
}
