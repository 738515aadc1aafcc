package com.vallalor.module.paint;

import java.util.ArrayDeque;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Shared render-state context for custom hit-color tinting.
 */
@Environment(EnvType.CLIENT)
public final class HitColorRenderContext {

    /**
     * Each thread has its own stack, so nested pushes restore the outer tint on pop and threads
     * never see each other's tints.
     */
    private static final ThreadLocal<ArrayDeque<Integer>> ACTIVE_TINTS =
        ThreadLocal.withInitial(ArrayDeque::new);
    private static final int NO_TINT = -1;

    /**
     * Prevents instantiation of this utility class.
     */
    private HitColorRenderContext() {
    }

    /**
     * Pushes an ARGB tint that should be applied to generated vertices.
     *
     * @param tintColor ARGB color to apply during vertex emission
     */
    public static void push(int tintColor) {
        ACTIVE_TINTS.get().push(tintColor);
    }

    /**
     * Pops the most recent ARGB tint from the render context.
     */
    public static void pop() {
        ArrayDeque<Integer> stack = ACTIVE_TINTS.get();

        // Popping an empty stack does nothing.
        if (!stack.isEmpty()) {
            stack.pop();
        }

        if (stack.isEmpty()) {
            // The thread's deque is dropped once it is empty, and the next get() creates a fresh
            // one.
            ACTIVE_TINTS.remove();
        }
    }

    /**
     * Returns the currently active ARGB tint for the current thread.
     *
     * @return active ARGB tint, or {@code -1} when none is active
     */
    public static int currentTint() {
        ArrayDeque<Integer> stack = ACTIVE_TINTS.get();
        // NO_TINT is -1, the same int as 0xFFFFFFFF, so a pushed value of 0xFFFFFFFF reads the
        // same as no tint.
        return stack.isEmpty() ? NO_TINT : stack.peek();
    }
}
