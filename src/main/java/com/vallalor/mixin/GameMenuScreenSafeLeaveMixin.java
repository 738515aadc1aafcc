/*
 * Intercepts the game menu's static disconnect so that SafeLeaveModule can ask for confirmation
 * first. The original call is cancelled, and the disconnect is replayed later through an invoker,
 * inside the module's executeWithoutGuard.
 */
package com.vallalor.mixin;

import com.vallalor.module.Modules;
import com.vallalor.module.misc.SafeLeaveModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_433;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_433.class)
public abstract class GameMenuScreenSafeLeaveMixin {
    /**
     * Mixin replaces this body with a call to the target's disconnect, so the AssertionError is
     * reached only if the invoker was not applied.
     */
    @Invoker("disconnect")
    private static void baltika$invokeDisconnect(class_310 client, class_2561 reason) {
        throw new AssertionError();
    }

    @Inject(method = "disconnect(Lnet/minecraft/client/MinecraftClient;Lnet/minecraft/text/Text;)V", at = @At("HEAD"), cancellable = true)
    private static void baltika$confirmDisconnect(class_310 client, class_2561 reason, CallbackInfo ci) {
        SafeLeaveModule module = Modules.optional(SafeLeaveModule.class).orElse(null);
        if (module == null || !module.shouldPrompt()) {
            return;
        }

        // The invoker calls disconnect again and so re-enters this injection. Whether that second
        // pass prompts again is up to shouldPrompt() while executeWithoutGuard is running.
        module.showConfirmation(client, () -> module.executeWithoutGuard(() -> baltika$invokeDisconnect(client, reason)));
        // The disconnect does not happen now; only the callback passed to showConfirmation
        // performs it later.
        ci.cancel();
    }
}
