/*
 * While enabled, a CLIENT_TICK handler sets sprinting whenever forwardKey.method_1434 is true and
 * the entity is not sneaking. It never sets sprinting to false, so stopping is left to the game.
 */
package com.vallalor.module.movement;

import com.vallalor.event.EventBus;
import com.vallalor.event.Events;
import com.vallalor.event.lifecycle.ClientTickEvent;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/**
 * Makes the player sprint every tick while the forward key is held and the player is not
 * sneaking.
 */
@Environment(EnvType.CLIENT)
public final class AutoSprintModule extends com.vallalor.module.Module {
    private EventBus.EventSubscription tickSubscription;

    public AutoSprintModule() {
        super("Auto Sprint", "baltikavisuals:icons/module/shift_tap", "Automatically enables sprinting when moving forward.", ModuleCategory.MOVEMENT, new KeyBinding(GLFW.GLFW_KEY_UNKNOWN));
    }

    @Override
    protected void onEnable() {
        unsubscribe();
        tickSubscription = Events.CLIENT_TICK.subscribe(this::onTick);
    }

    @Override
    protected void onDisable() {
        unsubscribe();
    }

    private void onTick(ClientTickEvent event) {
        class_310 mc = event.client();
        // Skips the tick while either field is null.
        if (mc.field_1724 == null || mc.field_1690 == null) {
            return;
        }
        if (mc.field_1690.forwardKey.method_1434() && !mc.field_1724.isSneaking()) {
            mc.field_1724.setSprinting(true);
        }
    }

    private void unsubscribe() {
        // The field is cleared after unsubscribing, so a second call does nothing.
        if (tickSubscription != null) {
            tickSubscription.unsubscribe();
            tickSubscription = null;
        }
    }
}
