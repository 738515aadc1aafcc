/*
 * Keeps subscribers in a copy-on-write list sorted by descending priority. subscribe inserts each
 * one in place and returns a handle that removes it, and publish calls them in list order. A
 * handler that throws is logged and the rest still run, while a cancelled event ends the loop.
 */
package com.vallalor.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One event channel. Higher priorities run first, equal priorities in subscription order.
 * Subscribing or unsubscribing while an event is published is safe: a publish works on a snapshot.
 */
@Environment(EnvType.CLIENT)
public final class EventBus<E extends Event> {

    private static final Logger LOGGER = LogManager.getLogger("BaltikaEvents");

    private final List<Listener<E>> listeners = new CopyOnWriteArrayList<>();

    public EventSubscription subscribe(Consumer<? super E> handler) {
        return subscribe(handler, 0);
    }

    public synchronized EventSubscription subscribe(Consumer<? super E> handler, int priority) {
        Listener<E> listener = new Listener<>(handler, priority);
        // Skips every listener of equal or higher priority, e.g. with priorities [5, 0, 0] a new 0
        // goes to index 3, behind the earlier 0s.
        int index = 0;
        while (index < listeners.size() && listeners.get(index).priority >= priority) {
            index++;
        }
        listeners.add(index, listener);
        // Removing a listener that is already gone does nothing, so a second close is harmless.
        return () -> listeners.remove(listener);
    }

    public void publish(E event) {
        for (Listener<E> listener : listeners) {
            // Checked before each handler, so the handler that cancels still finishes and only the
            // following ones are skipped.
            if (event instanceof CancellableEvent cancellable && cancellable.isCancelled()) {
                return;
            }
            try {
                listener.handler.accept(event);
            } catch (RuntimeException e) {
                LOGGER.error("Event handler failed", e);
            }
        }
    }

    public boolean hasSubscribers() {
        return !listeners.isEmpty();
    }

    private record Listener<E>(Consumer<? super E> handler, int priority) {
    }

    /**
     * Ends a subscription; closing it twice does nothing.
     */
    @FunctionalInterface
    public interface EventSubscription extends AutoCloseable {

        void unsubscribe();

        @Override
        default void close() {
            unsubscribe();
        }
    }
}
