/*
 * On every world-render frame, simulates the flight of the projectile in the main hand, draws its
 * path as line segments with a small box at the impact, and keeps the result in impact.
 * projectileOf picks the launch speed, gravity and pitch offset for the held item. trace steps the
 * motion using the start position, velocity, search box and hit choice supplied by FTHelperModule,
 * and handleWorldRender draws what trace returns. isPredictingEntityHit and getTargetPreviewColor
 * let other subscribers query the stored result later in the same frame. impact is cleared at the
 * start of each frame and on disable.
 */
package com.vallalor.module.player;

import com.vallalor.event.Events;
import com.vallalor.event.render.WorldRenderEvent;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.client.FriendsModule;
import com.vallalor.module.setting.ColorSetting;
import com.vallalor.render.world.WorldRenderContext;
import com.vallalor.render.world.WorldRenderLayers;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_3966;

import org.lwjgl.glfw.GLFW;

/**
 * Traces the flight of the projectile in the main hand tick by tick, draws its path and impact
 * point, and tells Hitbox Overlay which entity it would hit.
 */
@Environment(EnvType.CLIENT)
public final class TrajectoryPreviewModule extends com.vallalor.module.Module {
    /**
     * Caps the simulation at 200 steps, so a projectile that never lands still ends with hasHit
     * false.
     */
    private static final int MAX_TICKS = 200;
    private static final float LINE_WIDTH = 2f;
    /**
     * This is half the side of the impact box, so the marker is 0.3 blocks across.
     */
    private static final double MARKER_SIZE = 0.15D;

    private final ColorSetting color = addSetting(new ColorSetting("Color", ColorSetting.ColorValue.fromArgb(0xFFFFFFFF)));
    private final ColorSetting targetColor = addSetting(new ColorSetting("Target Color", ColorSetting.ColorValue.fromArgb(0xFFFF5555)));

    private AutoCloseable worldRenderSubscription;
    /** The trace of the current frame, or null when no projectile is held. */
    private PreviewImpact impact;

    public TrajectoryPreviewModule() {
        super("Trajectory Preview", "baltikavisuals:icons/module/quick_respawn", "Shows the flight path of the projectile you hold and marks the player it would hit.", ModuleCategory.PLAYER, new KeyBinding(GLFW.GLFW_KEY_UNKNOWN));
    }

    @Override
    protected void onEnable() {
        unsubscribe();
        // Priority 1 runs the trace before Hitbox Overlay (priority 0) reads it in the same frame.
        worldRenderSubscription = Events.WORLD_RENDER.subscribe(this::handleWorldRender, 1);
    }

    @Override
    protected void onDisable() {
        unsubscribe();
        // Clearing impact stops isPredictingEntityHit from reporting the last traced target after
        // the module stops tracing.
        impact = null;
    }

    public boolean isPredictingEntityHit(class_1297 entity) {
        // The check compares by identity (==) against the entity recorded by the most recent
        // trace. It is false for a null entity, or when no trace exists.
        PreviewImpact current = impact;
        return entity != null && current != null && current.entityImpact() == entity;
    }

    /**
     * The friend colour for a friend, otherwise the Target Color.
     */
    public int getTargetPreviewColor(class_1297 entity) {
        if (entity instanceof class_1657 player && FriendsModule.isFriend(player)) {
            return FriendsModule.resolveFriendColor();
        }
        return targetColor.getValue().argb();
    }

    private void handleWorldRender(WorldRenderEvent event) {
        class_310 client = event.client();
        // impact is cleared before the early returns, so a frame without field_1687, field_1724 or
        // a known projectile leaves no prediction behind.
        impact = null;
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }
        // The array holds {speed, gravity, pitchOffset} and is unpacked by position into trace.
        float[] projectile = projectileOf(client.field_1724.method_6047());
        if (projectile == null) {
            return;
        }
        PreviewImpact trace = trace(client.field_1724, event.tickDelta(), projectile[0], projectile[1], projectile[2]);
        // The trace is stored before drawing, so a later subscriber in the same frame sees this
        // frame's result.
        impact = trace;

