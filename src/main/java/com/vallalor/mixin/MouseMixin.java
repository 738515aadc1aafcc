/*
 * Each hook builds an event from the arguments it receives and publishes it on its own Events
 * channel. The cancel flag is read right after publish returns, and the original method is
 * cancelled when it is set. Button and scroll events also carry the cursor position read from this
 * mouse object at that moment.
 */
package com.vallalor.mixin;

import com.vallalor.event.Events;
import com.vallalor.event.input.CursorLockEvent;
import com.vallalor.event.input.MouseButtonEvent;
import com.vallalor.event.input.MouseScrollEvent;
import com.vallalor.event.input.MouseUpdateEvent;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Publishes mouse buttons, scrolls, cursor locking and per-frame mouse updates before the game
 * handles them; a cancelled event skips the game's handling. Cursor positions are raw window
 * coordinates.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public class MouseMixin {
    @Inject(method = "onMouseButton", at = @At("HEAD"), cancellable = true)
    private void baltika$publishMouseButton(long window, int button, int action, int mods, CallbackInfo ci) {
        // The cast through Object lets the mixin call getX and getY on the target instance.
        class_312 mouse = (class_312) (Object) this;
        MouseButtonEvent event = new MouseButtonEvent(window, button, action, mods, mouse.getX(), mouse.getY());
        Events.MOUSE_BUTTON.publish(event);
        if (event.isCancelled()) {
            ci.cancel();
        }
    }

    @Inject(method = "onMouseScroll", at = @At("HEAD"), cancellable = true)
    private void baltika$publishMouseScroll(long window, double horizontal, double vertical, CallbackInfo ci) {
        class_312 mouse = (class_312) (Object) this;
        MouseScrollEvent event = new MouseScrollEvent(window, horizontal, vertical, mouse.getX(), mouse.getY());
        Events.MOUSE_SCROLL.publish(event);
        if (event.isCancelled()) {
            ci.cancel();
        }
    }

    @Inject(method = "lockCursor", at = @At("HEAD"), cancellable = true)
    private void baltika$publishCursorLock(CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        // The window handle falls back to 0 when the client or its window is missing, and the
        // event is still published in that case.
        long window = client != null && client.method_22683() != null ? client.method_22683().method_4490() : 0L;
        CursorLockEvent event = new CursorLockEvent(client, window);
        Events.CURSOR_LOCK.publish(event);
        if (event.isCancelled()) {
            ci.cancel();
        }
    }

    @Inject(method = "updateMouse", at = @At("HEAD"), cancellable = true)
    private void baltika$publishMouseUpdate(double timeDelta, CallbackInfo ci) {
        // The event is published once per updateMouse call. timeDelta is not passed on, so
        // subscribers get only the client.
        MouseUpdateEvent event = new MouseUpdateEvent(class_310.method_1551());
        Events.MOUSE_UPDATE.publish(event);
        if (event.isCancelled()) {
            ci.cancel();
        }
    }
}
