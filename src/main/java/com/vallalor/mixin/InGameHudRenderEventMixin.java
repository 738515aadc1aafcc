/*
 * The hook runs at the end of the HUD render method. It ticks the shared AnimationSystem, builds a
 * Renderer2D over this frame's draw context and publishes one RenderEvent with it. The renderer
 * lives only for this call and is ended after the subscribers return.
 */
package com.vallalor.mixin;

import com.vallalor.event.Events;
import com.vallalor.event.render.RenderEvent;
import com.vallalor.render.animation.AnimationSystem;
import com.vallalor.render.core.Renderer2D;
import com.vallalor.render.text.FontRegistry;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Publishes the RENDER event once per frame, after the game's own HUD, and advances the
 * animations first so every subscriber reads this frame's values.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public class InGameHudRenderEventMixin {
    @Inject(method = "render", at = @At("TAIL"))
    private void baltika$publishRenderEvent(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        // This runs before the null checks, so animations still advance on frames where the event
        // is skipped.
        AnimationSystem.getInstance().tick();
        class_310 client = class_310.method_1551();
        if (client == null || client.method_22683() == null) {
            return;
        }
        var window = client.method_22683();
        int width = window.method_4489();
        int height = window.method_4506();
        int scaledWidth = window.method_4486();
        // The last argument is the ratio of method_4489() to method_4486(); for example, 1920 /
        // 960 gives 2.0. A scaled width of 0 falls back to 1 instead of dividing by zero.
        Renderer2D renderer = new Renderer2D(context, client.field_1772, scaledWidth > 0 ? (float) width / scaledWidth : 1f);
        try {
            Events.RENDER.publish(new RenderEvent(renderer, FontRegistry.INTER_MEDIUM, width, height));
        } finally {
            renderer.end();
        }
    }
}
