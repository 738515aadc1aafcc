/*
 * Lets listeners cancel a cursor lock on one window. It carries the client and the long window
 * handle, and neither is checked, so client may be null.
 */
package com.vallalor.event.input;

import com.vallalor.event.CancellableEvent;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Cancellable event raised for locking the cursor to a window.
 */
@Environment(EnvType.CLIENT)
public final class CursorLockEvent extends CancellableEvent {

    private final class_310 client;
    private final long windowHandle;

    public CursorLockEvent(class_310 client, long windowHandle) {
        this.client = client;
        this.windowHandle = windowHandle;
    }

    public class_310 client() {
        return client;
    }

    public long windowHandle() {
        return windowHandle;
    }
}
