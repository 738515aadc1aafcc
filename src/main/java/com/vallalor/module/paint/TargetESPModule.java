/*
 * Draws an animated marker around the tracked target each world-render frame: either a band that
 * sweeps up and down around the target, or spinning cube outlines orbiting it. onEnable starts
 * TargetTracking, creates the render consumers and subscribes handleWorldRender to world-render
 * events, and onDisable undoes those steps. Each frame handleWorldRender picks the live target, or
 * the last one for up to 1.5 s, and advances the shared alpha and pop animations. It then calls
 * renderRing or renderCubes, which write vertices into the module's own consumer before it is
 * flushed. Colours are packed ARGB ints built by the helpers at the bottom, and Animation with
 * Easings supplies the time-based tweens.
 */
package com.vallalor.module.paint;

import com.vallalor.event.Events;
import com.vallalor.event.render.WorldRenderEvent;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.Module;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.client.FriendsModule;
import com.vallalor.module.combat.targetesp.TargetTracking;
import com.vallalor.module.setting.ColorSetting;
import com.vallalor.module.setting.ComboSetting;
import com.vallalor.module.setting.SliderSetting;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;
import java.util.Locale;
import java.util.OptionalDouble;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4668;
import net.minecraft.class_7833;
import net.minecraft.class_9799;

import org.joml.Matrix4f;

/**
 * The three Animation fields are static, so every instance shares them; targets, timing and
 * consumers are per instance.
 */
@Environment(EnvType.CLIENT)
public final class TargetESPModule extends Module {

    /**
     * The three pipelines differ only in location and in the second withVertexFormat argument. All
     * of them disable culling and depth writes and use LEQUAL depth testing, so nearer geometry
     * hides the marker but the marker writes no depth of its own.
     */
    private static final RenderPipeline RING_STRIP_PIPELINE = class_10799.method_67887(
            RenderPipeline.builder(class_10799.field_56860)
                    .withLocation(class_2960.method_60655("baltikavisuals", "pipeline/world/ring_strip"))
                    .withVertexFormat(class_290.field_1576, VertexFormat.class_5596.field_27380)
                    .withCull(false)
                    .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
                    .withDepthWrite(false)
                    .withBlend(BlendFunction.LIGHTNING)
                    .build()
    );

    /**
     * Used through RING_LINE_LAYER for renderRing's outline pass, which draws the same points as
     * the band at ring height.
     */
    private static final RenderPipeline RING_LINE_PIPELINE = class_10799.method_67887(
            RenderPipeline.builder(class_10799.field_56860)
                    .withLocation(class_2960.method_60655("baltikavisuals", "pipeline/world/ring_lines"))
                    .withVertexFormat(class_290.field_1576, VertexFormat.class_5596.field_29345)
                    .withCull(false)
                    .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
                    .withDepthWrite(false)
                    .withBlend(BlendFunction.LIGHTNING)
                    .build()
    );

    /**
     * Used for the cube edges; drawLine writes vertices in pairs, one pair per edge.
     */
    private static final RenderPipeline CUBE_LINE_PIPELINE = class_10799.method_67887(
            RenderPipeline.builder(class_10799.field_56860)
                    .withLocation(class_2960.method_60655("baltikavisuals", "pipeline/world/cube_lines"))
                    .withVertexFormat(class_290.field_1576, VertexFormat.class_5596.field_29344)
                    .withCull(false)
                    .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
                    .withDepthWrite(false)
                    .withBlend(BlendFunction.LIGHTNING)
                    .build()
    );

    /**
     * renderRing asks the immediate consumer for the strip and line buffers through these two
     * layers separately.
     */
    private static final class_1921 RING_STRIP_LAYER = class_1921.method_24049(
            "baltika_target_ring_strip", 1024, false, true, RING_STRIP_PIPELINE,
            class_1921.class_4688.method_23598()
                    .method_23617(false)
    );

    private static final class_1921 RING_LINE_LAYER = class_1921.method_24049(
            "baltika_target_ring_line", 1024, false, true, RING_LINE_PIPELINE,
            class_1921.class_4688.method_23598()
                    .method_23617(false)
    );

    /**
     * Only the cube layer adds a method_23609 entry, built from OptionalDouble.of(2.0); the ring
     * layers leave it out.
     */
    private static final class_1921 CUBE_LINE_LAYER = class_1921.method_24049(
            "baltika_target_cube_line", 1024, false, true, CUBE_LINE_PIPELINE,
            class_1921.class_4688.method_23598()
                    .method_23609(new class_4668.class_4677(OptionalDouble.of(2.0)))
                    .method_23617(false)
    );

