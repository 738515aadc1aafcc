/*
 * Checks EventBus dispatch order, cancellation, and changes to the subscriber list made during a
 * publish.
 */
package com.vallalor.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class EventBusTest {
    private static final class Probe extends CancellableEvent {
    }

    @Test
    void higherPriorityFirstEqualInOrderAndCancelStopsLowerOnes() {
        EventBus<Probe> bus = new EventBus<>();
        List<String> calls = new ArrayList<>();
        // The expected order shows that subscribers without a priority run between -1 and 5, and
        // that equal priorities keep subscription order.
        bus.subscribe(event -> calls.add("low"), -1);
        bus.subscribe(event -> calls.add("first"));
        bus.subscribe(event -> calls.add("high"), 5);
        bus.subscribe(event -> calls.add("second"));
        bus.publish(new Probe());
        assertEquals(List.of("high", "first", "second", "low"), calls);

        calls.clear();
        // At priority 1 this runs after "high" and before both default ones; its cancel skips
        // every lower subscriber.
        bus.subscribe(event -> {
            calls.add("cancel");
            event.cancel();
        }, 1);
        bus.publish(new Probe());
        assertEquals(List.of("high", "cancel"), calls);
    }

    @Test
    void subscribingAndUnsubscribingWhilePublishingIsSafe() {
        EventBus<Probe> bus = new EventBus<>();
        List<String> calls = new ArrayList<>();
        // A one-element array lets the lambda reach its own subscription, which is assigned only
        // after subscribe returns.
        EventBus.EventSubscription[] self = new EventBus.EventSubscription[1];
        self[0] = bus.subscribe(event -> {
            calls.add("once");
            self[0].unsubscribe();
            bus.subscribe(next -> calls.add("added"));
        });
        // The subscriber added during the first publish is not called until the next publish,
        // where "once" no longer runs.
        bus.publish(new Probe());
        bus.publish(new Probe());
        assertEquals(List.of("once", "added"), calls);
    }
}
