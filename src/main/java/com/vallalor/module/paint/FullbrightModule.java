/*
 * Brightens the view on each client tick in one of two ways chosen by the Mode setting:
 * "Brightness" pushes the slider value (1 to 20) to GammaManager, and "Potion" re-applies the
 * class_1294.field_5925 effect to mc.field_1724 while holding gamma at the stored original.
 * Disabling restores that gamma, removes the effect and drops the tick subscription.
 */
package com.vallalor.module.paint;

import com.vallalor.event.EventBus;
import com.vallalor.event.Events;
import com.vallalor.event.lifecycle.ClientTickEvent;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.setting.ComboSetting;
import com.vallalor.module.setting.SliderSetting;
import com.vallalor.util.GammaManager;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_310;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class FullbrightModule extends com.vallalor.module.Module {
    private final ComboSetting mode = addSetting(new ComboSetting("Mode", List.of("Brightness", "Potion"), "Brightness"));
    private final SliderSetting brightness = addSetting(new SliderSetting("Brightness", 1.0D, 20.0D, 15.0D, 0.1D));
    private double originalGamma = 1.0D;
    /**
     * Set once and never cleared, so the gamma captured on the first successful enable is the
     * value every later disable restores; until then originalGamma stays 1.0.
     */
    private boolean originalGammaStored = false;
    private EventBus.EventSubscription tickSubscription;

    public FullbrightModule() {
        super(
            "Fullbright",
            "baltikavisuals:icons/module/fullbright",
            "Makes the world fully bright for better visibility.",
            ModuleCategory.PAINT,
            new KeyBinding(GLFW.GLFW_KEY_UNKNOWN)
        );
    }

    @Override
    protected void onEnable() {
        class_310 mc = class_310.method_1551();
        // Capture is skipped while mc.field_1690 is null and retried on the next enable.
        if (mc.field_1690 != null && !originalGammaStored) {
            originalGamma = GammaManager.getOriginalGamma();
            originalGammaStored = true;
        }

        tickSubscription = Events.CLIENT_TICK.subscribe(this::onTick);
    }

    @Override
    protected void onDisable() {
        class_310 mc = class_310.method_1551();

        GammaManager.restoreOriginalGamma(originalGamma);

        if (mc.field_1724 != null) {
            mc.field_1724.method_6016(class_1294.field_5925);
        }

        if (tickSubscription != null) {
            tickSubscription.unsubscribe();
            tickSubscription = null;
        }
    }

    private void onTick(ClientTickEvent event) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return;
        }

        String selectedMode = mode.getValue();

        // Each branch also undoes the other mode's change, so switching Mode while enabled takes
        // effect on the next tick; any other string does nothing.
        switch (selectedMode) {
            case "Potion" -> {
                mc.field_1724.method_6092(new class_1293(class_1294.field_5925, Integer.MAX_VALUE, 0, true, false));
                GammaManager.setGamma(originalGamma);
            }
            case "Brightness" -> {
                if (mc.field_1724.method_6059(class_1294.field_5925)) {
                    mc.field_1724.method_6016(class_1294.field_5925);
                }

                GammaManager.setGamma(brightness.getValue());
            }
            default -> {}
        }
    }

}
