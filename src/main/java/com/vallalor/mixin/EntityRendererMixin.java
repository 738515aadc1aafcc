/*
 * Cancels entity label rendering before it starts whenever NoRenderModule reports that name tags
 * should be hidden, so no label is drawn for any entity this renderer handles.
 */
package com.vallalor.mixin;

import com.vallalor.module.Modules;
import com.vallalor.module.paint.NoRenderModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_2561;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_897.class)
public abstract class EntityRendererMixin {

    @Inject(
        method = "renderLabelIfPresent",
        at = @At("HEAD"),
        cancellable = true
    )
    private void baltika$hideNameTags(
        class_10017 state,
        class_2561 text,
        class_4587 matrices,
        class_4597 vertexConsumers,
        int light,
        CallbackInfo ci
    ) {
        NoRenderModule noRender = Modules.get(NoRenderModule.class);
        // Unlike the other checks against this module, this one calls only noNameTags() and not
        // isEnabled(), so the module's enabled state matters here only as far as noNameTags()
        // itself checks it.
        if (noRender != null && noRender.noNameTags()) {
            ci.cancel();
        }
    }
}
