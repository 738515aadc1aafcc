/*
 * Plays a randomly chosen key-click sound each time a mouse button is pressed while the module is
 * enabled. onEnable registers a MOUSE_BUTTON listener and onDisable removes it, so the listener
 * exists only between those two calls. playMouseSound turns the selected pack display name into a
 * pack id, and playSound builds a namespaced sound id from that id and a random key number.
 * playSound then scales the Volume setting by two values read from field_1690 and queues the sound
 * once per Amplify layer.
 */
package com.vallalor.module.misc;

import com.vallalor.event.EventBus;
import com.vallalor.event.Events;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.setting.ComboSetting;
import com.vallalor.module.setting.SliderSetting;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_5819;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class MouseSoundsModule extends com.vallalor.module.Module {

    /**
     * These option strings must match the case labels in getPackId character for character. A name
     * with no matching case does not fall back to this combo's default; it falls back to the id of
     * the second option.
     */
    private final ComboSetting mousePack = addSetting(new ComboSetting("Mouse Pack",
            List.of(
                    "Cherry MX Black (ABS)",
                    "Cherry MX Black (PBT)",
                    "Cherry MX Blue (ABS)",
                    "Cherry MX Blue (ABS 2)",
                    "Cherry MX Brown (ABS)",
                    "Cherry MX Brown (PBT)",
                    "Cherry MX Red (ABS)"
            ),
            "Cherry MX Blue (ABS 2)"
    ));
    private final SliderSetting volume = addSetting(new SliderSetting("Volume", 0.0, 1.0, 1.0, 0.1));
    /**
     * Range 1.0 to 3.0 in steps of 1.0, so playSound queues one, two or three copies of each
     * click.
     */
    private final SliderSetting amplify = addSetting(new SliderSetting("Amplify", 1.0, 3.0, 1.0, 1.0));
    /**
     * Holds the live MOUSE_BUTTON listener, and is null while the module is disabled. onDisable
     * resets it to null, so calling onDisable a second time does nothing.
     */
    private EventBus.EventSubscription mouseSubscription;

    public MouseSoundsModule() {
        super("Mouse Sounds", "baltikavisuals:icons/module/keysounds", "Plays sounds when pressing mouse buttons.", ModuleCategory.MISC, new KeyBinding(GLFW.GLFW_KEY_UNKNOWN));
    }

    @Override
    protected void onEnable() {
        mouseSubscription = Events.MOUSE_BUTTON.subscribe(event -> {
            // Only press events play a sound and releases are ignored, so one click gives one set
            // of layers.
            if (event.isPress()) {
                playMouseSound();
            }
        });
    }

    @Override
    protected void onDisable() {
        if (mouseSubscription != null) {
            mouseSubscription.unsubscribe();
            mouseSubscription = null;
        }
    }

    public void playMouseSound() {
        // Repeats the enabled check because this method is public and can be called from outside
        // the listener.
        if (!isEnabled()) return;
        playSound(getPackId(mousePack.getValue()));
    }

    public boolean shouldPlayMouseButtons() {
        return isEnabled();
    }

    private String getPackId(String displayName) {
        return switch (displayName) {
            case "Cherry MX Black (ABS)" -> "cherrymx_black_abs";
            case "Cherry MX Black (PBT)" -> "cherrymx_black_pbt";
            case "Cherry MX Blue (ABS)" -> "cherrymx_blue_abs";
            case "Cherry MX Blue (ABS 2)" -> "cherrymx_blue_abs_2";
            case "Cherry MX Brown (ABS)" -> "cherrymx_brown_abs";
            case "Cherry MX Brown (PBT)" -> "cherrymx_brown_pbt";
            case "Cherry MX Red (ABS)" -> "cherrymx_red_abs";
            default -> "cherrymx_black_pbt";
        };
    }

    private void playSound(String pack) {
        var mc = class_310.method_1551();
        // Stops without playing if there is no client instance or method_1483 returns null,
        // because both are dereferenced below.
        if (mc == null || mc.method_1483() == null) return;
        // The upper bound is exclusive, so keyNumber is 1 to 40.
        int keyNumber = ThreadLocalRandom.current().nextInt(1, 41);
        // Pads the number to two digits so ids run from key_01 to key_40. For example, 7 becomes
        // "07" and 23 stays "23".
        String paddedKeyNumber = keyNumber < 10 ? "0" + keyNumber : Integer.toString(keyNumber);
        var id = class_2960.method_60655("creamykeys", "keyboards." + pack + ".key_" + paddedKeyNumber);
        
        float master = mc.field_1690.method_71978(class_3419.field_15250);
        float players = mc.field_1690.method_71978(class_3419.field_15248);
        
        // Worked example: Volume 0.5 with a field_15248 level of 0.8 gives 0.4, which is clamped
        // to the range 0..1. If the field_15250 level is 0.3, the next line then caps the result
        // at 0.3.
        float soundVolume = Math.max(0f, Math.min(1f, volume.getValue().floatValue() * players));
        soundVolume = Math.min(soundVolume, master);
        // Each layer plays the same sound once more to make it louder.
        int layers = Math.max(1, amplify.getValue().intValue());
        for (int i = 0; i < layers; i++) {
            // A new class_1109 is built for every layer, each with its own method_43047 random
            // source. The id, category, volume and pitch 1.0 are the same for every layer.
            var sound = new class_1109(
                    id,
                    class_3419.field_15250,
                    soundVolume,
                    1.0f,
                    class_5819.method_43047(),
                    false,
                    0,
                    class_1113.class_1114.field_5478,
                    0.0,
                    0.0,
                    0.0,
                    true
            );
            mc.method_1483().method_4873(sound);
        }
    }
}
