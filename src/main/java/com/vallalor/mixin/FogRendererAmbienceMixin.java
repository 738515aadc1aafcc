/*
 * Wraps each fog modifier's start/end adjustment during fog application. The vanilla modifier
 * always runs first, and its result may then be overwritten. When NoRenderModule is enabled and
 * the modifier's class matches one of four module options, four float fields of the fog data are
 * overwritten with Float.MAX_VALUE. A helper does the overwrite.
 */
package com.vallalor.mixin;

import com.vallalor.module.Modules;
import com.vallalor.module.paint.NoRenderModule;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11398;
import net.minecraft.class_11400;
import net.minecraft.class_11401;
import net.minecraft.class_11402;
import net.minecraft.class_11403;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_638;
import net.minecraft.class_7285;
import net.minecraft.class_758;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Environment(EnvType.CLIENT)
@Mixin(class_758.class)
public abstract class FogRendererAmbienceMixin {
    @WrapOperation(
        method = "applyFog",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/render/fog/FogModifier;applyStartEndModifier(Lnet/minecraft/client/render/fog/FogData;Lnet/minecraft/entity/Entity;Lnet/minecraft/util/math/BlockPos;Lnet/minecraft/client/world/ClientWorld;FLnet/minecraft/client/render/RenderTickCounter;)V"
        )
    )
    private void baltika$softDisableSelectedFog(class_11400 modifier, class_7285 fogData, class_1297 entity, class_2338 blockPos, class_638 world, float viewDistance, class_9779 tickCounter, Operation<Void> original) {
        // The original runs first so that any values written below replace what the modifier
        // computed; writing them before this call would let the modifier overwrite them.
        original.call(modifier, fogData, entity, blockPos, world, viewDistance, tickCounter);

        NoRenderModule noRender = Modules.get(NoRenderModule.class);
        if (noRender == null || !noRender.isEnabled()) {
            return;
        }

        // Each branch pairs one modifier class with one module option, and the first matching
        // class wins. A modifier of any other class, or one whose option is off, leaves the fog
        // data as vanilla set it.
        if (modifier instanceof class_11398 && noRender.noFog()) {
            neutralizeFog(fogData);
        } else if (modifier instanceof class_11403 && noRender.noWaterFog()) {
            neutralizeFog(fogData);
        } else if (modifier instanceof class_11401 && noRender.noLavaFog()) {
            neutralizeFog(fogData);
        } else if (modifier instanceof class_11402 && noRender.noPowderSnowFog()) {
            neutralizeFog(fogData);
        }
    }

    /**
     * Writes the same value to all four fields, replacing everything the modifier just computed.
     */
    private static void neutralizeFog(class_7285 fogData) {
        fogData.field_60582 = Float.MAX_VALUE;
        fogData.field_60584 = Float.MAX_VALUE;
        fogData.field_60099 = Float.MAX_VALUE;
        fogData.field_60100 = Float.MAX_VALUE;
    }
}
