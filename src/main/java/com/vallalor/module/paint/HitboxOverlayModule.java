package com.vallalor.module.paint;

import com.vallalor.event.Events;
import com.vallalor.event.render.WorldRenderEvent;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.Modules;
import com.vallalor.module.client.FriendsModule;
import com.vallalor.module.player.TrajectoryPreviewModule;
import com.vallalor.module.setting.ColorSetting;
import com.vallalor.module.setting.SliderSetting;
import com.vallalor.module.setting.SwitchSetting;
import com.vallalor.render.utils.Color;
import com.vallalor.render.world.WorldRenderContext;
import com.vallalor.render.world.WorldRenderLayers;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_742;
import org.lwjgl.glfw.GLFW;

/**
 * Renders translucent player boxes for visible entities in the world.
 */
@Environment(EnvType.CLIENT)
public final class HitboxOverlayModule extends com.vallalor.module.Module {

    /**
     * Slight inflation keeps the overlay box from clipping exactly with the client bounding box.
     */
    private static final double RENDER_BOX_EPSILON = 0.0015D;

    /**
     * ARGB color used to flash entities when they take damage.
     */
    private static final int HIT_FLASH_COLOR = 0xFFFF0000;

    /**
     * Interpolation speed for blending hitbox colors toward or away from the preview color.
     */
    private static final float PREDICTION_COLOR_BLEND_SPEED = 0.18F;
    /**
     * Blend epsilon used to prune nearly inactive prediction-color entries.
     */
    private static final float PREDICTION_COLOR_BLEND_EPSILON = 0.01F;

    /**
     * Custom world pipeline for translucent filled cuboids without depth writes.
     */
    private static final class_1921 FILL_LAYER = class_1921.method_24049(
        "baltikavisuals/hitbox_overlay_fill",
        1024,
        false,
        true,
        class_10799.method_67887(RenderPipeline.builder(class_10799.field_56860)
            .withLocation(class_2960.method_60655("baltikavisuals", "pipeline/world/hitbox_overlay_fill"))
            .withVertexFormat(class_290.field_1576, VertexFormat.class_5596.field_27382)
            .withCull(false)
            .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
            .withDepthWrite(false)
            .withBlend(BlendFunction.TRANSLUCENT)
            .build()),
        class_1921.class_4688.method_23598()
            .method_23617(false)
    );
    /**
     * Enables rendering of the box outline.
     */
    private final SwitchSetting outline  = addSetting(new SwitchSetting("Outline", true));

    /**
     * Enables rendering of the translucent fill.
     */
    private final SwitchSetting fill = addSetting(new SwitchSetting("Fill", true));
    /**
     * Enables a red hit flash overlay that follows client hurt-time timing.
     */
    private final SwitchSetting hitFlash = addSetting(new SwitchSetting("Hit Flash", true));


    /**
     * Outline tint for rendered hitboxes.
     */
    private final ColorSetting outlineColor = addSetting(new ColorSetting("Outline Color", ColorSetting.ColorValue.fromArgb(0xFFFF6464)));

    /**
     * Fill tint for rendered hitboxes.
     */
    private final ColorSetting fillColor = addSetting(new ColorSetting("Fill Color", ColorSetting.ColorValue.fromArgb(0xFFFF6464)));

    /**
     * Alpha channel applied to outline edges.
     */
    private final SliderSetting outlineAlpha = addSetting(new SliderSetting("Outline Alpha", 0.0D, 255.0D, 255.0D, 1.0D));

    /**
     * Alpha channel applied to the translucent fill.
     */
    private final SliderSetting fillAlpha = addSetting(new SliderSetting("Fill Alpha", 0.0D, 255.0D, 60.0D, 1.0D));

    /**
     * Outline line width.
     */
    private final SliderSetting lineWidth = addSetting(new SliderSetting("Line Width", 1.0D, 4.0D, 1.5D, 0.1D));

