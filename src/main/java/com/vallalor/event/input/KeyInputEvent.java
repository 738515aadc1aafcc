/*
 * Carries one keyboard callback's values unchanged; a subscriber can cancel it, and lower-priority
 * subscribers then skip it.
 */
package com.vallalor.event.input;

import com.vallalor.event.CancellableEvent;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A raw key action (press, release or repeat) as the keyboard reported it.
 */
@Environment(EnvType.CLIENT)
public final class KeyInputEvent extends CancellableEvent {

    /**
     * The handle of the window that reported the key.
     */
    private final long window;
    private final int key;
    private final int scancode;
    private final int action;
    private final int modifiers;

    /**
     * The mods argument is stored as modifiers.
     */
    public KeyInputEvent(long window, int key, int scancode, int action, int mods) {
        this.window = window;
        this.key = key;
        this.scancode = scancode;
        this.action = action;
        this.modifiers = mods;
    }

    public long window() {
        return window;
    }

    public int key() {
        return key;
    }

    public int scancode() {
        return scancode;
    }

    public int action() {
        return action;
    }

    public int modifiers() {
        return modifiers;
    }
}
