/*
 * Exposes class_312's cursorLocked field through a generated Mixin accessor, so other code can
 * read it without reflection.
 */
package com.vallalor.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public interface MouseAccessor {
	@Accessor("cursorLocked")
	boolean baltika$getCursorLocked();
}
