/*
 * Holds one static bus per event type, created when the class loads and shared by every publisher
 * and subscriber in the client. The helper methods only publish on the matching bus. Each bus
 * keeps its own subscribers and priorities, so subscribing to one never delivers another bus's
 * events.
 */
package com.vallalor.event;

import com.vallalor.event.combat.EntityImpactEvent;
import com.vallalor.event.input.CharTypedEvent;
import com.vallalor.event.input.CursorLockEvent;
import com.vallalor.event.input.KeyInputEvent;
import com.vallalor.event.input.MouseButtonEvent;
import com.vallalor.event.input.MouseScrollEvent;
import com.vallalor.event.input.MouseUpdateEvent;
import com.vallalor.event.lifecycle.ClientTickEvent;
import com.vallalor.event.render.RenderEvent;
import com.vallalor.event.render.WorldRenderEvent;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * The client's event channels.
 */
@Environment(EnvType.CLIENT)
public final class Events {

    public static final EventBus<ClientTickEvent> CLIENT_TICK = new EventBus<>();
    public static final EventBus<KeyInputEvent> KEY_INPUT = new EventBus<>();
    public static final EventBus<CharTypedEvent> CHAR_TYPED = new EventBus<>();
    public static final EventBus<MouseButtonEvent> MOUSE_BUTTON = new EventBus<>();
    public static final EventBus<MouseScrollEvent> MOUSE_SCROLL = new EventBus<>();
    public static final EventBus<CursorLockEvent> CURSOR_LOCK = new EventBus<>();
    public static final EventBus<MouseUpdateEvent> MOUSE_UPDATE = new EventBus<>();
    public static final EventBus<RenderEvent> RENDER = new EventBus<>();
    public static final EventBus<WorldRenderEvent> WORLD_RENDER = new EventBus<>();
    public static final EventBus<EntityImpactEvent> ENTITY_IMPACT = new EventBus<>();

    private Events() {
    }

    public static void publishClientTick(class_310 client) {
        // Builds a fresh event object for every tick, so nothing carries over from one tick to the
        // next.
        CLIENT_TICK.publish(new ClientTickEvent(client));
    }

    public static void publishEntityImpact(EntityImpactEvent event) {
        // The caller builds the event; this method only hands that same instance to the bus.
        ENTITY_IMPACT.publish(event);
    }
}
