/*
 * Forces the game renderer's block-outline check to false when BlockOverlayModule asks to suppress
 * the vanilla outline; otherwise the vanilla answer passes through unchanged.
 */
package com.vallalor.mixin;

import com.vallalor.module.Modules;
import com.vallalor.module.paint.BlockOverlayModule;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public abstract class GameRendererBlockOverlayMixin {
    /**
     * The renderer's client instance, passed to the module so it can decide against the current
     * client state.
     */
    @Shadow @Final private class_310 field_4015;

    @ModifyReturnValue(method = "shouldRenderBlockOutline", at = @At("RETURN"))
    private boolean baltika$replaceVanillaBlockOutline(boolean original) {
        BlockOverlayModule module = Modules.get(BlockOverlayModule.class);
        if (module == null) {
            return original;
        }
        // This can only turn true into false; it never draws an outline that vanilla would skip.
        return module.shouldSuppressVanillaOutline(field_4015) ? false : original;
    }
}
