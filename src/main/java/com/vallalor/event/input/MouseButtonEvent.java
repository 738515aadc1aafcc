/*
 * Holds one mouse button action together with the cursor position at that moment. A subscriber can
 * cancel it, and lower-priority subscribers then skip it.
 */
package com.vallalor.event.input;

import com.vallalor.event.CancellableEvent;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.glfw.GLFW;

/**
 * A mouse button action with the cursor in raw window coordinates.
 */
@Environment(EnvType.CLIENT)
public final class MouseButtonEvent extends CancellableEvent {

    private final long window;
    /**
     * The button number as reported; isPress looks only at the action, not at which button was
     * used.
     */
    private final int button;
    private final int action;
    private final int modifiers;
    private final double cursorX;
    private final double cursorY;

    /**
     * The mods argument is stored as modifiers.
     */
    public MouseButtonEvent(long window, int button, int action, int mods, double cursorX, double cursorY) {
        this.window = window;
        this.button = button;
        this.action = action;
        this.modifiers = mods;
        this.cursorX = cursorX;
        this.cursorY = cursorY;
    }

    public long window() {
        return window;
    }

    public int button() {
        return button;
    }

    public int action() {
        return action;
    }

    public int modifiers() {
        return modifiers;
    }

    public double cursorX() {
        return cursorX;
    }

    public double cursorY() {
        return cursorY;
    }

    /**
     * True only for a press; a release or any other action value gives false.
     */
    public boolean isPress() {
        return action == GLFW.GLFW_PRESS;
    }
}
