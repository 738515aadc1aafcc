/*
 * Publishes each typed character on CHAR_TYPED before the keyboard handles it, and drops the
 * character if the event is cancelled after publishing. The event carries the window handle, code
 * point and modifier bits exactly as onChar received them.
 */
package com.vallalor.mixin;

import com.vallalor.event.Events;
import com.vallalor.event.input.CharTypedEvent;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_309.class)
public final class KeyboardCharTypedMixin {
   @Inject(method = "onChar", at = @At("HEAD"), cancellable = true)
   private void baltika$handleCharTyped(long window, int codePoint, int modifiers, CallbackInfo ci) {
      CharTypedEvent event = new CharTypedEvent(window, codePoint, modifiers);
      Events.CHAR_TYPED.publish(event);
      if (event.isCancelled()) {
         ci.cancel();
      }
   }
}
