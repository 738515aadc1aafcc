/*
 * Paints a 16×16 colored rectangle at an item's position when ValuableItemsModule says the stack
 * should be highlighted. Because it runs at the head of drawItem, the fill is drawn before the
 * item, so the item appears on top of it.
 */
package com.vallalor.mixin;

import com.vallalor.module.misc.ValuableItemsModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_332.class)
public abstract class DrawContextValuableItemsMixin {
    /**
     * Edge length of an item slot in pixels; the fill spans from (x, y) to (x+16, y+16).
     */
    private static final int SLOT_SIZE = 16;

    @Inject(
        method = "drawItem(Lnet/minecraft/entity/LivingEntity;Lnet/minecraft/world/World;Lnet/minecraft/item/ItemStack;III)V",
        at = @At("HEAD")
    )
    private void baltika$highlightValuableItems(class_1309 entity, class_1937 world, class_1799 stack, int x, int y, int seed, CallbackInfo ci) {
        if (!ValuableItemsModule.shouldHighlight(stack)) {
            return;
        }

        int color = ValuableItemsModule.resolveHighlightColor(stack);
        // The color is ARGB, and a zero alpha byte means nothing would be visible, so the fill is
        // skipped; for example, 0x00FF0000 >>> 24 is 0.
        if (color >>> 24 == 0) {
            return;
        }

        class_332 context = (class_332) (Object) this;
        context.method_25294(x, y, x + SLOT_SIZE, y + SLOT_SIZE, color);
    }
}
