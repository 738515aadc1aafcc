/*
 * Exposes the HUD's bossBarHud field through a generated getter, so other code can reach it
 * without reflection.
 */
package com.vallalor.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_329;
import net.minecraft.class_337;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public interface InGameHudAccessor {
   @Accessor("bossBarHud")
   class_337 baltika$getBossBarHud();
}
