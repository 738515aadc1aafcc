/*
 * Intercepts chat commands at class_634's sendChatCommand so Safe Leave can ask for confirmation
 * before they are sent. A guarded command is cancelled, and the confirmation callback replays it
 * through field_1724.field_3944.method_45730 inside module.executeWithoutGuard. The static
 * baltika$ignoreCommand flag lets that one replayed call past the hook. It is cleared both by the
 * hook on the first call it sees and in a finally block, so it never outlasts the replay.
 */
package com.vallalor.mixin;

import com.vallalor.module.Modules;
import com.vallalor.module.misc.SafeLeaveModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public abstract class ClientPlayNetworkHandlerSafeLeaveMixin {

    /** Set while a confirmed command is replayed so the guard lets it through once. */
    @Unique
    private static boolean baltika$ignoreCommand;

    @Inject(method = "sendChatCommand", at = @At("HEAD"), cancellable = true)
    private void baltika$guardCommand(String command, CallbackInfo callbackInfo) {
        // Consumed on first sight so only the replayed call skips the check.
        if (baltika$ignoreCommand) {
            baltika$ignoreCommand = false;
            return;
        }

        SafeLeaveModule module = Modules.optional(SafeLeaveModule.class).orElse(null);
        if (module == null || !module.shouldPromptForCommand(command)) {
            return;
        }

        class_310 client = class_310.method_1551();
        module.showConfirmation(client, () -> module.executeWithoutGuard(() -> baltika$replayCommand(command)));
        callbackInfo.cancel();
    }

    @Unique
    private static void baltika$replayCommand(String command) {
        class_310 client = class_310.method_1551();
        // The replay drops the command if the client, field_1724 or its field_3944 is gone by the
        // time the confirmation runs.
        if (client == null
            || client.field_1724 == null
            || client.field_1724.field_3944 == null) {
            return;
        }

        baltika$ignoreCommand = true;
        try {
            client.field_1724.field_3944.method_45730(command);
        } finally {
            baltika$ignoreCommand = false;
        }
    }
}
