/*
 * Carries one typed character to listeners as a code point, together with its window handle and
 * modifier bits, and listeners may cancel it through the inherited cancellable state.
 */
package com.vallalor.event.input;

import com.vallalor.event.CancellableEvent;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Represents a Unicode codepoint that the keyboard sent to the window.
 */
@Environment(EnvType.CLIENT)
public final class CharTypedEvent extends CancellableEvent {

    private final long window;
    /**
     * An int code point, so characters beyond the 16-bit char range fit.
     */
    private final int codePoint;
    private final int modifiers;

    public CharTypedEvent(long window, int codePoint, int modifiers) {
        this.window = window;
        this.codePoint = codePoint;
        this.modifiers = modifiers;
    }

    public long window() {
        return window;
    }

    public int codePoint() {
        return codePoint;
    }

    public int modifiers() {
        return modifiers;
    }
}
