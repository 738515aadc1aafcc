/*
 * Overrides the local player's hand swing duration while SwingAnimationModule is enabled and
 * HandSwingAnimationTransformer accepts the player's method_6068 value.
 */
package com.vallalor.mixin;

import com.vallalor.module.Modules;
import com.vallalor.module.paint.HandSwingAnimationTransformer;
import com.vallalor.module.paint.SwingAnimationModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_1309.class)
public abstract class LivingEntityHandSwingMixin {
	@Inject(method = "getHandSwingDuration", at = @At("HEAD"), cancellable = true)
	private void baltika$modifyHandSwingDuration(CallbackInfoReturnable<Integer> cir) {
		SwingAnimationModule module = Modules.get(SwingAnimationModule.class);
		if (module == null || !module.isEnabled()) {
			return;
		}

		class_310 client = class_310.method_1551();
		// Other entities keep the vanilla timing; when field_1724 is null, the first comparison is
		// already true, so the method returns.
		if (this != (Object) client.field_1724 || client.field_1724 == null) {
			return;
		}

		if (!HandSwingAnimationTransformer.shouldApply(module, client.field_1724.method_6068())) {
			return;
		}

		int baseDuration = 6;
		// Scales a base of 6 and rounds: a multiplier of 1.5 gives 9, and 0.05 gives round(0.3) =
		// 0, which Math.max lifts to 1, so the duration never reaches zero.
		int duration = Math.max(1, Math.round(baseDuration * module.getSwingDurationMultiplier()));
		cir.setReturnValue(duration);
		cir.cancel();
	}
}
