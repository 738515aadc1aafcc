/*
 * Exposes the cooldown manager's entries map and tick counter through generated getters. The map's
 * values are typed as Object, so callers must cast them.
 */
package com.vallalor.mixin;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1796;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_1796.class)
public interface ItemCooldownManagerAccessor {
   @Accessor("entries")
   Map<class_2960, Object> baltika$getEntries();

   @Accessor("tick")
   int baltika$getTick();
}
