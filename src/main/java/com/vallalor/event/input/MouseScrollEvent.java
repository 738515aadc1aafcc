/*
 * Carries one scroll step's offsets on both axes together with the cursor position. A subscriber
 * can cancel it, and lower-priority subscribers then skip it.
 */
package com.vallalor.event.input;

import com.vallalor.event.CancellableEvent;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A scroll step with the cursor in raw window coordinates.
 */
@Environment(EnvType.CLIENT)
public final class MouseScrollEvent extends CancellableEvent {

    private final long window;
    /**
     * The two axes are kept separately, so a subscriber that reads only vertical ignores sideways
     * scrolling.
     */
    private final double horizontal;
    private final double vertical;
    /**
     * The cursor position is stored as given, with no scaling.
     */
    private final double cursorX;
    private final double cursorY;

    public MouseScrollEvent(long window, double horizontal, double vertical, double cursorX, double cursorY) {
        this.window = window;
        this.horizontal = horizontal;
        this.vertical = vertical;
        this.cursorX = cursorX;
        this.cursorY = cursorY;
    }

    public long window() {
        return window;
    }

    public double horizontal() {
        return horizontal;
    }

    public double vertical() {
        return vertical;
    }

    public double cursorX() {
        return cursorX;
    }

    public double cursorY() {
        return cursorY;
    }
}
