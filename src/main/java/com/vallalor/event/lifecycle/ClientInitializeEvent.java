/*
 * Marks client startup with the client and the moment the event was created. The client is not
 * checked, but a timestamp must be given.
 */
package com.vallalor.event.lifecycle;

import com.vallalor.event.Event;

import java.time.Instant;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Dispatched once the client has completed its initial startup sequence.
 */
@Environment(EnvType.CLIENT)
public final class ClientInitializeEvent implements Event {

    private final class_310 client;
    private final Instant timestamp;

    public ClientInitializeEvent(class_310 client) {
        // Stamps the event with Instant.now() when it is constructed, not when it is dispatched.
        this(client, Instant.now());
    }

    public ClientInitializeEvent(class_310 client, Instant timestamp) {
        this.client = client;
        this.timestamp = Objects.requireNonNull(timestamp, "timestamp");
    }

    public class_310 client() {
        return client;
    }

    public Instant timestamp() {
        return timestamp;
    }
}