    /**
     * alpha fades the whole marker in and out. pop feeds getPopScale and scales ring visibility.
     * hurt is eased in renderRing only. onEnable and onDisable reset all three.
     */
    private static final Animation alpha = new Animation();
    private static final Animation pop = new Animation();
    private static final Animation hurt = new Animation();
    /**
     * Hit boosts for the cubes, each scaled by getCubeHitPulse, or by getCubeHitMix for alpha.
     * Both are at most 1, so a full pulse enlarges the radius by 16% and the cube size by 32%,
     * lifts the cubes by 5% of the height and adds 18° of rotation.
     */
    private static final float CUBE_HIT_RADIUS_BOOST = 0.16f;
    private static final float CUBE_HIT_SIZE_BOOST = 0.32f;
    private static final float CUBE_HIT_LIFT_BOOST = 0.05f;
    private static final float CUBE_HIT_ALPHA_BOOST = 0.14f;
    private static final float CUBE_HIT_ROTATION_BOOST = 18.0f;
    /**
     * Wall-clock milliseconds that the previous target keeps being drawn with no live target, as
     * long as it still passes isRenderableTarget.
     */
    private static final long TARGET_LINGER_MILLIS = 1500L;

    /**
     * "Ring" selects renderRing; any other value goes to renderCubes.
     */
    private final ComboSetting mode = addSetting(new ComboSetting("Mode", List.of("Cubes", "Ring"), "Ring"));
    private final ColorSetting color = addSetting(new ColorSetting("Color", ColorSetting.ColorValue.fromArgb(0xFF83A6E8)));
    /**
     * Multiplies the ring radius and cube size, and adds 0.08 × scale to the cube orbit radius.
     */
    private final SliderSetting scale = addSetting(new SliderSetting("Scale", 0.5, 2.0, 1.0, 0.05, value -> String.format(Locale.US, "%.2fx", value)));
    /**
     * A percentage, divided by 100 wherever it is applied.
     */
    private final SliderSetting opacity = addSetting(new SliderSetting("Opacity", 10.0, 100.0, 100.0, 1.0, value -> String.format(Locale.US, "%.0f%%", value)));
    /**
     * Multiplies how fast animationTime grows and divides the ring's 1800 ms cycle, so 2.0 gives a
     * 900 ms sweep.
     */
    private final SliderSetting animationSpeed = addSetting(new SliderSetting("Animation Speed", 0.5, 3.0, 1.0, 0.05, value -> String.format(Locale.US, "%.2fx", value)));
    /**
     * Rounded to an int each frame in renderCubes.
     */
    private final SliderSetting cubeCount = addSetting(new SliderSetting("Cube Count", 8, 28, 16, 1));

    /**
     * Null whenever the module is not subscribed; unsubscribe closes it and clears it.
     */
    private AutoCloseable worldRenderSubscription;
    /**
     * renderAllocator and renderConsumers are created together in ensureRenderConsumers and
     * dropped together in releaseRenderConsumers.
     */
    private class_9799 renderAllocator;
    private class_4597.class_4598 renderConsumers;
    /**
     * lastTarget is the most recent live target, kept for the linger. lastTargetSeenAt is the
     * wall-clock ms when a target was last live, and 0 once cleared.
     */
    private class_1309 lastTarget;
    private long lastTargetSeenAt;
    /**
     * lastFrameNanos is the base for getFrameDeltaSeconds. animationTime sums scaled seconds and
     * drives cube orbit, bobbing, size and spin.
     */
    private long lastFrameNanos = System.nanoTime();
    private float animationTime;

    public TargetESPModule() {
        super("Target ESP", "baltikavisuals:icons/module/target_hud", "Highlights the current target with animated cubes or a ring.", ModuleCategory.PAINT, new KeyBinding());
        // The supplier reads mode on each call, so Cube Count shows or hides as the mode changes.
        cubeCount.setVisibilitySupplier(() -> "Cubes".equals(this.mode.getValue()));
    }

    @Override
    protected void onEnable() {
        // Unsubscribing first means a repeated enable cannot leave two handlers subscribed.
        unsubscribe();
        TargetTracking.getInstance().start();
        // Puts the marker back to invisible with no remembered target, so a re-enable fades in
        // from zero.
        lastTarget = null;
        alpha.set(0.0);
        pop.set(0.0);
        hurt.set(0.0);
        animationTime = 0.0f;
        lastTargetSeenAt = 0L;
        // Restarts the frame clock so the first delta does not cover the time spent disabled.
        lastFrameNanos = System.nanoTime();
        ensureRenderConsumers();
        // The consumers already exist here, so the handler can run on the very next frame.
        worldRenderSubscription = Events.WORLD_RENDER.subscribe(this::handleWorldRender);
    }

