/*
 * Keeps listeners in a weak set guarded by its own lock and calls each of them on callEvent. A
 * listener referenced nowhere else can be collected, and it then stops being called.
 */
package com.vallalor.event;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A listener told when overlays must be redrawn. Listeners are held weakly.
 */
@Environment(EnvType.CLIENT)
public interface OverlayReloadEvent {

    void onOverlayReload();

    static void register(OverlayReloadEvent listener) {
        // Registering the same listener twice keeps a single entry.
        synchronized (Listeners.ALL) {
            Listeners.ALL.add(listener);
        }
    }

    static void callEvent() {
        OverlayReloadEvent[] snapshot;
        synchronized (Listeners.ALL) {
            // The snapshot is taken under the lock but the calls run outside it, so a listener may
            // register during the callback.
            snapshot = Listeners.ALL.toArray(new OverlayReloadEvent[0]);
        }
        for (OverlayReloadEvent listener : snapshot) {
            listener.onOverlayReload();
        }
    }

    /**
     * Holds the registered listeners.
     */
    final class Listeners {
        private static final Set<OverlayReloadEvent> ALL = Collections.newSetFromMap(new WeakHashMap<>());

        private Listeners() {
        }
    }
}
