package com.vallalor.event;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * An event a subscriber can cancel; once cancelled it reaches no lower-priority subscriber.
 */
@Environment(EnvType.CLIENT)
public abstract class CancellableEvent implements Event {

    private boolean cancelled;

    public void cancel() {
        // A cancel cannot be undone; the flag stays set for the event's lifetime.
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
