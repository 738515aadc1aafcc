/*
 * Supplies a scale factor for dropped item stacks through a static method, so callers need no
 * reference to the module. The constructor publishes itself in a volatile static field. Until a
 * module is constructed the resolver returns 1.0, and the most recently constructed instance is
 * the one used. A stack's item is compared by identity against eight item constants, each gated by
 * its own switch. A match whose switch is on returns the shared Scale value, and every other case
 * returns 1.0.
 */
package com.vallalor.module.paint;

import com.vallalor.module.KeyBinding;
import com.vallalor.module.Module;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.setting.SliderSetting;
import com.vallalor.module.setting.SwitchSetting;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class UhcOverlayModule extends Module {
    /**
     * Volatile so the constructor's write is visible to whichever thread calls the static
     * resolver.
     */
    private static volatile UhcOverlayModule instance;

    /**
     * Ranges from 1.0 to 3.0 in 0.1 steps with a default of 1.5, labelled for example "1.5x".
     */
    private final SliderSetting scale = addSetting(new SliderSetting(
        "Scale",
        1.0D,
        3.0D,
        1.5D,
        0.1D,
        value -> String.format(Locale.US, "%.1fx", value)
    ));
    private final SwitchSetting totem = addSetting(new SwitchSetting("Totem", true));
    private final SwitchSetting apple = addSetting(new SwitchSetting("Apple", true));
    private final SwitchSetting goldenApple = addSetting(new SwitchSetting("Golden Apple", true));
    private final SwitchSetting enchantedGoldenApple = addSetting(new SwitchSetting("Enchanted Golden Apple", true));
    private final SwitchSetting goldIngot = addSetting(new SwitchSetting("Gold Ingot", true));
    private final SwitchSetting goldNugget = addSetting(new SwitchSetting("Gold Nugget", true));
    private final SwitchSetting goldBlock = addSetting(new SwitchSetting("Gold Block", true));
    private final SwitchSetting playerHead = addSetting(new SwitchSetting("Player Head", true));

    public UhcOverlayModule() {
        super(
            "UHC Overlay",
            "baltikavisuals:icons/module/effects",
            "Scales important dropped UHC items on the ground.",
            ModuleCategory.MISC,
            new KeyBinding(GLFW.GLFW_KEY_UNKNOWN)
        );
        // Publishes this instance for the static resolver; nothing shown here ever clears it.
        instance = this;
    }

    /**
     * Example: with the module enabled, Scale at 2.0, Totem on and Apple off, a stack of
     * field_8288 gives 2.0, while a stack of field_8279 gives 1.0.
     */
    public static float resolveDroppedItemScale(class_1799 stack) {
        // Reads the volatile field once into a local, so the null check and the later setting
        // reads all use the same instance.
        UhcOverlayModule module = instance;
        // A missing module, a disabled module, a null stack, or a stack for which method_7960
        // returns true all fall back to the neutral factor 1.0.
        if (module == null || !module.isEnabled() || stack == null || stack.method_7960()) {
            return 1.0F;
        }

        class_1792 item = stack.method_7909();
        if (item == class_1802.field_8288) {
            return module.totem.getValue() ? module.scale.getValue().floatValue() : 1.0F;
        }

        if (item == class_1802.field_8279) {
            return module.apple.getValue() ? module.scale.getValue().floatValue() : 1.0F;
        }

        if (item == class_1802.field_8463) {
            return module.goldenApple.getValue() ? module.scale.getValue().floatValue() : 1.0F;
        }

        if (item == class_1802.field_8367) {
            return module.enchantedGoldenApple.getValue() ? module.scale.getValue().floatValue() : 1.0F;
        }

        if (item == class_1802.field_8695) {
            return module.goldIngot.getValue() ? module.scale.getValue().floatValue() : 1.0F;
        }

        if (item == class_1802.field_8397) {
            return module.goldNugget.getValue() ? module.scale.getValue().floatValue() : 1.0F;
        }

        if (item == class_1802.field_8494) {
            return module.goldBlock.getValue() ? module.scale.getValue().floatValue() : 1.0F;
        }

        if (item == class_1802.field_8575) {
            return module.playerHead.getValue() ? module.scale.getValue().floatValue() : 1.0F;
        }

        // Items other than the eight checked constants are never scaled.
        return 1.0F;
    }
}
