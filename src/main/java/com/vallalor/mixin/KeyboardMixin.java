/*
 * Publishes each raw key event on KEY_INPUT before the keyboard's onKey runs, and stops onKey if
 * the event is cancelled after publishing. Listeners see the window, key, scancode, action and
 * modifier values as passed to onKey.
 */
package com.vallalor.mixin;

import com.vallalor.event.Events;
import com.vallalor.event.input.KeyInputEvent;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_309.class)
public class KeyboardMixin {
   @Inject(method = "onKey", at = @At("HEAD"), cancellable = true)
   private void baltika$handleKeyEvent(long window, int key, int scancode, int action, int mods, CallbackInfo ci) {
      KeyInputEvent event = new KeyInputEvent(window, key, scancode, action, mods);
      Events.KEY_INPUT.publish(event);
      if (event.isCancelled()) {
         ci.cancel();
      }
   }
}
