/*
 * Draws the lock overlay on hotbar items in the in-game HUD. The renderHotbar hook resets a
 * counter, and each renderHotbarItem call takes its inventory index from that counter, so the
 * index depends on items arriving in slot order 0 to 8 and then the offhand. Locked slots that are
 * empty are unlocked rather than drawn.
 */
package com.vallalor.mixin;

import com.vallalor.lockslot.LockSlotManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public abstract class InGameHudLockSlotMixin {
   /**
    * Inventory index for the next hotbar item; meaningful only between the reset at the head of
    * renderHotbar and the item calls that follow.
    */
   @Unique
   private int baltika$slotIndex;

   @Inject(method = "renderHotbar", at = @At("HEAD"))
   private void baltika$resetSlotCounter(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
      this.baltika$slotIndex = 0;
   }

   @Inject(method = "renderHotbarItem", at = @At("HEAD"))
   private void baltika$renderLockedHotbarItem(class_332 context, int x, int y, class_9779 tickCounter, class_1657 player, class_1799 stack, int seed, CallbackInfo ci) {
      LockSlotManager manager = LockSlotManager.getInstance();
      // The index is read before advancing, so the jump to 40 applies to the next call; any call
      // after the one for 40 continues at 41 and up.
      int currentSlotIndex = this.baltika$slotIndex;
      this.baltika$slotIndex++;
      // After the nine hotbar slots, the next rendered item is the offhand slot
      if (this.baltika$slotIndex == 9) {
         this.baltika$slotIndex = 40;
      }

      if (manager.isEnabled() && player != null) {
         if (manager.isLocked(currentSlotIndex)) {
            // Indices outside the inventory size count as empty, which unlocks them instead of
            // reading out of range.
            class_1799 realStack = currentSlotIndex >= 0 && currentSlotIndex < player.method_31548().method_5439()
               ? player.method_31548().method_5438(currentSlotIndex)
               : class_1799.field_8037;
            if (realStack.method_7960()) {
               manager.unlockSlot(currentSlotIndex);
               return;
            }

            // Fill alpha is 28 percent of the colour's alpha clamped to 16..96, drawn over the 12
            // by 12 inner square with a 1-pixel full-colour border.
            int color = manager.getOverlayColor();
            int alpha = color >>> 24 & 255;
            int fillAlpha = Math.max(16, Math.min(96, Math.round(alpha * 0.28F)));
            int fillColor = fillAlpha << 24 | color & 0xFFFFFF;
            int inset = 2;
            int left = x + inset;
            int top = y + inset;
            int right = x + 16 - inset;
            int bottom = y + 16 - inset;
            context.method_25294(left, top, right, bottom, fillColor);
            context.method_25294(left, top, right, top + 1, color);
            context.method_25294(left, bottom - 1, right, bottom, color);
            context.method_25294(left, top, left + 1, bottom, color);
            context.method_25294(right - 1, top, right, bottom, color);
         }
      }
   }
}
