/*
 * Lets BlockOverlayModule hide the vanilla block outline by replacing render's outline flag with
 * false whenever the module asks for suppression.
 */
package com.vallalor.mixin;

import com.vallalor.module.Modules;
import com.vallalor.module.paint.BlockOverlayModule;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_761;
import net.minecraft.class_9779;
import net.minecraft.class_9922;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public abstract class WorldRendererBlockOverlayMixin {
    /**
     * Ordinal 0 among boolean arguments picks render's first boolean, the outline flag; the
     * trailing handler parameters receive render's original arguments.
     */
    @ModifyVariable(
        method = "render",
        at = @At("HEAD"),
        ordinal = 0,
        argsOnly = true
    )
    private boolean baltika$disableVanillaBlockOutline(
        boolean renderBlockOutline,
        class_9922 allocator,
        class_9779 tickCounter,
        boolean originalRenderBlockOutline,
        class_4184 camera,
        Matrix4f positionMatrix,
        Matrix4f projectionMatrix,
        GpuBufferSlice fog,
        Vector4f fogColor,
        boolean shouldRenderSky
    ) {
        BlockOverlayModule module = Modules.get(BlockOverlayModule.class);
        if (module == null) {
            // Without the module, the flag passes through.
            return renderBlockOutline;
        }

        // This only ever turns the flag off; when no suppression is asked, the caller's value,
        // true or false, is kept.
        return module.shouldSuppressVanillaOutline(class_310.method_1551()) ? false : renderBlockOutline;
    }
}
