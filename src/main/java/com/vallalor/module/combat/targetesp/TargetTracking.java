/*
 * Shares one tracked living entity among reference-counted consumers. Each start increments the
 * count, and the first one subscribes handleTick to client ticks. Each stop decrements, and only
 * the stop that brings the count to zero unsubscribes and clears the target. While active,
 * handleTick re-resolves the target every tick, preferring the living entity under the crosshair,
 * then client.field_1692, otherwise null. getCurrentTarget reads the latest value statically.
 */
package com.vallalor.module.combat.targetesp;

import com.vallalor.event.EventBus;
import com.vallalor.event.Events;
import com.vallalor.event.lifecycle.ClientTickEvent;
import com.vallalor.module.client.FriendsModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3966;

@Environment(EnvType.CLIENT)
public final class TargetTracking {
    private static final TargetTracking INSTANCE = new TargetTracking();

    private class_1309 currentTarget;
    private EventBus.EventSubscription subscription;
    private boolean active;
    /**
     * Number of start calls not yet matched by stop; an unmatched stop leaves it at zero instead
     * of going negative.
     */
    private int consumers;

    private TargetTracking() {
    }

    public static TargetTracking getInstance() {
        return INSTANCE;
    }

    public static class_1309 getCurrentTarget() {
        return getInstance().currentTarget;
    }

    /**
     * Synchronized with stop so the count, subscription and active flag change together.
     */
    public synchronized void start() {
        consumers++;
        if (active) {
            return;
        }

        subscription = Events.CLIENT_TICK.subscribe(this::handleTick);
        active = true;
    }

    public synchronized void stop() {
        if (consumers > 0) {
            consumers--;
        }
        if (consumers > 0) {
            return;
        }
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        currentTarget = null;
        active = false;
    }

    private void handleTick(ClientTickEvent event) {
        class_310 client = event.client();
        if (client == null) {
            currentTarget = null;
            return;
        }

        class_239 crosshairTarget = client.field_1765;
        if (crosshairTarget instanceof class_3966 entityHitResult
            && entityHitResult.method_17782() instanceof class_1309 living
            && isValidTarget(living, client.field_1724)) {
            currentTarget = living;
            return;
        }

        // Fallback used only when the crosshair gives no valid living entity.
        if (client.field_1692 instanceof class_1309 living && isValidTarget(living, client.field_1724)) {
            currentTarget = living;
            return;
        }

        currentTarget = null;
    }

    /**
     * Rejects null, the local player itself, entities with method_5805 false or method_5767 true,
     * players with method_7325 true, and players FriendsModule says to ignore for visuals.
     */
    private static boolean isValidTarget(class_1309 entity, class_1657 self) {
        if (entity == null || entity == self || !entity.method_5805() || entity.method_5767()) {
            return false;
        }
        if (entity instanceof class_1657 player && player.method_7325()) {
            return false;
        }
        if (entity instanceof class_1657 player && FriendsModule.shouldIgnoreFriendForVisuals(player)) {
            return false;
        }
        return true;

    }
}