    @Override
    protected void onDisable() {
        // Events stop before the consumers are released, so no further frames use them.
        unsubscribe();
        TargetTracking.getInstance().stop();
        lastTarget = null;
        alpha.set(0.0);
        pop.set(0.0);
        hurt.set(0.0);
        animationTime = 0.0f;
        lastTargetSeenAt = 0L;
        releaseRenderConsumers();
    }

    private void unsubscribe() {
        // Can be called any number of times; an exception from close is dropped and the field is
        // cleared anyway.
        if (worldRenderSubscription == null) return;
        try {
            worldRenderSubscription.close();
        } catch (Exception ignored) {
        }
        worldRenderSubscription = null;
    }

    private void ensureRenderConsumers() {
        // Builds both only when either is missing, so calling this every frame does nothing after
        // the first call.
        if (renderAllocator != null && renderConsumers != null) {
            return;
        }
        renderAllocator = new class_9799(262144);
        renderConsumers = class_4597.method_22991(renderAllocator);
    }

    private void releaseRenderConsumers() {
        // Once released, both are rebuilt on the next drawing frame through ensureRenderConsumers.
        renderConsumers = null;
        if (renderAllocator == null) {
            return;
        }
        renderAllocator.close();
        renderAllocator = null;
    }

    private void handleWorldRender(WorldRenderEvent event) {
        class_310 client = event.client();
        // Skips the frame when either client field is null; field_1724 is also passed as self to
        // isRenderableTarget.
        if (client.field_1687 == null || client.field_1724 == null) return;

        class_1309 currentTarget = TargetTracking.getCurrentTarget();
        long now = System.currentTimeMillis();
        // The timestamp advances only while a renderable target is present.
        boolean hasLiveTarget = isRenderableTarget(currentTarget, client.field_1724);
        if (hasLiveTarget) {
            lastTargetSeenAt = now;
        }

        // Linger case: no live target, the previous one still renderable, and seen within
        // TARGET_LINGER_MILLIS. Example: last seen at 10 000 ms, now 11 400 ms gives 1 400 ≤ 1
        // 500, so it is kept; at 11 600 ms it is not.
        boolean shouldKeepLastTarget = !hasLiveTarget && isRenderableTarget(lastTarget, client.field_1724)
                && now - lastTargetSeenAt <= TARGET_LINGER_MILLIS;
        boolean shouldRenderTarget = hasLiveTarget || shouldKeepLastTarget;
        // Without a live target this is lastTarget even when it is not lingering; the fade-out and
        // the checks below handle that case.
        class_1309 renderTarget = hasLiveTarget ? currentTarget : lastTarget;

        // Updating before run lets run capture the current value as its start. With safe set, run
        // skips a restart while a tween toward the same value is still going. Once a tween has
        // finished, run restarts from 1 to 1, which leaves the value unchanged.
        alpha.update();
        pop.update();
        if (shouldRenderTarget) {
            // Fades in over 0.25 s with CUBIC_OUT, while pop uses 0.35 s of BACK_OUT, which
            // overshoots past 1 before settling.
            alpha.run(1.0, 0.25, Easings.CUBIC_OUT, true);
            pop.run(1.0, 0.35f, Easings.BACK_OUT, true);
        } else {
            // Fade-out and shrink both take 0.25 s with QUAD_IN.
            alpha.run(0.0, 0.25, Easings.QUAD_IN, true);
            pop.run(0.0, 0.25, Easings.QUAD_IN, true);
        }
        // A switch to a different live target restarts pop without the safe flag. set zeroes the
        // value at once, so this frame draws at pop 0, a quarter of full size per getPopScale.
        if (hasLiveTarget && lastTarget != null && lastTarget != currentTarget) {
            pop.set(0.0).run(1.0, 0.35f, Easings.BACK_OUT);
        }
        if (hasLiveTarget) {
            lastTarget = currentTarget;
        }

        // Once fully faded, the remembered target and timestamp are cleared.
        if (alpha.getValue() <= 0.0) {
            lastTarget = null;
            lastTargetSeenAt = 0L;
            return;
        }

        // Nothing is drawn when the target fails the method_5805 or method_31481 check. Linger
        // state is kept only while shouldKeepLastTarget holds.
        if (renderTarget == null || !renderTarget.method_5805() || renderTarget.method_31481()) {
            if (!shouldKeepLastTarget) {
                lastTarget = null;
                lastTargetSeenAt = 0L;
            }
            return;
        }

        // Advances only on frames that reach this point, so cube motion pauses while nothing is
        // shown.
        animationTime += getFrameDeltaSeconds() * animationSpeed.getValue().floatValue();
        // Rebuilds the consumers if an earlier frame's exception released them.
        ensureRenderConsumers();
        class_4597.class_4598 immediate = renderConsumers;
        if (immediate == null) {
            return;
        }
        try {
            if ("Ring".equals(mode.getValue())) {
                renderRing(event.matrices(), immediate, renderTarget, event.tickDelta());
            } else {
                renderCubes(event.matrices(), immediate, event.cameraPos(), renderTarget, event.tickDelta());
            }
            // Called once, after whichever renderer ran has written its vertices.
            immediate.method_22993();
        } catch (RuntimeException exception) {
            // After a rendering exception the consumers are dropped, so the next frame starts with
            // new ones; the exception is then rethrown.
            releaseRenderConsumers();
            throw exception;
        }
    }

