/*
 * While NoCapsLockModule is enabled, rewrites each character typed into a class_342 text field so
 * its case follows the Shift modifier alone.
 */
package com.vallalor.mixin;

import com.vallalor.module.Modules;
import com.vallalor.module.misc.NoCapsLockModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_342;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Environment(EnvType.CLIENT)
@Mixin(class_342.class)
public abstract class TextFieldWidgetNoCapsLockMixin {
	/**
	 * argsOnly targets charTyped's char argument; the extra parameters receive the original
	 * character and the modifier bits.
	 */
	@ModifyVariable(method = "charTyped", at = @At("HEAD"), argsOnly = true)
	private char onCharTyped(char chr, char typed, int modifiers) {
		NoCapsLockModule noCapsLock = Modules.get(NoCapsLockModule.class);
		if (noCapsLock == null || !noCapsLock.isEnabled()) {
			return chr;
		}

		// Only the character's case changes, and the default handling then checks and writes it as
		// usual.
		boolean shiftPressed = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
		// For example, 'A' without the Shift bit becomes 'a', and 'b' with it becomes 'B';
		// characters without case come back unchanged.
		return shiftPressed ? Character.toUpperCase(chr) : Character.toLowerCase(chr);
	}
}
