package com.vallalor.mixin;

import com.vallalor.module.Modules;
import com.vallalor.module.misc.NoCapsLockModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_342;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * When enabled, typed letters follow Shift alone, so Caps Lock has no effect.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_342.class)
public abstract class TextFieldWidgetNoCapsLockMixin {
	@Shadow
	public abstract void method_1867(String text);

	@Inject(method = "charTyped", at = @At("HEAD"), cancellable = true)
	private void onCharTyped(char chr, int modifiers, CallbackInfoReturnable<Boolean> cir) {
		NoCapsLockModule noCapsLock = Modules.get(NoCapsLockModule.class);
		if (noCapsLock == null || !noCapsLock.isEnabled()) {
			return;
		}

		// Bit 1 of the modifiers is Shift; the character is written directly and the default
		// handling is skipped.
		boolean shiftPressed = (modifiers & 1) != 0;
		char processedChar = shiftPressed ? Character.toUpperCase(chr) : Character.toLowerCase(chr);
		this.method_1867(String.valueOf(processedChar));
		cir.setReturnValue(true);
	}
}