    private void renderRing(class_4587 matrices, class_4597.class_4598 immediate, class_1309 target, float partialTicks) {
        class_310 client = class_310.method_1551();
        class_243 cameraPos = client.field_1773.method_19418().method_19326();
        // Interpolates between field_6038/field_5971/field_5989 and the
        // method_23317/method_23318/method_23321 values by partialTicks. The translation below
        // makes every vertex an offset from that point, relative to the camera.
        double x = class_3532.method_16436(partialTicks, target.field_6038, target.method_23317());
        double y = class_3532.method_16436(partialTicks, target.field_5971, target.method_23318());
        double z = class_3532.method_16436(partialTicks, target.field_5989, target.method_23321());
        // The push is matched by the pop in finally, so an exception cannot leave the matrix stack
        // unbalanced.
        matrices.method_22903();
        try {
            matrices.method_22904(x - cameraPos.field_1352, y - cameraPos.field_1351, z - cameraPos.field_1350);

            float alphaFraction = (float) alpha.getValue();
            // pop can exceed 1 during its BACK_OUT overshoot; the clamp keeps visibility within
            // [0, alpha].
            float clampedPop = class_3532.method_15363(pop.get(), 0.0f, 1.0f);
            float visibility = alphaFraction * clampedPop;
            float opacityFactor = opacity.getValue().floatValue() / 100.0f;
            float height = target.method_17682();
            // Uses the unclamped pop, so the ring can briefly grow past full size.
            float popScale = getPopScale();
            // hurt is updated here, so it only moves while Ring mode is drawing.
            hurt.update();
            int hurtTicks = target.field_6235;
            // Sine of the hurt ticks over a 20-tick half period: 10 ticks gives 1.0, 0 ticks gives
            // 0. hurt eases toward this value, shrinking the ring by up to 0.2 and blending it
            // toward red.
            float hurtAmount = (float) Math.sin(hurtTicks * (Math.PI / 20.0));
            hurt.run(hurtAmount, 0.4f, Easings.QUART_OUT);
            // Example: a target width of 0.6, with hurt 0, pop 1 and scale 1, gives a radius of
            // 0.6.
            double radius = (target.method_17681() * 1.0f - 0.2f * hurt.get()) * popScale * scale.getValue().doubleValue();
            // Its alpha follows visibility but not opacity; blendColors mixes it in by hurt.
            int redColor = getColor(200, 70, 70, Math.round(255.0f * visibility));

            Matrix4f matrix = matrices.method_23760().method_23761();
            // In the first half of the cycle progress falls from 1 to 0, so the band descends; in
            // the second half it rises. Both halves are eased quadratically in and out. Example:
            // speed 1 with elapsed at 450 ms gives raw 0.5, and eased 1 − 1²/2 = 0.5, so the ring
            // sits at half height.
            double duration = 1800.0 / animationSpeed.getValue().doubleValue();
            double elapsed = System.currentTimeMillis() % duration;
            boolean risingHalf = elapsed > duration / 2.0;
            double progress = elapsed / (duration / 2.0);
            progress = risingHalf ? progress - 1.0 : 1.0 - progress;
            progress = progress < 0.5 ? 2.0 * progress * progress : 1.0 - Math.pow(-2.0 * progress + 2.0, 2.0) / 2.0;
            // The trail points away from the motion: upward while descending and downward while
            // rising. Its length peaks at height / 1.25 × 0.5 = 0.4 × height mid-sweep, and drops
            // to 0 at both ends.
            double trailHeight = height / 1.25f * (progress > 0.5 ? 1.0 - progress : progress) * (risingHalf ? -1 : 1);

            // The band is drawn first and the outline second, both over the same 73 points.
            class_4588 strip = immediate.getBuffer(RING_STRIP_LAYER);
            // Steps 0..360 inclusive in 5° steps, giving 73 points. The last point repeats the
            // first to close the loop. Each point emits a bottom vertex at 180×visibility×opacity
            // alpha and a top vertex at alpha 0, so the band fades upward.
            for (int i = 0; i <= 360; i += 5) {
                double rad = Math.toRadians(i);
                float xPos = (float) (Math.cos(rad) * radius);
                float zPos = (float) (Math.sin(rad) * radius);
                // The index i × 4 shifts the gradient phase per point, so the shimmer travels
                // around the ring; hurt then blends it toward redColor.
                int pointColor = blendColors(
                        multAlpha(gradient(multDark(resolveTargetColor(target), 0.5f), multDark(resolveTargetColor(target), 1.0f), i * 4, 1), visibility * opacityFactor),
                        redColor,
                        hurt.get()
                );
                // The blended colour's own alpha is discarded here; only its RGB is used.
                int r = (pointColor >> 16) & 255;
                int g = (pointColor >> 8) & 255;
                int b = pointColor & 255;
                strip.method_22918(matrix, xPos, (float) (height * progress), zPos).method_1336(r, g, b, Math.round(180.0f * visibility * opacityFactor));
                strip.method_22918(matrix, xPos, (float) (height * progress + trailHeight), zPos).method_1336(r, g, b, 0);
            }

            // Second pass over the same angles at the band's base height, forming a closed
            // outline.
            class_4588 line = immediate.getBuffer(RING_LINE_LAYER);
            for (int i = 0; i <= 360; i += 5) {
                double rad = Math.toRadians(i);
                float xPos = (float) (Math.cos(rad) * radius);
                float zPos = (float) (Math.sin(rad) * radius);
                int pointColor = blendColors(
                        multAlpha(gradient(multDark(resolveTargetColor(target), 0.5f), multDark(resolveTargetColor(target), 1.0f), i * 4, 1), visibility * opacityFactor),
                        redColor,
                        hurt.get()
                );
                // replAlpha keeps the RGB and sets alpha to 255 × visibility × opacity. Example:
                // full visibility at 50% opacity gives Math.round(127.5) = 128.
                line.method_22918(matrix, xPos, (float) (height * progress), zPos).method_39415(replAlpha(pointColor, Math.round(255.0f * visibility * opacityFactor)));
            }
        } finally {
            // Restores the matrix pushed before the camera-relative translation.
            matrices.method_22909();
        }
    }

