package com.vallalor.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the start and end tick of one item cooldown entry.
 */
@Environment(EnvType.CLIENT)
@Mixin(targets = "net.minecraft.class_1796$Entry")
public interface ItemCooldownEntryAccessor {
   /**
    * Cooldown length is end minus start, e.g. start 100 and end 120 give 20 ticks.
    */
   @Accessor("startTick")
   int baltika$getStartTick();

   @Accessor("endTick")
   int baltika$getEndTick();
}
