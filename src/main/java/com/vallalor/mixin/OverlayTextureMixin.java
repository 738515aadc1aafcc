/*
 * Repaints the 16 by 16 overlay image of class_4608 after construction and whenever an overlay
 * reload fires. Rows 0 to 7 hold the hit tint, either HitColorModule's RGBA or a default red. Rows
 * 8 to 15 hold a white ramp whose alpha falls from left to right. The instance registers itself
 * with OverlayReloadEvent, so a later onOverlayReload repaints the same texture.
 */
package com.vallalor.mixin;

import com.vallalor.event.OverlayReloadEvent;
import com.vallalor.module.Modules;
import com.vallalor.module.paint.HitColorModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_4608;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_4608.class)
public abstract class OverlayTextureMixin implements OverlayReloadEvent {
	@Shadow
	@Final
	private class_1043 field_21013;

	@Inject(method = "<init>", at = @At("TAIL"))
	public void baltika$init(CallbackInfo ci) {
		// Painted before registering, so the texture has its colors even if no reload ever fires.
		this.baltika$reloadOverlay();
		OverlayReloadEvent.register(this);
	}

	@Override
	public void onOverlayReload() {
		this.baltika$reloadOverlay();
	}

	@Unique
	private static int baltika$getColorInt(int red, int green, int blue, int alpha) {
		// Only alpha is clamped; red, green and blue must already be in 0 to 255, or they spill
		// into neighboring bytes of the packed ARGB int.
		int clampedAlpha = Math.max(0, Math.min(255, alpha));
		return (clampedAlpha << 24) | (red << 16) | (green << 8) | blue;
	}

	@Unique
	private static int baltika$getHitColorInt(int red, int green, int blue, int alpha) {
		// The alpha is inverted: 255 becomes 0 and 76 becomes 179, so a higher module alpha gives
		// a lower stored alpha byte.
		int correctedAlpha = 255 - Math.max(0, Math.min(255, alpha));
		return (correctedAlpha << 24) | (red << 16) | (green << 8) | blue;
	}

	@Unique
	public void baltika$reloadOverlay() {
		class_1011 nativeImage = this.field_21013.method_4525();
		// With no image there is nothing to repaint.
		if (nativeImage == null) {
			return;
		}

		HitColorModule hitColor = Modules.get(HitColorModule.class);
		boolean useCustomColor = hitColor != null && hitColor.isEnabled();

		for (int i = 0; i < 16; ++i) {
			for (int j = 0; j < 16; ++j) {
				if (i < 8) {
					if (useCustomColor) {
						// The array is read again for each pixel and needs at least four entries,
						// in red, green, blue, alpha order.
						int[] rgba = hitColor.getHitColorRGBA();
						nativeImage.method_61941(j, i, baltika$getHitColorInt(rgba[0], rgba[1], rgba[2], rgba[3]));
					} else {
						// The default tint uses the same packed layout: alpha 0xB2, red 0xFF,
						// green and blue 0.
						nativeImage.method_61941(j, i, 0xB2FF0000);
					}
				} else {
					// Column 0 gives alpha 255, and column 15 gives (1 - 0.75) * 255 = 63.75,
					// truncated to 63.
					int vanillaAlpha = (int) ((1.0f - j / 15.0f * 0.75f) * 255.0f);
					nativeImage.method_61941(j, i, baltika$getColorInt(255, 255, 255, vanillaAlpha));
				}
			}
		}

		// method_4524 runs once, after all 256 pixels are written.
		this.field_21013.method_4524();
	}
}