    private void renderCubes(class_4587 matrices, class_4597.class_4598 immediate, class_243 cameraPos, class_1309 target, float partialTicks) {
        // The camera position comes from the event here, while renderRing reads it from the
        // client.
        class_243 base = target.method_30950(partialTicks);
        class_4588 lineBuffer = immediate.getBuffer(CUBE_LINE_LAYER);
        // Example: 16 cubes gives progress steps of 1/16, placing the cubes 22.5° apart.
        int count = (int) Math.round(cubeCount.getValue().doubleValue());
        double height = target.method_17682();
        float hitMix = getCubeHitMix(target, partialTicks);
        float hitPulse = getCubeHitPulse(target, partialTicks, hitMix);
        // Example: width 0.6, scale 1, pop 1 and no pulse gives 0.33 + 0.22 + 0.08 = 0.63.
        double radius = (target.method_17681() * 0.55 + 0.22 + 0.08 * scale.getValue().doubleValue()) * getPopScale() * (1.0 + CUBE_HIT_RADIUS_BOOST * hitPulse);
        // Clamped because pop overshoot and the hit alpha boost can push the product above 1.
        float alphaFraction = class_3532.method_15363((float) alpha.getValue() * getPopScale() * (opacity.getValue().floatValue() / 100.0f) * (1.0f + CUBE_HIT_ALPHA_BOOST * hitMix), 0.0f, 1.0f);
        int baseColor = resolveTargetColor(target);
        int hurtColor = getColor(200, 70, 70, Math.round(255.0f * alphaFraction));

        // Each cube's position, size, spin and colour come from its index and the shared
        // animationTime.
        for (int i = 0; i < count; i++) {
            float progress = (float) i / count;
            // Every cube shares an angular speed of 1.55 rad per animation second, so the even
            // spacing holds.
            double angle = animationTime * 1.55 + progress * Math.PI * 2.0;
            // Bobs between 0.14 and 0.14 + height, with each cube's phase 0.9 rad after the
            // previous one.
            double yWave = 0.14 + (0.5 + 0.5 * Math.sin(animationTime * 2.0 + i * 0.9)) * height + height * CUBE_HIT_LIFT_BOOST * hitPulse;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            // Ranges from 0.05 to 0.11 before scale and pop. It is a half-edge, since
            // drawCubeOutline spans −size to size.
            float cubeSize = (float) (scale.getValue().doubleValue() * getPopScale() * (0.08f + 0.03f * Math.sin(animationTime * 4.0f + i)));
            cubeSize *= 1.0f + CUBE_HIT_SIZE_BOOST * hitPulse;
            float rotation = animationTime * 150.0f + i * 18.0f + CUBE_HIT_ROTATION_BOOST * hitPulse;
            // Alpha falls from full for cube 0 toward 65% for the last; cube 8 of 16 gets 0.825.
            // The result blends toward hurtColor by hitMix × 0.8 + pulse × 0.2.
            int outlineColor = blendColors(
                    multAlpha(gradient(multDark(baseColor, 0.55f), multDark(baseColor, 1.0f), i * 8, 1), alphaFraction * (0.65f + 0.35f * (1.0f - progress))),
                    hurtColor,
                    class_3532.method_15363(hitMix * 0.8f + hitPulse * 0.2f, 0.0f, 1.0f)
            );

            // Each cube pushes and pops its own matrix, so translations and rotations do not pile
            // up across cubes.
            matrices.method_22903();
            try {
                matrices.method_22904(
                        base.field_1352 + x - cameraPos.field_1352,
                        base.field_1351 + yWave - cameraPos.field_1351,
                        base.field_1350 + z - cameraPos.field_1350
                );
                // Three axes at rate ratios of 1, 1.2 and 0.85 make the cube tumble rather than
                // spin on one axis.
                matrices.method_22907(class_7833.field_40714.rotationDegrees(rotation));
                matrices.method_22907(class_7833.field_40716.rotationDegrees(rotation * 1.2f));
                matrices.method_22907(class_7833.field_40718.rotationDegrees(rotation * 0.85f));
                drawCubeOutline(lineBuffer, matrices.method_23760().method_23761(), cubeSize, outlineColor);
            } finally {
                matrices.method_22909();
            }
        }
    }

