/*
 * Raises a chat and/or sound alert when the local player's health, optionally plus absorption,
 * falls to or below a threshold given in hearts. Enabling subscribes onTick to client ticks and
 * disabling unsubscribes. Both reset the dip flag and the cooldown, so a fresh enable can alert at
 * once. Each tick counts the cooldown down, compares health with the threshold and calls
 * notifyPlayer at most once per dip. It re-arms only after health climbs two points above the
 * threshold.
 */
package com.vallalor.module.combat;

import com.vallalor.event.EventBus;
import com.vallalor.event.Events;
import com.vallalor.event.lifecycle.ClientTickEvent;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.setting.SliderSetting;
import com.vallalor.module.setting.SwitchSetting;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class LowHealthAlertModule extends com.vallalor.module.Module {
    private static final int TICKS_PER_SECOND = 20;

    /**
     * Threshold in hearts, from 1 to 10 in half steps; onTick doubles it into health points, so
     * the default 4.0 becomes 8.0.
     */
    private final SliderSetting thresholdHearts = addSetting(new SliderSetting("Threshold (Hearts)", 1.0, 10.0, 4.0, 0.5));
    private final SwitchSetting includeAbsorption = addSetting(new SwitchSetting("Include Absorption", true));
    private final SwitchSetting chatNotification = addSetting(new SwitchSetting("Chat Notification", true));
    private final SwitchSetting soundNotification = addSetting(new SwitchSetting("Sound Notification", true));
    /**
     * Cooldown in seconds, converted to ticks at TICKS_PER_SECOND; the default of 10 gives 200
     * ticks.
     */
    private final SliderSetting cooldownSeconds = addSetting(new SliderSetting("Cooldown (Seconds)", 1.0, 30.0, 10.0, 1.0));

    private EventBus.EventSubscription tickSubscription;
    /**
     * Set once an alert fires and cleared only by the recovery check in onTick, so staying low
     * never repeats the alert.
     */
    private boolean notifiedDuringCurrentDip;
    private int cooldownTicks;

    public LowHealthAlertModule() {
        super(
            "Low Health Alert",
            "baltikavisuals:icons/module/low_health_alert",
            "Warns you when your health drops below a configurable amount.",
            ModuleCategory.COMBAT,
            new KeyBinding(GLFW.GLFW_KEY_UNKNOWN)
        );
    }

    @Override
    protected void onEnable() {
        notifiedDuringCurrentDip = false;
        cooldownTicks = 0;
        tickSubscription = Events.CLIENT_TICK.subscribe(this::onTick);
    }

    @Override
    protected void onDisable() {
        if (tickSubscription != null) {
            tickSubscription.unsubscribe();
            tickSubscription = null;
        }
        notifiedDuringCurrentDip = false;
        cooldownTicks = 0;
    }

    private void onTick(ClientTickEvent event) {
        // The decrement runs before the player check, so the cooldown keeps draining on ticks that
        // return early below.
        if (cooldownTicks > 0) {
            cooldownTicks--;
        }

        class_310 client = event.client();
        class_746 player = client.field_1724;
        if (player == null) {
            return;
        }

        float thresholdHealth = (float) (thresholdHearts.getValue().doubleValue() * 2.0);
        float currentHealth = player.method_6032();
        if (Boolean.TRUE.equals(includeAbsorption.getValue())) {
            currentHealth += player.method_6067();
        }

        // Uses <=, so health exactly on the threshold counts as low: with a 4-heart threshold, 8.0
        // health alerts.
        boolean isLow = currentHealth <= thresholdHealth;
        if (isLow) {
            // Send notification only once per dip below threshold (reset happens when recovered)
            if (!notifiedDuringCurrentDip && cooldownTicks <= 0) {
                // Both the dip flag and the cooldown must be clear. After alerting, the cooldown
                // becomes round(seconds * 20) ticks, floored at 1, so 10 seconds gives 200 ticks.
                notifyPlayer(player, currentHealth);
                notifiedDuringCurrentDip = true;
                // Apply user-defined cooldown
                cooldownTicks = Math.max(1, (int) Math.round(cooldownSeconds.getValue().doubleValue() * TICKS_PER_SECOND));
            }
        } else {
            // Reset the dip notifier only after recovering above a small hysteresis
            if (currentHealth >= thresholdHealth + 2.0f) {
                // Re-arming needs health of at least threshold + 2.0. With an 8.0 threshold, 9.0
                // neither alerts nor re-arms, and only 10.0 or more clears the flag.
                notifiedDuringCurrentDip = false;
            }
        }
    }

    private void notifyPlayer(class_746 player, float healthValue) {
        // Converts health points to hearts rounded to one decimal and clamped at zero: 7.3 health
        // gives 3.65, Math.round(36.5) is 37, so 3.7 hearts.
        double heartsRemaining = Math.max(0.0, Math.round((healthValue / 2.0) * 10.0) / 10.0);

        if (Boolean.TRUE.equals(chatNotification.getValue())) {
            player.method_7353(class_2561.method_30163("[LowHealth] Health low: " + heartsRemaining + " hearts"), false);
        }

        if (Boolean.TRUE.equals(soundNotification.getValue())) {
            class_310 client = class_310.method_1551();
            // The sound plays only when method_1483 returns a non-null value; otherwise the chat
            // message, if enabled, is the only alert.
            if (client.method_1483() != null) {
                client.method_1483().method_4873(class_1109.method_4757(class_3417.field_14793.comp_349(), 1.0f, 1.4f));
            }
        }
    }
}
