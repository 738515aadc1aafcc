/*
 * The work happens in two stages. When the renderer fills an entity's render state, the scale for
 * its stack is computed once and stored on that state. When the state is drawn, the stored value
 * is read back and applied. Both casts require the state object to implement ItemEntityScaleDuck.
 */
package com.vallalor.mixin;

import com.vallalor.duck.ItemEntityScaleDuck;
import com.vallalor.module.paint.UhcOverlayModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.ItemEntity;
import net.minecraft.ItemEntityRenderer;
import net.minecraft.class_10039;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stores the UHC Overlay scale of each dropped stack in its render state and scales the item by it
 * where it is drawn.
 */
@Environment(EnvType.CLIENT)
@Mixin(ItemEntityRenderer.class)
public abstract class ItemEntityRendererUhcOverlayMixin {
    @Inject(method = "updateRenderState", at = @At("TAIL"))
    private void baltika$storeDroppedItemScale(ItemEntity entity, class_10039 state, float tickProgress, CallbackInfo ci) {
        ((ItemEntityScaleDuck) state).baltika$setDroppedItemScale(UhcOverlayModule.resolveDroppedItemScale(entity.getStack()));
    }

    /**
     * This runs right after the method_22904 call inside render, so the scale applies to what is
     * drawn after that point. The same factor goes to all three components.
     */
    @Inject(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4587;method_22904(DDD)V", shift = At.Shift.AFTER))
    private void baltika$scaleDroppedItem(class_10039 state, class_4587 matrices, class_4597 vertexConsumers, class_243 cameraPos, CallbackInfo ci) {
        float scale = ((ItemEntityScaleDuck) state).baltika$getDroppedItemScale();
        matrices.method_22905(scale, scale, scale);
    }
}