    /**
     * Fraction of field_6254 still left in field_6235, smoothed: 1 right after a hit, 0 when the
     * count reaches 0. Example: 5 of 10 with partialTicks 0 gives 0.5, and smoothstep of 0.5 is
     * 0.5. Math.max(1, ...) keeps the division off zero.
     */
    private static float getCubeHitMix(class_1309 target, float partialTicks) {
        if (target == null || target.field_6235 <= 0) {
            return 0.0f;
        }
        int maxHurtTime = Math.max(1, target.field_6254);
        float remainingTicks = Math.max(0.0f, target.field_6235 - partialTicks);
        float remainingProgress = class_3532.method_15363(remainingTicks / maxHurtTime, 0.0f, 1.0f);
        return smoothstep(remainingProgress);
    }

    /**
     * Rises and falls as sin(elapsed × π), peaking halfway through the count. Example: 5 of 10
     * gives sin(π/2) = 1, times 0.7 + 0.3 × 0.5, which is 0.85.
     */
    private static float getCubeHitPulse(class_1309 target, float partialTicks, float hitMix) {
        if (target == null || target.field_6235 <= 0 || hitMix <= 0.0f) {
            return 0.0f;
        }
        int maxHurtTime = Math.max(1, target.field_6254);
        float remainingTicks = Math.max(0.0f, target.field_6235 - partialTicks);
        float elapsedProgress = 1.0f - class_3532.method_15363(remainingTicks / maxHurtTime, 0.0f, 1.0f);
        float pulse = (float) Math.sin(elapsedProgress * Math.PI);
        return pulse * (0.7f + 0.3f * hitMix);
    }

    /**
     * Clamped between 1 ms and 50 ms, so a long stall advances animationTime by at most 0.05 s
     * times the speed.
     */
    private float getFrameDeltaSeconds() {
        long now = System.nanoTime();
        long elapsed = now - lastFrameNanos;
        lastFrameNanos = now;
        return class_3532.method_15363(elapsed / 1_000_000_000.0f, 0.001f, 0.05f);
    }