    private AutoCloseable worldRenderSubscription;
    /**
     * Smoothed per-entity blend toward the prediction preview color.
     */
    private final java.util.Map<Integer, Float> predictionColorMixByEntityId = new java.util.HashMap<>();

    /**
     * Creates the module.
     */
    public HitboxOverlayModule() {
        super("Hitbox Overlay", "baltikavisuals:icons/module/target_hud", "Draws visible player hitboxes with configurable outline and fill.", ModuleCategory.PAINT, new KeyBinding(GLFW.GLFW_KEY_UNKNOWN));
    }

    @Override
    protected void onEnable() {
        // The old subscription is dropped first, so re-enabling never registers the world-render
        // handler twice and never draws boxes twice.
        unsubscribe();
        worldRenderSubscription = Events.WORLD_RENDER.subscribe(this::handleWorldRender);
    }

    @Override
    protected void onDisable() {
        unsubscribe();
    }

    private void unsubscribe() {
        if (worldRenderSubscription == null) {
            return;
        }

        try {
            // Close failures are ignored and the field is cleared anyway.
            worldRenderSubscription.close();
        } catch (Exception ignored) {
        }
        worldRenderSubscription = null;
    }

    /**
     * Renders outlined and translucent hitboxes for all visible, renderable players in the world.
     *
     * @param event world-render payload
     */
    private void handleWorldRender(WorldRenderEvent event) {
        class_310 client = event.client();

        // Nothing is drawn without both a world and a local player.
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }

        boolean renderFill = fill.getValue();
        boolean renderOutline = outline.getValue();
        // With both modes off, this returns before any layer or color is built.
        if (!renderFill && !renderOutline) {
            return;
        }

        WorldRenderContext context = WorldRenderContext.from(event);
        // The outline layer is fetched only when outlines are drawn. It stays null otherwise, but
        // drawBoxOutline is guarded by the same flag.
        class_1921 outlineLayer = renderOutline ? WorldRenderLayers.getLines(lineWidth.getValue().floatValue(), false) : null;

        // Colors are resolved once per frame, not per entity. Each keeps its own RGB and takes its
        // alpha from the fill or outline slider. Colors for a disabled mode stay 0.
        int fillArgb = renderFill ? withAlpha(fillColor.getValue().argb(), fillAlpha.getValue().intValue()) : 0;
        int outlineArgb = renderOutline ? withAlpha(outlineColor.getValue().argb(), outlineAlpha.getValue().intValue()) : 0;
        int flashFillArgb = renderFill ? withAlpha(HIT_FLASH_COLOR, fillAlpha.getValue().intValue()) : 0;
        int flashOutlineArgb = renderOutline ? withAlpha(HIT_FLASH_COLOR, outlineAlpha.getValue().intValue()) : 0;
        int friendFillArgb = renderFill ? withAlpha(FriendsModule.resolveFriendColor(), fillAlpha.getValue().intValue()) : 0;
        int friendOutlineArgb = renderOutline ? withAlpha(FriendsModule.resolveFriendColor(), outlineAlpha.getValue().intValue()) : 0;
        TrajectoryPreviewModule predictions = Modules.get(TrajectoryPreviewModule.class);
        // The module is treated as absent whether it is missing or disabled.
        boolean usePredictions = predictions != null && predictions.isEnabled();
        float tickDelta = event.tickDelta();
        // Entries at or below the epsilon are pruned before the loop, so each frame starts from
        // the mixes left by the previous one.
        prunePredictionColorMix();

