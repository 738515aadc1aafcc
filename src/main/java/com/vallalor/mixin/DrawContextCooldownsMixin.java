/*
 * Draws the remaining cooldown, in seconds, over an item slot once the vanilla stack overlay is
 * done, but only while CooldownsModule is enabled. The injected method finds the player's cooldown
 * entry for the stack's cooldown group through accessor interfaces. It subtracts the current tick,
 * plus a value from the client's tick counter, from the entry's end tick. It then formats the
 * result and draws it, scaled down, at the slot's top-left corner.
 */
package com.vallalor.mixin;

import com.vallalor.module.Modules;
import com.vallalor.module.misc.CooldownsModule;

import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1796;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_332.class)
public abstract class DrawContextCooldownsMixin {
    /**
     * Divides remaining ticks to get seconds for the label.
     */
    private static final float TICKS_PER_SECOND = 20.0F;
    private static final float COOLDOWN_TEXT_SCALE = 0.87F;
    private static final float MIN_COOLDOWN_TEXT_SCALE = 0.62F;
    /**
     * Unscaled label width, in text pixels, that the label should fit into; the resulting scale is
     * clamped between the minimum and default scales above.
     */
    private static final float COOLDOWN_TEXT_MAX_WIDTH = 14.0F;
    private static final int COOLDOWN_TEXT_COLOR = 0xFFFFFFFF;

    /**
     * Injected at TAIL so the label goes on top of everything vanilla already drew for the slot.
     */
    @Inject(
        method = "drawStackOverlay(Lnet/minecraft/client/font/TextRenderer;Lnet/minecraft/item/ItemStack;IILjava/lang/String;)V",
        at = @At("TAIL")
    )
    private void baltika$drawCooldownSeconds(class_327 textRenderer, class_1799 stack, int x, int y, String stackCountText, CallbackInfo ci) {
        if (stack == null || stack.method_7960()) {
            return;
        }

        CooldownsModule module = Modules.get(CooldownsModule.class);
        if (module == null || !module.isEnabled()) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return;
        }

        class_1796 cooldownManager = client.field_1724.method_7357();
        // Stacks that are not cooling down stop here, so the map lookup below runs only for items
        // on cooldown.
        if (!cooldownManager.method_7904(stack)) {
            return;
        }

        ItemCooldownManagerAccessor accessor = (ItemCooldownManagerAccessor) cooldownManager;
        class_2960 group = cooldownManager.method_62836(stack);
        if (group == null) {
            return;
        }

        // The map is keyed by cooldown group, not by item, so every item sharing a group reads the
        // same entry.
        Map<class_2960, Object> entries = accessor.baltika$getEntries();
        Object rawEntry = entries.get(group);
        // The pattern match rejects both a missing entry (null) and an object that does not
        // implement the entry accessor.
        if (!(rawEntry instanceof ItemCooldownEntryAccessor entryAccessor)) {
            return;
        }

        // Example: an end tick of 140, a manager tick of 100 and a counter value of 0.5 give 39.5
        // ticks, which is 1.975 s and is shown as "2.0s".
        float remainingTicks = entryAccessor.baltika$getEndTick() - (accessor.baltika$getTick() + client.method_61966().method_60637(false));
        if (remainingTicks <= 0.0F) {
            return;
        }

        String secondsText = baltika$formatCooldownSeconds(remainingTicks / TICKS_PER_SECOND);
        int textWidth = textRenderer.method_1727(secondsText);
        float textScale = COOLDOWN_TEXT_SCALE;
        // The width check avoids division by zero. Otherwise the scale is 14 / width, kept within
        // 0.62 to 0.87: a 20-pixel label gets 0.7, a 10-pixel label would get 1.4 and is capped at
        // 0.87, and a 40-pixel label gets 0.35 and is raised to 0.62.
        if (textWidth > 0) {
            textScale = Math.max(MIN_COOLDOWN_TEXT_SCALE, Math.min(COOLDOWN_TEXT_SCALE, COOLDOWN_TEXT_MAX_WIDTH / textWidth));
        }

        class_332 context = (class_332) (Object) this;
        int textX = x + 1;
        int textY = y + 1;

        // Push and pop in try/finally keep the translate and scale from leaking into later
        // drawing, even if drawing the text throws.
        context.method_51448().pushMatrix();
        try {
            // The matrix is translated before it is scaled and the text is drawn at 0,0, so the
            // offset stays unscaled and the text shrinks toward (x+1, y+1).
            context.method_51448().translate(textX, textY);
            context.method_51448().scale(textScale, textScale);
            context.method_51433(textRenderer, secondsText, 0, 0, COOLDOWN_TEXT_COLOR, true);
        } finally {
            context.method_51448().popMatrix();
        }
    }

    /**
     * Negative input is clamped to 0. At 9.95 and above, %.1f would already print 10.0, so whole
     * seconds rounded up are used instead (12.3 gives "13s"). Below that, one decimal is used,
     * with Locale.US so the separator is always a dot.
     */
    private static String baltika$formatCooldownSeconds(float seconds) {
        float clamped = Math.max(0.0F, seconds);
        if (clamped >= 9.95F) {
            return (int) Math.ceil(clamped) + "s";
        }
        return String.format(Locale.US, "%.1fs", clamped);
    }
}