    /**
     * Rejects null, the local player itself, entities failing method_5805 or passing method_5767,
     * and players for whom method_7325 is true or FriendsModule asks to be ignored.
     */
    private static boolean isRenderableTarget(class_1309 entity, class_1657 self) {
        if (entity == null) return false;
        if (entity == self) return false;
        if (!entity.method_5805() || entity.method_5767()) return false;
        if (entity instanceof class_1657 player && player.method_7325()) return false;
        if (entity instanceof class_1657 player && FriendsModule.shouldIgnoreFriendForVisuals(player)) return false;
        return true;
    }

    /**
     * Twelve edges: four at y = min, four at y = max, and four joining them.
     */
    private static void drawCubeOutline(class_4588 buffer, Matrix4f matrix, float size, int color) {
        float min = -size;
        float max = size;
        drawLine(buffer, matrix, min, min, min, max, min, min, color);
        drawLine(buffer, matrix, max, min, min, max, min, max, color);
        drawLine(buffer, matrix, max, min, max, min, min, max, color);
        drawLine(buffer, matrix, min, min, max, min, min, min, color);
        drawLine(buffer, matrix, min, max, min, max, max, min, color);
        drawLine(buffer, matrix, max, max, min, max, max, max, color);
        drawLine(buffer, matrix, max, max, max, min, max, max, color);
        drawLine(buffer, matrix, min, max, max, min, max, min, color);
        drawLine(buffer, matrix, min, min, min, min, max, min, color);
        drawLine(buffer, matrix, max, min, min, max, max, min, color);
        drawLine(buffer, matrix, max, min, max, max, max, max, color);
        drawLine(buffer, matrix, min, min, max, min, max, max, color);
    }

    /**
     * Unpacks ARGB, using an unsigned shift for alpha so high alpha values are not sign-extended.
     */
    private static void drawLine(class_4588 buffer, Matrix4f matrix, double x1, double y1, double z1, double x2, double y2, double z2, int color) {
        int r = (color >> 16) & 255;
        int g = (color >> 8) & 255;
        int b = color & 255;
        int a = (color >>> 24) & 255;
        buffer.method_22918(matrix, (float) x1, (float) y1, (float) z1).method_1336(r, g, b, a);
        buffer.method_22918(matrix, (float) x2, (float) y2, (float) z2).method_1336(r, g, b, a);
    }

    /**
     * Friends are drawn in FriendsModule's colour rather than the Color setting.
     */
    private int resolveTargetColor(class_1309 target) {
        if (target instanceof class_1657 player && FriendsModule.isFriend(player)) {
            return FriendsModule.resolveFriendColor();
        }
        return color.getValue().argb();
    }

    /**
     * pop 0 gives 0.25 and pop 1 gives 1; BACK_OUT overshoot gives slightly more.
     */
    private static float getPopScale() {
        return 0.25f + 0.75f * pop.get();
    }

    /**
     * Each channel is clamped before packing, so getColor(300, 0, 0, 255) yields red 255 rather
     * than spilling into alpha.
     */
    private static int getColor(int r, int g, int b, int a) {
        return (class_3532.method_15340(a, 0, 255) << 24)
                | (class_3532.method_15340(r, 0, 255) << 16)
                | (class_3532.method_15340(g, 0, 255) << 8)
                | class_3532.method_15340(b, 0, 255);
    }

    private static int replAlpha(int color, int alpha) {
        return getColor((color >> 16) & 255, (color >> 8) & 255, color & 255, alpha);
    }

    private static int getAlpha(int color) {
        return color >>> 24;
    }

    /**
     * Scales only the alpha channel; the result is clamped by getColor.
     */
    private static int multAlpha(int color, float factor) {
        return getColor((color >> 16) & 255, (color >> 8) & 255, color & 255, Math.round(getAlpha(color) * factor));
    }

    /**
     * Scales R, G and B, leaving alpha as it is; 0.5 halves each channel.
     */
    private static int multDark(int color, float factor) {
        return getColor(
                Math.round(((color >> 16) & 255) * factor),
                Math.round(((color >> 8) & 255) * factor),
                Math.round((color & 255) * factor),
                getAlpha(color)
        );
    }

