/*
 * Wraps the client for one tick notification. A null client fails at construction with a
 * NullPointerException named client, so listeners can use it without checking.
 */
package com.vallalor.event.lifecycle;

import com.vallalor.event.Event;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Signals that the client has progressed by one game tick.
 */
@Environment(EnvType.CLIENT)
public final class ClientTickEvent implements Event {

    private final class_310 client;

    public ClientTickEvent(class_310 client) {
        this.client = Objects.requireNonNull(client, "client");
    }

    public class_310 client() {
        return client;
    }
}
