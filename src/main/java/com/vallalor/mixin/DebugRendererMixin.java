/*
 * Publishes a WorldRenderEvent after class_863's render finishes. Subscribers get the matrices,
 * the vertex consumers, the client's tick counter from method_61966 and the camera position as a
 * class_243. Nothing is built when WORLD_RENDER has no subscribers. The event is skipped while the
 * client, its field_1687 or its field_1724 is null, so handlers see those present.
 */
package com.vallalor.mixin;

import com.vallalor.event.Events;
import com.vallalor.event.render.WorldRenderEvent;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_863;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_863.class)
public abstract class DebugRendererMixin {

    /**
     * Placed at TAIL so subscribers draw after the debug renderer's own drawing, using the same
     * vertex consumers.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void baltika$publishWorldRender(class_4587 matrices,
                                          class_4604 frustum,
                                          class_4597.class_4598 vertexConsumers,
                                          double cameraX,
                                          double cameraY,
                                          double cameraZ,
                                          CallbackInfo callbackInfo) {
        if (!Events.WORLD_RENDER.hasSubscribers()) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client == null || client.field_1687 == null || client.field_1724 == null) {
            return;
        }

        class_9779 tickCounter = client.method_61966();
        // The three camera doubles are packed into a new class_243 for each event.
        Events.WORLD_RENDER.publish(new WorldRenderEvent(client,
            tickCounter,
            matrices,
            vertexConsumers,
            new class_243(cameraX, cameraY, cameraZ)));
    }
}
