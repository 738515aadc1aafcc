/*
 * Decides whether an item stack is highlighted and which color it gets. Each tracked item has a
 * switch and a color setting, and every listed shulker box item shares one Shulkers pair.
 * shouldHighlight reads the switch and resolveHighlightColor reads the color, walking the same
 * item checks in the same order. Both static methods use the instance stored by the constructor,
 * so they return false or 0 until a module has been built. With Pulse on, the color's alpha rises
 * and falls on a 1400 ms sine cycle.
 */
package com.vallalor.module.misc;

import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.setting.ColorSetting;
import com.vallalor.module.setting.SwitchSetting;

import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class ValuableItemsModule extends com.vallalor.module.Module {

    /**
     * Set.of rejects duplicate elements when the class initializes, so all 17 entries must be
     * distinct. Every item in this set uses the Shulkers switch and color.
     */
    private static final Set<class_1792> SHULKER_BOXES = Set.of(
            class_1802.field_8545,
            class_1802.field_8722,
            class_1802.field_8451,
            class_1802.field_8627,
            class_1802.field_8268,
            class_1802.field_8584,
            class_1802.field_8676,
            class_1802.field_8380,
            class_1802.field_8271,
            class_1802.field_8548,
            class_1802.field_8461,
            class_1802.field_8213,
            class_1802.field_8829,
            class_1802.field_8350,
            class_1802.field_8816,
            class_1802.field_8050,
            class_1802.field_8520
    );

    /**
     * The most recently constructed module, read by the static methods. It is null until the
     * constructor runs.
     */
    private static volatile ValuableItemsModule instance;

    /**
     * Affects only resolveHighlightColor's alpha, never whether an item is highlighted.
     */
    private final SwitchSetting pulse = addSetting(new SwitchSetting("Pulse", false));
    private final SwitchSetting totem = addSetting(new SwitchSetting("Totem", true));
    /**
     * Defaults are packed ARGB ints passed to fromArgb. resolveHighlightColor treats the top byte
     * of argb as alpha.
     */
    private final ColorSetting totemColor = addSetting(new ColorSetting("Totem Color", ColorSetting.ColorValue.fromArgb(0x5FFF9F4A)));
    private final SwitchSetting enchantedGoldenApple = addSetting(new SwitchSetting("Enchanted Golden Apple", true));
    private final ColorSetting enchantedGoldenAppleColor = addSetting(new ColorSetting("Enchanted Golden Apple Color", ColorSetting.ColorValue.fromArgb(0x60D85BFF)));
    private final SwitchSetting elytra = addSetting(new SwitchSetting("Elytra", true));
    private final ColorSetting elytraColor = addSetting(new ColorSetting("Elytra Color", ColorSetting.ColorValue.fromArgb(0x5077C8FF)));
    private final SwitchSetting chorus = addSetting(new SwitchSetting("Chorus", true));
    private final ColorSetting chorusColor = addSetting(new ColorSetting("Chorus Color", ColorSetting.ColorValue.fromArgb(0x60C66BFF)));
    private final SwitchSetting goldenApple = addSetting(new SwitchSetting("Golden Apple", true));
    private final ColorSetting goldenAppleColor = addSetting(new ColorSetting("Golden Apple Color", ColorSetting.ColorValue.fromArgb(0x60FFD34D)));
    private final SwitchSetting enderPearl = addSetting(new SwitchSetting("Ender Pearl", true));
    private final ColorSetting enderPearlColor = addSetting(new ColorSetting("Ender Pearl Color", ColorSetting.ColorValue.fromArgb(0x6071E2D1)));
    private final SwitchSetting goldenCarrot = addSetting(new SwitchSetting("Golden Carrot", true));
    private final ColorSetting goldenCarrotColor = addSetting(new ColorSetting("Golden Carrot Color", ColorSetting.ColorValue.fromArgb(0x60FFB347)));
    private final SwitchSetting mace = addSetting(new SwitchSetting("Mace", true));
    private final ColorSetting maceColor = addSetting(new ColorSetting("Mace Color", ColorSetting.ColorValue.fromArgb(0x60D9DEE7)));
    private final SwitchSetting experienceBottle = addSetting(new SwitchSetting("Experience Bottle", true));
    private final ColorSetting experienceBottleColor = addSetting(new ColorSetting("Experience Bottle Color", ColorSetting.ColorValue.fromArgb(0x6068F0FF)));
    private final SwitchSetting shulkers = addSetting(new SwitchSetting("Shulkers", true));
    private final ColorSetting shulkersColor = addSetting(new ColorSetting("Shulkers Color", ColorSetting.ColorValue.fromArgb(0x60C86CFF)));

    public ValuableItemsModule() {
        super(
                "Item Highlight",
                "baltikavisuals:icons/module/effects",
                "Highlights valuable items in the hotbar and inventory.",
                ModuleCategory.MISC,
                new KeyBinding(GLFW.GLFW_KEY_UNKNOWN)
        );
        instance = this;
    }

    public static boolean shouldHighlight(class_1799 stack) {
        ValuableItemsModule module = instance;
        // A null or empty stack, a missing instance or a disabled module means no highlight,
        // before any item is compared.
        if (module == null || !module.isEnabled() || stack == null || stack.method_7960()) return false;
        class_1792 item = stack.method_7909();
        // Each tracked item returns its own switch value right away, and any item not listed falls
        // through to false.
        if (item == class_1802.field_8288) return module.totem.getValue();
        if (item == class_1802.field_8367) return module.enchantedGoldenApple.getValue();
        if (item == class_1802.field_8833) return module.elytra.getValue();
        if (item == class_1802.field_8233) return module.chorus.getValue();
        if (item == class_1802.field_8463) return module.goldenApple.getValue();
        if (item == class_1802.field_8634) return module.enderPearl.getValue();
        if (item == class_1802.field_8071) return module.goldenCarrot.getValue();
        if (item == class_1802.field_49814) return module.mace.getValue();
        if (item == class_1802.field_8287) return module.experienceBottle.getValue();
        if (SHULKER_BOXES.contains(item)) return module.shulkers.getValue();
        return false;
    }

    public static int resolveHighlightColor(class_1799 stack) {
        ValuableItemsModule module = instance;
        // This checks neither isEnabled nor the item's switch. It returns 0 when there is no
        // instance, when the stack is null or empty, or when the item is untracked.
        if (module == null || stack == null || stack.method_7960()) return 0;
        ColorSetting.ColorValue color = module.resolveItemColor(stack.method_7909());
        if (color == null) return 0;
        int argb = color.argb();
        if (!module.pulse.getValue()) {
            return argb;
        }
        // The phase runs from 0 to 1 every 1400 ms, so the multiplier moves between 0.45 and 1.0.
        // For example, at 350 ms the sine is 1 and the multiplier is 1.0; at 1050 ms the sine is
        // -1 and the multiplier is 0.45.
        float phase = (System.currentTimeMillis() % 1400L) / 1400.0f;
        float alphaMultiplier = 0.45f + 0.55f * (0.5f + 0.5f * (float) Math.sin(phase * Math.PI * 2.0));
        int alpha = (argb >>> 24) & 0xFF;
        // Worked example: the default alpha 0x60 (96) times 0.45 gives 43.2, which rounds to 43.
        // The floor of 18 matters only for stored alphas below 40.
        int pulsedAlpha = Math.max(18, Math.min(255, Math.round(alpha * alphaMultiplier)));
        // Keeps the low 24 RGB bits and puts the pulsed alpha in the top byte.
        return (pulsedAlpha << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * Must list the same items as shouldHighlight, so that every highlighted item resolves to a
     * color rather than null.
     */
    private ColorSetting.ColorValue resolveItemColor(class_1792 item) {
        if (item == class_1802.field_8288) return resolveColorValue(totemColor);
        if (item == class_1802.field_8367) return resolveColorValue(enchantedGoldenAppleColor);
        if (item == class_1802.field_8833) return resolveColorValue(elytraColor);
        if (item == class_1802.field_8233) return resolveColorValue(chorusColor);
        if (item == class_1802.field_8463) return resolveColorValue(goldenAppleColor);
        if (item == class_1802.field_8634) return resolveColorValue(enderPearlColor);
        if (item == class_1802.field_8071) return resolveColorValue(goldenCarrotColor);
        if (item == class_1802.field_49814) return resolveColorValue(maceColor);
        if (item == class_1802.field_8287) return resolveColorValue(experienceBottleColor);
        if (SHULKER_BOXES.contains(item)) return resolveColorValue(shulkersColor);
        return null;
    }

    /**
     * Falls back to the setting's default when no value is stored.
     */
    private ColorSetting.ColorValue resolveColorValue(ColorSetting setting) {
        ColorSetting.ColorValue color = setting.getValue();
        return color != null ? color : setting.getDefaultValue();
    }
}
