/*
 * Holds one chat message anchored at a start point and computes, from wall-clock milliseconds, how
 * far it has risen and how opaque it is. A bubble passes through fade-in, full opacity and
 * fade-out, then reports itself for removal.
 */
package com.vallalor.chatbubble;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
public final class ChatBubble {
    private final class_2561 message;
    private final class_243 initialPosition;
    private final long creationTime;
    private final int displayDurationMillis;
    private final int fadeDurationMillis;
    private final int fadeInDurationMillis;
    private final double upwardSpeed;

    /**
     * Negative durations and speeds are clamped to zero, so a bubble never sinks and a zero
     * duration skips that phase.
     */
    public ChatBubble(class_2561 message, class_243 initialPosition, long creationTime, int displayDurationMillis, int fadeDurationMillis, int fadeInDurationMillis, double upwardSpeed) {
        this.message = message;
        this.initialPosition = initialPosition;
        this.creationTime = creationTime;
        this.displayDurationMillis = Math.max(0, displayDurationMillis);
        this.fadeDurationMillis = Math.max(0, fadeDurationMillis);
        this.fadeInDurationMillis = Math.max(0, fadeInDurationMillis);
        this.upwardSpeed = Math.max(0D, upwardSpeed);
    }

    public class_2561 getMessage() {
        return message;
    }

    public class_243 getPosition(long currentTimeMillis) {
        // Times before creation clamp to zero elapsed, keeping the bubble at its start point.
        long elapsed = Math.max(0L, currentTimeMillis - creationTime);
        double secondsElapsed = elapsed / 1000.0D;
        return initialPosition.method_1031(0.0D, secondsElapsed * upwardSpeed, 0.0D);
    }

    /**
     * With display 3000, fade 500 and fade-in 200: elapsed 100 gives 0.5, elapsed 3250 gives 1 -
     * 0.25 = 0.75, and elapsed 3600 gives 0.
     */
    public float getAlpha(long currentTimeMillis) {
        long elapsed = Math.max(0L, currentTimeMillis - creationTime);
        if (elapsed > displayDurationMillis + fadeDurationMillis) {
            return 0.0F;
        }

        // Fade-in is checked before fade-out, so it wins while both could apply.
        if (fadeInDurationMillis > 0 && elapsed < fadeInDurationMillis) {
            return Math.max(0.0F, Math.min(1.0F, (float) elapsed / fadeInDurationMillis));
        }

        if (fadeDurationMillis > 0 && elapsed > displayDurationMillis) {
            float fadeProgress = (float) (elapsed - displayDurationMillis) / fadeDurationMillis;
            return Math.max(0.0F, Math.min(1.0F, 1.0F - fadeProgress));
        }

        return 1.0F;
    }

    public boolean shouldRemove(long currentTimeMillis) {
        // Uses the same cutoff as the zero-alpha branch of getAlpha, so a removed bubble was
        // already invisible.
        return currentTimeMillis - creationTime > displayDurationMillis + fadeDurationMillis;
    }
}