        WorldRenderContext context = WorldRenderContext.from(event);
        class_1921 lines = WorldRenderLayers.getLines(LINE_WIDTH, false);
        int pathColor = color.getValue().argb();
        List<class_243> points = trace.trajectoryPoints();
        // Starting at 1 draws one segment for each pair of consecutive points, so a trace of a
        // single point draws no line.
        for (int i = 1; i < points.size(); i++) {
            context.drawLine(event.matrices(), lines, points.get(i - 1), points.get(i), pathColor);
        }
        if (trace.hasHit()) {
            class_243 p = trace.position();
            // The marker takes the target colour only when an entity was hit; a block hit keeps
            // the path colour.
            int markerColor = trace.entityImpact() != null ? getTargetPreviewColor(trace.entityImpact()) : pathColor;
            // The box is centred on the impact point and extends MARKER_SIZE on each axis.
            context.drawBoxOutline(event.matrices(), lines, new class_238(p.field_1352 - MARKER_SIZE, p.field_1351 - MARKER_SIZE, p.field_1350 - MARKER_SIZE,
                    p.field_1352 + MARKER_SIZE, p.field_1351 + MARKER_SIZE, p.field_1350 + MARKER_SIZE), markerColor);
        }
    }

    /**
     * Launch speed, gravity per tick and pitch offset of the held projectile, or null for an item
     * that is not one. Bows and crossbows are taken at full charge.
     */
    private static float[] projectileOf(class_1799 stack) {
        // An empty stack has nothing to throw, so it returns null and handleWorldRender draws
        // nothing.
        if (stack.method_7960()) {
            return null;
        }
        class_1792 item = stack.method_7909();
        // Example: for these two items the trace starts at speed 1.5 and loses 0.03 of vertical
        // speed each tick.
        if (item == class_1802.field_8543 || item == class_1802.field_8634) {
            return new float[]{1.5F, 0.03F, 0.0F};
        }
        if (item == class_1802.field_8436 || item == class_1802.field_8150) {
            // A pitch offset of -20 is passed to FTHelperModule.getThrowVelocity together with the
            // speed.
            return new float[]{0.5F, 0.05F, -20.0F};
        }
        if (item == class_1802.field_8287) {
            return new float[]{0.7F, 0.07F, -20.0F};
        }
        // Items not matched by identity above fall back to comparing their id string. Any other id
        // gives null, and handleWorldRender treats that as nothing to draw.
        return switch (item.getId()) {
            case "minecraft:bow" -> new float[]{3.0F, 0.05F, 0.0F};
            case "minecraft:crossbow" -> new float[]{3.15F, 0.05F, 0.0F};
            case "minecraft:trident" -> new float[]{2.5F, 0.05F, 0.0F};
            case "minecraft:egg" -> new float[]{1.5F, 0.03F, 0.0F};
            default -> null;
        };
    }

    /**
     * Steps the projectile until it hits a block or a living entity other than the player, falls
     * below the world or runs out of ticks; air drag is 0.99 per tick.
     */
    private static PreviewImpact trace(class_1657 player, float tickDelta, float speed, float gravity, float pitchOffset) {
        class_1937 world = player.method_37908();
        // The start position and first velocity come from FTHelperModule, and the velocity uses
        // tickDelta so it follows the current frame's view.
        class_243 position = FTHelperModule.getThrowStartPosition(player);
        class_243 velocity = FTHelperModule.getThrowVelocity(player, tickDelta, pitchOffset, speed);
        List<class_243> points = new ArrayList<>();
        points.add(position);
        // Besides the tick cap, the loop stops once position drops below the world's method_31607
        // height.
        for (int tick = 0; tick < MAX_TICKS && position.field_1351 >= world.method_31607(); tick++) {
            // Each step moves by the whole velocity, then tests the segment from position to next
            // for both a block hit and an entity hit.
            class_243 next = position.method_1019(velocity);
            class_239 blockHit = world.method_17742(new class_3959(position, next, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
            class_3966 entityHit = class_1675.method_37226(world, player, position, next, FTHelperModule.createSearchBox(position, velocity),
                    entity -> entity != player && entity instanceof class_1309 living && living.method_5805(), 0.3F);
            // FTHelperModule.pickClosestHit decides which of the two candidate hits counts. A null
            // result means this segment is clear and the simulation moves on.
            class_239 hit = FTHelperModule.pickClosestHit(position, blockHit, entityHit);
            if (hit != null) {
                points.add(hit.method_17784());
                // The hit point is added to the list, so the drawn path ends exactly at the
                // impact.
                return new PreviewImpact(hit.method_17784(), hit, hit instanceof class_3966 e ? e.method_17782() : null, true, points);
            }
            position = next;
            points.add(position);
            // Drag is applied before gravity. Example: a velocity of (0, 1, 0) with gravity 0.05
            // becomes (0, 0.94, 0).
            velocity = velocity.method_1021(0.99D).method_1023(0.0D, gravity, 0.0D);
        }
        // With no hit, the last simulated position is returned with hasHit false, so
        // handleWorldRender draws the path but no marker.
        return new PreviewImpact(position, null, null, false, points);
    }

    private void unsubscribe() {
        if (worldRenderSubscription == null) {
            return;
        }
        try {
            // A failure while closing is ignored and the field is still cleared, so the next
            // enable subscribes afresh.
            worldRenderSubscription.close();
        } catch (Exception ignored) {
        }
        worldRenderSubscription = null;
    }
}
