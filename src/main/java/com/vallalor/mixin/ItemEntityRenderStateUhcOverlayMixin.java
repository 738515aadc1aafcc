/*
 * Adds a dropped-item scale to each item entity render state, reachable by casting the state to
 * ItemEntityScaleDuck.
 */
package com.vallalor.mixin;

import com.vallalor.duck.ItemEntityScaleDuck;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10039;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Environment(EnvType.CLIENT)
@Mixin(class_10039.class)
public abstract class ItemEntityRenderStateUhcOverlayMixin implements ItemEntityScaleDuck {
   @Unique
   private float baltika$droppedItemScale = 1.0F;

   @Override
   public float baltika$getDroppedItemScale() {
      return this.baltika$droppedItemScale;
   }

   @Override
   public void baltika$setDroppedItemScale(float scale) {
      this.baltika$droppedItemScale = scale;
   }
}
