/*
 * Publishes a client tick event at the end of each class_310 tick, only when method_1493 is false
 * and both field_1724 and field_1687 are set, so subscribers can use them without null checks.
 */
package com.vallalor.mixin;

import com.vallalor.event.Events;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public abstract class MinecraftClientMixin {
	@Inject(method = "tick", at = @At("TAIL"))
	private void publishClientTick(CallbackInfo ci) {
		class_310 client = (class_310) (Object) this;
		if (client.method_1493()) {
			return;
		}
		if (client.field_1724 == null || client.field_1687 == null) {
			return;
		}

		Events.publishClientTick(client);
	}
}