    /**
     * Linear blend per channel, including alpha. factor 0 returns color1 and 1 returns color2;
     * values outside that range are clamped.
     */
    private static int blendColors(int color1, int color2, float factor) {
        float clampedFactor = class_3532.method_15363(factor, 0.0f, 1.0f);
        int r = Math.round(lerp((color1 >> 16) & 255, (color2 >> 16) & 255, clampedFactor));
        int g = Math.round(lerp((color1 >> 8) & 255, (color2 >> 8) & 255, clampedFactor));
        int b = Math.round(lerp(color1 & 255, color2 & 255, clampedFactor));
        int a = Math.round(lerp(getAlpha(color1), getAlpha(color2), clampedFactor));
        return getColor(r, g, b, a);
    }

    /**
     * Blends by a sine of wall-clock ms / speed plus index, over 120. A full cycle takes about 754
     * ms at speed 1, and each extra index unit shifts the phase by 1/120 rad.
     */
    private static int gradient(int start, int end, int index, int speed) {
        double angle = ((double) System.currentTimeMillis() / Math.max(1, speed) + index) / 120.0;
        float wave = (float) (0.5 + 0.5 * Math.sin(angle));
        return blendColors(start, end, wave);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * Example: 0.25 gives 0.0625 × 2.5 = 0.15625; 0.5 gives 0.5.
     */
    private static float smoothstep(float value) {
        float clamped = class_3532.method_15363(value, 0.0f, 1.0f);
        return clamped * clamped * (3.0f - 2.0f * clamped);
    }

    /**
     * Maps linear progress from 0 to 1 onto an eased fraction.
     */
    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    private interface Easing {

        double ease(double progress);
    }

    @Environment(EnvType.CLIENT)
    private static final class Easings {

        private static final Easing QUAD_IN = value -> value * value;
        private static final Easing SINE_OUT = value -> Math.sin(value * Math.PI / 2.0);
        private static final Easing CUBIC_OUT = value -> 1.0 - Math.pow(1.0 - value, 3.0);
        private static final Easing QUART_OUT = value -> 1.0 - Math.pow(1.0 - value, 4.0);
        /**
         * Example: 0.8 gives x1 = −0.2 and 1 − 0.0216 + 0.0681 ≈ 1.046, an overshoot above 1 that
         * settles to exactly 1 at progress 1.
         */
        private static final double BACK_C1 = 1.70158;
        private static final double BACK_C3 = 2.70158;
        private static final Easing BACK_OUT = value -> {
            double x1 = value - 1.0;
            return 1.0 + BACK_C3 * Math.pow(x1, 3.0) + BACK_C1 * Math.pow(x1, 2.0);
        };
    }

    /**
     * A tween from fromValue to toValue over a duration in ms from start; value changes only when
     * update is called.
     */
    @Environment(EnvType.CLIENT)
    private static final class Animation {

        private long start;
        private double duration;
        private double fromValue;
        private double toValue;
        private double value;
        @SuppressWarnings("unused")
        private double prevValue;
        private Easing easing = Easings.SINE_OUT;

        public Animation run(double valueTo, double duration, Easing easing) {
            return run(valueTo, duration, easing, false);
        }

        /**
         * The duration is given in seconds and stored in ms; the start point is whatever value
         * held at the last update or set.
         */
        public Animation run(double valueTo, double duration, Easing easing, boolean safe) {
            if (shouldSkipRestart(safe, valueTo)) return this;
            this.easing = easing;
            this.duration = duration * 1000.0;
            start = System.currentTimeMillis();
            fromValue = value;
            toValue = valueTo;
            return this;
        }

        /**
         * Once finished, value snaps to toValue; progress past 1 is never fed to the easing.
         */
        public boolean update() {
            prevValue = value;
            boolean alive = isAlive();
            if (alive) {
                value = interpolate(fromValue, toValue, easing.ease(calculateProgress()));
            } else {
                start = 0;
                value = toValue;
            }
            return alive;
        }

        public boolean isAlive() {
            return !isFinished();
        }

        public boolean isFinished() {
            return calculateProgress() >= 1.0;
        }

        /**
         * A zero duration, as left by set, counts as already finished.
         */
        public double calculateProgress() {
            return duration == 0.0 ? 1.0 : ((System.currentTimeMillis() - start) / duration);
        }

        public boolean shouldSkipRestart(boolean safe, double valueTo) {
            return safe && isAlive() && valueTo == toValue;
        }

        public double interpolate(double from, double to, double progress) {
            return from + (to - from) * progress;
        }

        public float get() {
            return (float) value;
        }

        public double getValue() {
            return value;
        }

        /**
         * An instant jump: with zero duration the next update keeps this value.
         */
        public Animation set(double value) {
            start = 0;
            duration = 0.0;
            fromValue = value;
            toValue = value;
            prevValue = value;
            this.value = value;
            return this;
        }
    }
}
