/*
 * Guards the player's locked inventory slots inside container screens, using LockSlotManager as
 * the shared lock state. The click and key hooks run at the head of the screen's handlers and
 * cancel or short-circuit them when an action would touch a locked slot, while the drawSlot hook
 * paints an outline over locked slots. Each hook first passes the slot through
 * baltika$resolveSlot, so wrapper slots whose class name contains "Creative" are compared against
 * the real inventory slot. A locked slot found empty while drawing is unlocked, so a lock lasts
 * only while an item sits in its slot.
 */
package com.vallalor.mixin;

import com.vallalor.lockslot.LockSlotManager;

import java.lang.reflect.Field;
import java.util.Iterator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_465;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public abstract class HandledScreenLockSlotMixin extends class_437 {
   /**
    * Shadow of the screen slot that the keyPressed and handleHotbarKeyPressed hooks act on; it may
    * be null, which baltika$resolveSlot returns as null, so both hooks then skip their slot
    * checks.
    */
   @Shadow
   @Nullable
   protected class_1735 field_2787;
   /**
    * Shadow of the screen's handler; its cursor stack and slot list are read when checking a
    * field_7793 click.
    */
   @Shadow
   @Final
   protected class_1703 field_2797;

   /**
    * Exists only so the class compiles against class_437's constructor.
    */
   protected HandledScreenLockSlotMixin() {
      super(class_2561.method_43473());
   }

   /**
    * Cancels the click in three cases, checked in order: the clicked slot is a locked player slot;
    * a field_7793 action with a non-empty cursor while some locked player slot holds a stack that
    * method_31577 matches; or a field_7791 action whose button, read as a hotbar index 0 to 8, is
    * locked. For example, a field_7791 click with button 3 is dropped when slot 3 is locked, even
    * if the clicked slot itself is free.
    */
   @Inject(method = "onMouseClick(Lnet/minecraft/screen/slot/Slot;IILnet/minecraft/screen/slot/SlotActionType;)V", at = @At("HEAD"), cancellable = true)
   private void baltika$onMouseClick(class_1735 slot, int slotId, int button, class_1713 actionType, CallbackInfo ci) {
      LockSlotManager manager = LockSlotManager.getInstance();
      class_310 client = class_310.method_1551();
      if (manager.isEnabled() && client.field_1724 != null && slot != null) {
         class_1661 inventory = client.field_1724.method_31548();
         class_1735 resolvedSlot = baltika$resolveSlot(slot);
         // A slot that cannot be resolved leaves the click untouched.
         if (resolvedSlot == null) {
            return;
         }

         // The identity check against the player's inventory limits locks to player slots, so a
         // container slot with the same index is not affected.
         if (resolvedSlot.field_7871 == inventory && manager.isLocked(resolvedSlot.method_34266())) {
            ci.cancel();
            return;
         }

         if (actionType == class_1713.field_7793) {
            class_1799 cursorStack = this.field_2797.method_34255();
            if (!cursorStack.method_7960()) {
               // Scans every handler slot, because any locked slot holding a matching stack blocks
               // the action, not only the clicked one.
               Iterator<class_1735> slotIterator = this.field_2797.field_7761.iterator();

               while (slotIterator.hasNext()) {
                  class_1735 handlerSlot = slotIterator.next();
                  class_1735 resolvedHandlerSlot = baltika$resolveSlot(handlerSlot);
                  if (resolvedHandlerSlot != null
                     && resolvedHandlerSlot.field_7871 == inventory
                     && manager.isLocked(resolvedHandlerSlot.method_34266())
                     && class_1799.method_31577(cursorStack, resolvedHandlerSlot.method_7677())) {
                     ci.cancel();
                     return;
                  }
               }
            }
         }

         // Only buttons 0 to 8 are treated as hotbar indices; other button values pass through
         // even if that index is locked.
         if (actionType == class_1713.field_7791 && button >= 0 && button <= 8 && manager.isLocked(button)) {
            ci.cancel();
         }
      }
   }

   /**
    * Acts only while field_2787 resolves to a player inventory slot. The lock key toggles that
    * slot's lock and consumes the key only when toggleSlot returns true; any other key that
    * isProtectedSlotKey accepts is consumed while the slot is locked, so the screen never handles
    * it.
    */
   @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
   private void baltika$keyPressed(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
      LockSlotManager manager = LockSlotManager.getInstance();
      class_310 client = class_310.method_1551();
      if (manager.isEnabled() && client.field_1724 != null) {
         class_1735 resolvedSlot = baltika$resolveSlot(this.field_2787);
         if (resolvedSlot != null && resolvedSlot.field_7871 == client.field_1724.method_31548()) {
            if (LockSlotManager.isLockKey(keyCode)) {
               if (manager.toggleSlot(client.field_1724.method_31548(), resolvedSlot.method_34266())) {
                  cir.setReturnValue(true);
               }
            } else if (manager.isLocked(resolvedSlot.method_34266()) && LockSlotManager.isProtectedSlotKey(keyCode)) {
               cir.setReturnValue(true);
            }
         }
      }
   }

   /**
    * Returning false reports the hotbar key as unhandled. That happens when field_2787 is a locked
    * player slot, or otherwise when the key matches one of the hotbar bindings in field_1852 whose
    * index is locked, e.g. the binding at index 2 while slot 2 is locked.
    */
   @Inject(method = "handleHotbarKeyPressed", at = @At("HEAD"), cancellable = true)
   private void baltika$handleHotbarKeyPressed(int keyCode, int scanCode, CallbackInfoReturnable<Boolean> cir) {
      LockSlotManager manager = LockSlotManager.getInstance();
      class_310 client = class_310.method_1551();
      if (manager.isEnabled() && client != null && client.field_1724 != null && client.field_1690 != null) {
         class_1735 resolvedSlot = baltika$resolveSlot(this.field_2787);
         if (resolvedSlot != null
            && resolvedSlot.field_7871 == client.field_1724.method_31548()
            && manager.isLocked(resolvedSlot.method_34266())) {
            cir.setReturnValue(false);
         } else {
            // Reads indices 0 to 8 of field_1852 and stops at the first locked match.
            for (int hotbarIndex = 0; hotbarIndex < 9; hotbarIndex++) {
               if (client.field_1690.field_1852[hotbarIndex].method_1417(keyCode, scanCode) && manager.isLocked(hotbarIndex)) {
                  cir.setReturnValue(false);
                  return;
               }
            }
         }
      }
   }

   /**
    * Runs before the slot contents are drawn, so the outline sits beneath the item; a locked
    * player slot found empty is unlocked instead of outlined.
    */
   @Inject(method = "drawSlot", at = @At("HEAD"))
   private void baltika$drawSlotLockOverlay(class_332 context, class_1735 slot, CallbackInfo ci) {
      LockSlotManager manager = LockSlotManager.getInstance();
      class_310 client = class_310.method_1551();
      if (manager.isEnabled() && client.field_1724 != null && slot != null) {
         class_1735 resolvedSlot = baltika$resolveSlot(slot);
         if (resolvedSlot != null && resolvedSlot.field_7871 == client.field_1724.method_31548()) {
            int index = resolvedSlot.method_34266();
            if (!manager.isLocked(index)) {
               return;
            }

            class_1799 stack = resolvedSlot.method_7677();
            if (stack != null && !stack.method_7960()) {
               // Coordinates come from the slot passed to drawSlot rather than the resolved one,
               // since that is the slot this screen is drawing.
               baltika$drawLockOverlay(context, slot.field_7873, slot.field_7872, manager.getOverlayColor());
            } else {
               manager.unlockSlot(index);
            }
         }
      }
   }

   /**
    * Returns null only for null input. Slots whose class name contains "Creative" and ends with
    * "Slot" are unwrapped through their declared field named slot; if that field is missing,
    * inaccessible or not a class_1735, the wrapper itself is returned so callers still get a slot.
    */
   private static class_1735 baltika$resolveSlot(class_1735 slot) {
      if (slot == null) {
         return null;
      } else {
         String className = slot.getClass().getName();
         if (!className.contains("Creative") || !className.endsWith("Slot")) {
            return slot;
         }

         // Creative inventory wraps the real slot; unwrap it via reflection
         try {
            Field field = slot.getClass().getDeclaredField("slot");
            field.setAccessible(true);
            Object value = field.get(slot);
            if (!(value instanceof class_1735 resolved)) {
               return slot;
            }

            return resolved;
         } catch (ReflectiveOperationException e) {
            return slot;
         }
      }
   }

   /**
    * Tints the inner 12 by 12 square of a 16-pixel slot (inset 2) and draws a 1-pixel border in
    * the full colour. Fill alpha is 28 percent of the colour's alpha, clamped to 16..96: alpha 255
    * gives round(71.4) = 71, while alpha 40 gives 11, raised to 16.
    */
   private static void baltika$drawLockOverlay(class_332 context, int x, int y, int color) {
      int alpha = color >>> 24 & 255;
      int fillAlpha = Math.max(16, Math.min(96, Math.round(alpha * 0.28F)));
      // Keeps the RGB bits of color and replaces only the alpha byte.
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
