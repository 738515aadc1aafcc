/*
 * Bundles the client, tick counter, matrices, consumers and camera position for one world render
 * pass, and every field must be non-null at construction. Two helpers, tickDelta and
 * positionMatrix, derive values from the stored objects each time they are called instead of
 * caching them.
 */
package com.vallalor.event.render;

import com.vallalor.event.Event;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_9779;

import org.joml.Matrix4f;

/**
 * Carries the state of the world rendering phase.
 */
@Environment(EnvType.CLIENT)
public final class WorldRenderEvent implements Event {

    private final class_310 client;
    private final class_9779 tickCounter;
    private final class_4587 matrices;
    private final class_4597.class_4598 consumers;
    private final class_243 cameraPos;

    public WorldRenderEvent(
        class_310 client,
        class_9779 tickCounter,
        class_4587 matrices,
        class_4597.class_4598 consumers,
        class_243 cameraPos
    ) {
        this.client = Objects.requireNonNull(client, "client");
        this.tickCounter = Objects.requireNonNull(tickCounter, "tickCounter");
        this.matrices = Objects.requireNonNull(matrices, "matrices");
        this.consumers = Objects.requireNonNull(consumers, "consumers");
        this.cameraPos = Objects.requireNonNull(cameraPos, "cameraPos");
    }

    public class_310 client() {
        return client;
    }

    public class_9779 tickCounter() {
        return tickCounter;
    }

    public float tickDelta() {
        // Computed on each call from tickCounter with argument false, so repeated calls can differ
        // if tickCounter changes between them.
        return tickCounter.method_60637(false);
    }

    public class_4587 matrices() {
        return matrices;
    }

    public class_4597.class_4598 consumers() {
        return consumers;
    }

    public class_243 cameraPos() {
        return cameraPos;
    }

    public Matrix4f positionMatrix() {
        // Read through matrices at call time, so it reflects whatever listeners have done to
        // matrices before this call rather than its state at construction.
        return matrices.method_23760().method_23761();
    }
}
