/*
 * Intercepts the screen-and-flag disconnect on class_310 at its start; when SafeLeaveModule asks
 * for a prompt, it cancels the disconnect and shows a confirmation instead.
 */
package com.vallalor.mixin;

import com.vallalor.module.Modules;
import com.vallalor.module.misc.SafeLeaveModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public abstract class MinecraftClientSafeLeaveMixin {

    @Unique
    private void baltika$maybeConfirmDisconnect(class_437 screen, boolean showTitleScreen, CallbackInfo ci) {
        // Without the module, the disconnect goes ahead untouched.
        SafeLeaveModule module = Modules.optional(SafeLeaveModule.class).orElse(null);
        if (module == null) {
            return;
        }
        if (!module.shouldPrompt()) {
            return;
        }
        class_310 client = (class_310) (Object) this;
        // The confirmed action calls method_18096 with the same screen and flag inside
        // executeWithoutGuard; if that call reaches this hook again, shouldPrompt must be false
        // there, or the dialog would reopen instead of leaving.
        module.showConfirmation(client, () -> module.executeWithoutGuard(() -> client.method_18096(screen, showTitleScreen)));
        // Cancelling stops the disconnect now; leaving happens only if the confirmation runs the
        // deferred action.
        ci.cancel();
    }

    @Inject(method = "disconnect(Lnet/minecraft/client/gui/screen/Screen;Z)V", at = @At("HEAD"), cancellable = true)
    private void baltika$guardDisconnect(class_437 screen, boolean showTitleScreen, CallbackInfo ci) {
        baltika$maybeConfirmDisconnect(screen, showTitleScreen, ci);
    }
}