        // Iterate over potential target entities and render hitboxes
        for (class_742 entity : client.field_1687.method_18456()) {
            if (!isRenderable(entity, client.field_1724)) {
                continue;
            }

            // Friend status is read first. Friends that are still drawn get friend colors and
            // never flash on hit.
            boolean isFriend = FriendsModule.isFriend(entity);
            // Friends may be excluded from visuals entirely.
            if (FriendsModule.shouldIgnoreFriendForVisuals(entity)) {
                continue;
            }

            // Calculate hit state for color flash
            float hitMix = hitFlash.getValue() && !isFriend ? getHitMix(entity, tickDelta) : 0.0F;
            // Smoothly blend toward/away from the prediction preview color.
            float predictedMix = updatePredictionColorMix(entity, usePredictions && predictions.isPredictingEntityHit(entity));

            // Blending order is base color, then the prediction color, then the hit flash last.
            // The flash therefore covers the prediction tint while the hurt timer runs.
            int baseFillColor = isFriend ? friendFillArgb : fillArgb;
            int baseOutlineColor = isFriend ? friendOutlineArgb : outlineArgb;

            // Apply prediction color blend
            if (predictedMix > 0.0F && usePredictions) {
                // The preview color takes the same slider alpha as the base color, so lerping
                // between them shifts only RGB.
                int predictedFillColor = withAlpha(predictions.getTargetPreviewColor(entity), fillAlpha.getValue().intValue());
                int predictedOutlineColor = withAlpha(predictions.getTargetPreviewColor(entity), outlineAlpha.getValue().intValue());
                baseFillColor = Color.lerp(baseFillColor, predictedFillColor, predictedMix);
                baseOutlineColor = Color.lerp(baseOutlineColor, predictedOutlineColor, predictedMix);
            }

            // Apply hit flash blend
            int entityFillColor = renderFill ? Color.lerp(baseFillColor, flashFillArgb, hitMix) : 0;
            // hitMix 0 leaves the base color and 1 gives the full flash color.
            int entityOutlineColor = renderOutline ? Color.lerp(baseOutlineColor, flashOutlineArgb, hitMix) : 0;

            // Render the hitbox
            class_238 renderBox = getRenderBox(entity, tickDelta).method_1014(RENDER_BOX_EPSILON);
            if (renderFill) {
                // Fill is drawn before the outline, so edges land on top of the translucent fill.
                context.drawFilledBox(event.matrices(), FILL_LAYER, renderBox, entityFillColor);
            }
            if (renderOutline) {
                context.drawBoxOutline(event.matrices(), outlineLayer, renderBox, entityOutlineColor);
            }
        }
    }

    /**
     * Checks whether the entity should be considered for hitbox overlay rendering.
     *
     * @param entity candidate entity
     * @param self local player
     * @return {@code true} when the entity is a valid visible target
     */
    private static boolean isRenderable(class_742 entity, class_742 self) {
        // Only other players that pass every check are drawn. The local player and null entries
        // are always skipped.
        return entity != null
        && entity != self
        && entity.method_5805()
        && !entity.method_31481()
        && !entity.method_5767()
        && !entity.method_7325();
    }

    /**
     * Removes prediction-mix entries that have faded out.
     */
    private void prunePredictionColorMix() {
        // Entries are removed when their mix is at or below PREDICTION_COLOR_BLEND_EPSILON.
        java.util.Iterator<java.util.Map.Entry<Integer, Float>> iterator = predictionColorMixByEntityId.entrySet().iterator();
        
        while (iterator.hasNext()) {
            if (iterator.next().getValue() > PREDICTION_COLOR_BLEND_EPSILON) {
                continue;
            }
            
            iterator.remove();
        }
    }

    /**
     * Updates and returns the current prediction color mix (0..1) for one entity.
     *
     * @param entity target entity
     * @param highlightedByPrediction whether predicted-hit highlight is currently active
     * @return clamped blend factor used to lerp from base color to prediction color
     */
    private float updatePredictionColorMix(class_1297 entity, boolean highlightedByPrediction) {
        // A null entity always gets no prediction blend.
        if (entity == null) {
            return 0.0F;
        }

        int entityId = entity.method_5628();
        // Calculate current and target mix values
        float current = predictionColorMixByEntityId.getOrDefault(entityId, 0.0F);
        float target = highlightedByPrediction ? 1.0F : 0.0F;
        // The mix steps 0.18 of the remaining distance per call, which means per rendered frame
        // rather than per tick. Fading in goes 0, 0.18, 0.3276. Fading out from 1 takes 24 frames
        // to drop to 0.01 or below, since 0.82^24 is about 0.0086.
        float next = class_3532.method_15363(class_3532.method_16439(PREDICTION_COLOR_BLEND_SPEED, current, target), 0.0F, 1.0F);
        
        // An entry is removed only while the entity is not highlighted. A highlighted entity keeps
        // its entry even at a tiny mix.
        if (next <= PREDICTION_COLOR_BLEND_EPSILON && !highlightedByPrediction) {
            predictionColorMixByEntityId.remove(entityId);
            return 0.0F;
        }

        predictionColorMixByEntityId.put(entityId, next);
        return next;
    }

    /**
     * Rebuilds the entity bounding box at the interpolated render position for smooth world rendering.
     *
     * @param entity target player
     * @param tickDelta current partial tick
     * @return interpolated world-space box
     */
    private static class_238 getRenderBox(class_742 entity, float tickDelta) {
        // Interpolate entity position for smooth rendering
        class_243 currentPos = entity.method_19538();
        // Each axis is interpolated between the previous and current position by the partial tick.
        // With tickDelta 0.5, previous x 10 and current x 11, x is 10.5 and the offset is -0.5.
        class_243 lerpedPos = new class_243(
            class_3532.method_16436(tickDelta, entity.field_6038, entity.method_23317()),
            class_3532.method_16436(tickDelta, entity.field_5971, entity.method_23318()),
            class_3532.method_16436(tickDelta, entity.field_5989, entity.method_23321())
        );

        // Calculate offset from current to interpolated position
        class_243 offset = lerpedPos.method_1020(currentPos);
        // The live bounding box is moved rather than rebuilt, so its size always matches the
        // entity's current box.
        return entity.method_5829().method_997(offset);
    }

    /**
     * Computes a smooth mix toward the hit flash color based on the client hurt timer.
     *
     * @param entity target player
     * @param tickDelta current partial tick
     * @return hit mix in the range 0.0-1.0
     */
    private static float getHitMix(class_742 entity, float tickDelta) {
        // With no hurt time left, there is no flash.
        if (entity == null || entity.field_6235 <= 0) {
            return 0.0F;
        }

        // The floor of 1 avoids dividing by zero when the stored maximum is 0.
        int maxHurtTime = Math.max(1, entity.field_6254);
        float remainingTicks = Math.max(0.0F, entity.field_6235 - tickDelta);
        // For a maximum of 10, a hurt time of 10 and tickDelta 0.5, remaining is 9.5 and progress
        // is 0.95, which eases to about 0.993. The flash starts near full and fades to 0 as the
        // timer runs out.
        float remainingProgress = class_3532.method_15363(remainingTicks / maxHurtTime, 0.0F, 1.0F);
        return smoothstep(remainingProgress);
    }

    /**
     * Produces a cubic ease-in-out curve for a normalized input value.
     *
     * @param value normalized input value
     * @return eased output in the range {@code 0.0..1.0}
     */
    private static float smoothstep(float value) {
        float clamped = class_3532.method_15363(value, 0.0F, 1.0F);
        // This is 3x² - 2x³. It maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends.
        return clamped * clamped * (3.0F - (2.0F * clamped));
    }

    /**
     * Replaces the alpha channel of an ARGB color with a clamped value.
     *
     * @param argb source ARGB color
     * @param alpha new alpha channel
     * @return ARGB color with updated alpha
     */
    private static int withAlpha(int argb, int alpha) {
        // Out-of-range alpha is clamped: 300 becomes 255 and -5 becomes 0.
        int clampedAlpha = class_3532.method_15340(alpha, 0, 255);
        return Color.fromRgba(Color.red(argb), Color.green(argb), Color.blue(argb), clampedAlpha);
    }
}
