package com.vallalor.module.movement;

import com.vallalor.event.EventBus;
import com.vallalor.event.Events;
import com.vallalor.event.input.KeyInputEvent;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;

import java.util.Arrays;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/**
 * Of two opposite movement keys held (forward/back, left/right), the last pressed wins: the older
 * key's binding is released while both are held and pressed again when the newer one is let go.
 * Key events are never cancelled, so vanilla still sees every key.
 */
@Environment(EnvType.CLIENT)
public final class SnapTapModule extends com.vallalor.module.Module {
    private static final int NONE = -1;

    /** Physical state of forward, back, left and right (indices 0-3), as seen on KEY_INPUT. */
    private final boolean[] held = new boolean[4];
    /** Per pair (0 forward/back, 1 left/right): the key this module released, or NONE. */
    private final int[] suppressed = {NONE, NONE};
    private EventBus.EventSubscription keySubscription;

    public SnapTapModule() {
        super("SnapTap", "baltikavisuals:icons/module/shift_tap", "Gives priority to the last pressed key of each opposite movement pair.", ModuleCategory.MOVEMENT, new KeyBinding(GLFW.GLFW_KEY_UNKNOWN));
    }

    @Override
    protected void onEnable() {
        unsubscribe();
        reset();
        keySubscription = Events.KEY_INPUT.subscribe(this::onKeyInput);
    }

    @Override
    protected void onDisable() {
        unsubscribe();
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.field_1690 != null) {
            for (int key : suppressed) {
                // Only a key still physically held is pressed again. Pressing one that was let go
                // would leave its binding stuck down.
                if (key != NONE && held[key]) {
                    setPressed(mc, key, true);
                }
            }
        }
        reset();
    }

    private void onKeyInput(KeyInputEvent event) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1690 == null) {
            return;
        }
        // Key bindings do not follow the keyboard while a screen is open, so tracking restarts.
        if (mc.field_1755 != null) {
            // A release that happens while a screen is open is never seen, so tracking starts
            // empty instead of keeping stale state.
            reset();
            return;
        }
        // A repeat is not a PRESS, so without this return it would count as a release.
        if (event.action() == GLFW.GLFW_REPEAT) {
            return;
        }

        boolean press = event.action() == GLFW.GLFW_PRESS;
        // The loop does not stop at the first match, since one key can be bound to more than one
        // movement.
        for (int index = 0; index < 4; index++) {
            if (!matches(mc, index, event.key(), event.scancode())) {
                continue;
            }
            // index ^ 1 pairs 0 with 1 and 2 with 3, and index / 2 gives the pair. Opposite keys
            // must stay adjacent in this order.
            int other = index ^ 1;
            int pair = index / 2;
            held[index] = press;
            if (press) {
                if (held[other]) {
                    setPressed(mc, other, false);
                    // The event is not cancelled, so vanilla presses the newer key's binding
                    // itself.
                    suppressed[pair] = other;
                }
            } else if (suppressed[pair] == other) {
                // The newer key was let go while the older one is still held, so it moves again.
                setPressed(mc, other, true);
                suppressed[pair] = NONE;
            } else if (suppressed[pair] == index) {
                suppressed[pair] = NONE;
            }
        }
    }

    private static boolean matches(class_310 mc, int index, int key, int scancode) {
        var options = mc.field_1690;
        return switch (index) {
            case 0 -> options.forwardKey.method_1417(key, scancode);
            case 1 -> options.backKey.method_1417(key, scancode);
            case 2 -> options.leftKey.method_1417(key, scancode);
            default -> options.rightKey.method_1417(key, scancode);
        };
    }

    private static void setPressed(class_310 mc, int index, boolean pressed) {
        var options = mc.field_1690;
        switch (index) {
            case 0 -> options.forwardKey.method_23481(pressed);
            case 1 -> options.backKey.method_23481(pressed);
            case 2 -> options.leftKey.method_23481(pressed);
            default -> options.rightKey.method_23481(pressed);
        }
    }

    private void reset() {
        Arrays.fill(held, false);
        Arrays.fill(suppressed, NONE);
    }

    private void unsubscribe() {
        if (keySubscription != null) {
            keySubscription.unsubscribe();
            keySubscription = null;
        }
    }
}
