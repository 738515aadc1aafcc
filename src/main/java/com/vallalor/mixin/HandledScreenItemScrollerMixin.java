/*
 * Adds two handled-screen shortcuts for ItemScrollerModule. While the left button drags with a
 * modifier held, the slot under the cursor gets one click per drag event, throttled by the
 * module's delay through a per-screen timestamp. A matching key press with both modifier checks
 * passed over a hovered slot sends a click for every slot in the screen handler that holds the
 * same item. Shadowed members expose the handler, the hovered slot and vanilla's hit test and
 * click method.
 */
package com.vallalor.mixin;

import com.vallalor.module.player.ItemScrollerModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_465;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public abstract class HandledScreenItemScrollerMixin extends class_437 {
    /**
     * Time of the last drag click in milliseconds, kept per screen instance; starting at 0 means
     * the first drag always passes the delay check.
     */
    @Unique private long baltika$lastClickTime = 0;

    /**
     * Needed only to compile against class_437; the constructor body is not applied to the target,
     * so the null title has no effect.
     */
    protected HandledScreenItemScrollerMixin() {
        super(null);
    }

    @Shadow protected abstract void method_2383(class_1735 slot, int slotId, int button, class_1713 actionType);

    @Shadow protected abstract boolean method_2387(class_1735 slot, double mouseX, double mouseY);

    @Shadow @Nullable
    protected class_1735 field_2787;

    @Shadow
    protected class_1703 field_2797;

    @Inject(method = "mouseDragged", at = @At("HEAD"))
    private void baltika$onMouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY, CallbackInfoReturnable<Boolean> cir) {
        ItemScrollerModule module = ItemScrollerModule.getInstance();
        if (module == null || !module.isEnabled() || button != GLFW.GLFW_MOUSE_BUTTON_LEFT || !class_437.method_25442()) {
            return;
        }

        // Example: with a 50 ms delay, an event 30 ms after the last click is ignored and one 60
        // ms after may click. Only a successful click moves the timestamp, so dragging over empty
        // space does not restart the wait.
        long currentTime = System.currentTimeMillis();
        long delay = module.getDelay();
        if (currentTime - baltika$lastClickTime < delay) {
            return;
        }

        // The loop stops at the first slot under the cursor that passes both checks, so each drag
        // event clicks at most one slot.
        for (class_1735 slot : this.field_2797.field_7761) {
            if (this.method_2387(slot, mouseX, mouseY) && slot.method_7682() && slot.method_7681()) {
                this.method_2383(slot, slot.field_7874, 1, class_1713.field_7794);
                baltika$lastClickTime = currentTime;
                break;
            }
        }
    }

    /**
     * Runs before vanilla key handling, which would already have thrown the hovered stack.
     * Returning true marks the key as consumed and skips the vanilla throw.
     */
    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void baltika$onKeyPressed(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        ItemScrollerModule module = ItemScrollerModule.getInstance();
        if (module == null || !module.isEnabled()) {
            return;
        }

        class_310 client = class_310.method_1551();
        // Only keys matching the binding in field_1869 reach the shortcut; every other key falls
        // through to vanilla.
        if (!client.field_1690.field_1869.method_1417(keyCode, scanCode)) {
            return;
        }

        // If either modifier check fails, or there is no hovered slot passing method_7681, vanilla
        // handling runs as usual.
        if (!class_437.method_25442() || !class_437.method_25441() || this.field_2787 == null || !this.field_2787.method_7681()) {
            return;
        }

        class_1799 hoveredStack = this.field_2787.method_7677();
        if (hoveredStack.method_7960()) {
            return;
        }

        for (class_1735 slot : this.field_2797.field_7761) {
            // The comparison uses the hovered stack's item rather than the whole stack, so slots
            // match by item alone. The hovered slot is itself in the list and is clicked here too.
            if (slot.method_7681() && slot.method_7677().method_31574(hoveredStack.method_7909())) {
                // Each matching slot gets its own click, sent through client.field_1761 with the
                // handler's id field_7763 and the slot's id.
                client.field_1761.method_2906(this.field_2797.field_7763, slot.field_7874, 1, class_1713.field_7795, client.field_1724);
            }
        }

        // Returns true even when no slot matched, so once the shortcut conditions pass, vanilla
        // key handling never runs for this press.
        cir.setReturnValue(true);
        cir.cancel();
    }
}
