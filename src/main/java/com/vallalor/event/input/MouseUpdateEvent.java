package com.vallalor.event.input;

import com.vallalor.event.CancellableEvent;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Cancellable event raised for a mouse update of the client.
 */
@Environment(EnvType.CLIENT)
public final class MouseUpdateEvent extends CancellableEvent {

    /**
     * Cancelling is handled by CancellableEvent; this class only carries the client.
     */
    private final class_310 client;

    /**
     * The client is not null-checked here.
     */
    public MouseUpdateEvent(class_310 client) {
        this.client = client;
    }

    public class_310 client() {
        return client;
    }
}
