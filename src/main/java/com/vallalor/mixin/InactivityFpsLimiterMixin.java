/*
 * Makes the inactivity frame limiter use field_52732 wherever its update method uses the literal
 * 60.
 */
package com.vallalor.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_9919;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Environment(EnvType.CLIENT)
@Mixin(class_9919.class)
public abstract class InactivityFpsLimiterMixin {
   /**
    * Shadow of the limiter field whose value is returned for each 60 in update.
    */
   @Shadow
   private int field_52732;

   // Replaces the fixed menu frame cap with the configured limit
   @ModifyConstant(
      method = "update",
      constant = {@Constant(intValue = 60)}
   )
   private int replaceMenuFps(int original) {
      return this.field_52732;
   }
}
