/*
 * Draws line outlines in the world around the area the held item affects, and recolors them by
 * which tracked players fall inside. Enabling subscribes handleWorldRender to world render events.
 * Each frame it reads the held stack and takes the first enabled case that matches, then either
 * simulates a throw with traceProjectile to find an impact point or centers the shape on the
 * player. The marking helpers sort nearby players through classifyTargetPlayer and mergeKinds, so
 * an enemy turns the outline opaque red and a friend switches it to the friend color. All geometry
 * goes as camera-relative vertex pairs into the shared LINE_LAYER buffer.
 */
package com.vallalor.module.player;

import com.vallalor.event.Events;
import com.vallalor.event.render.WorldRenderEvent;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.client.FriendsModule;
import com.vallalor.module.setting.ColorSetting;
import com.vallalor.module.setting.SwitchSetting;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3966;
import net.minecraft.class_4588;
import net.minecraft.class_4668;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public final class FTHelperModule extends com.vallalor.module.Module {
    /**
     * Byte size passed when LINE_LAYER is created.
     */
    private static final int LINE_BUFFER_SIZE_BYTES = 1024;
    /**
     * Depth testing, depth writes and face culling are all off, so the outlines draw over terrain
     * instead of being hidden behind it; drawLine emits vertices in pairs, one pair per segment.
     */
    private static final RenderPipeline LINE_PIPELINE = class_10799.method_67887(RenderPipeline.builder(class_10799.field_56860)
        .withLocation(class_2960.method_60655("baltikavisuals", "fthelper_lines"))
        .withVertexFormat(class_290.field_1576, VertexFormat.class_5596.field_29344)
        .withCull(false)
        .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
        .withDepthWrite(false)
        .withBlend(BlendFunction.LIGHTNING)
        .build());
    /**
     * Built once as a static and looked up through the event's consumers on every frame by
     * handleWorldRender; the OptionalDouble of 2.0 in its state sets the line width.
     */
    private static final class_1921 LINE_LAYER = class_1921.method_24049(
        "fthelper_lines",
        LINE_BUFFER_SIZE_BYTES,
        false,
        true,
        LINE_PIPELINE,
        class_1921.class_4688.method_23598().method_23609(new class_4668.class_4677(OptionalDouble.of(2.0D))).method_23617(false)
    );

    /**
     * Each item kind has an on/off switch and a base color; handleWorldRender replaces the color's
     * alpha with 200 before drawing, so only the RGB part of these defaults reaches the screen.
     */
    private final SwitchSetting potionProjection = addSetting(new SwitchSetting("Potion Projection", true));
    private final ColorSetting potionColor = addSetting(new ColorSetting("Potion Color", ColorSetting.ColorValue.fromArgb(0xFF78DC78)));
    private final SwitchSetting snowballProjection = addSetting(new SwitchSetting("Snowball Projection", true));
    private final ColorSetting snowballColor = addSetting(new ColorSetting("Snowball Color", ColorSetting.ColorValue.fromArgb(0xFF78B4FF)));
    private final SwitchSetting enderEyeProjection = addSetting(new SwitchSetting("Ender Eye Projection", true));
    private final ColorSetting enderEyeColor = addSetting(new ColorSetting("Ender Eye Color", ColorSetting.ColorValue.fromArgb(0xFFD278FF)));
    private final SwitchSetting sugarProjection = addSetting(new SwitchSetting("Sugar Projection", true));
    private final ColorSetting sugarColor = addSetting(new ColorSetting("Sugar Color", ColorSetting.ColorValue.fromArgb(0xFFFFC878)));
    private final SwitchSetting fireChargeProjection = addSetting(new SwitchSetting("Fire Charge Projection", true));
    private final ColorSetting fireChargeColor = addSetting(new ColorSetting("Fire Charge Color", ColorSetting.ColorValue.fromArgb(0xFFFF8C50)));
    private final SwitchSetting netheriteScrapProjection = addSetting(new SwitchSetting("Netherite Scrap Projection", true));
    private final ColorSetting netheriteScrapColor = addSetting(new ColorSetting("Netherite Scrap Color", ColorSetting.ColorValue.fromArgb(0xFF78DC78)));

    /**
     * Handle returned by Events.WORLD_RENDER.subscribe; it is null whenever the module holds no
     * subscription, and only unsubscribe closes it.
     */
    private AutoCloseable worldRenderSubscription;

    public FTHelperModule() {
        super("FTHelper", "baltikavisuals:icons/module/quick_respawn", "Shows landing circles for throwable and radius-based utility items.", ModuleCategory.PLAYER, new KeyBinding());
    }

    @Override
    protected void onEnable() {
        // Closing any earlier handle first keeps a repeated enable from registering
        // handleWorldRender twice.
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

        // Exceptions from close are swallowed so the field below is still cleared and a later
        // enable starts from null.
        try {
            worldRenderSubscription.close();
        } catch (Exception ignored) {
        }

        worldRenderSubscription = null;
    }

    /**
     * Runs on every rendered frame while enabled; the branches are checked in order and each
     * returns after drawing, so at most one shape is drawn per frame even when several settings
     * are on.
     */
    private void handleWorldRender(WorldRenderEvent event) {
        class_310 client = event.client();
        // When any of these three client fields is null the frame draws nothing, since tracing and
        // classification read the world and the local player.
        if (client.field_1687 == null || client.field_1724 == null || client.field_1773 == null) {
            return;
        }

        // An empty held stack means there is nothing to preview.
        class_1799 stack = client.field_1724.method_6047();
        if (stack.method_7960()) {
            return;
        }

        class_1792 item = stack.method_7909();
        class_243 cameraPos = event.cameraPos();
        Matrix4f positionMatrix = event.positionMatrix();
        // Fetched before the branches so every drawing helper writes into the same LINE_LAYER
        // buffer for this frame.
        class_4588 lineBuffer = event.consumers().getBuffer(LINE_LAYER);

        // Potion throws use a pitch offset of -20 degrees, speed 0.5 and gravity 0.05 per tick,
        // collide with players, and get a 4-block ring; if the trace finds no hit the frame draws
        // nothing.
        if (potionProjection.getValue() && isThrowablePotion(item)) {
            class_239 hit = traceProjectile(client.field_1724, event.tickDelta(), -20.0F, 0.5F, 0.05F, true);
            class_243 center = getImpactPosition(hit);
            if (center == null) {
                return;
            }
            int color = markPotionDanger(hit, withAlpha(potionColor.getValue().argb(), 200), client);
            drawCircle(lineBuffer, positionMatrix, cameraPos, center, 4.0F, color);
            return;
        }

        // The snowball trace uses no pitch offset, speed 1.5 and gravity 0.03, and the 7-block
        // ring at the impact is colored by players within 7 blocks of it.
        if (snowballProjection.getValue() && item == class_1802.field_8543) {
            class_239 hit = traceProjectile(client.field_1724, event.tickDelta(), 0.0F, 1.5F, 0.03F, true);
            class_243 center = getImpactPosition(hit);
            if (center == null) {
                return;
            }
            int color = markTargetsInRadius(center, 7.0F, withAlpha(snowballColor.getValue().argb(), 200), client);
            drawCircle(lineBuffer, positionMatrix, cameraPos, center, 7.0F, color);
            return;
        }

        // This case and the next two draw a 10-block ring at the player's feet instead of at a
        // thrown impact, colored by players within that radius.
        if (item == class_1802.field_8449 && enderEyeProjection.getValue()) {
            class_243 center = getPlayerCenter(client.field_1724);
            if (center == null) {
                return;
            }
            int color = markTargetsInRadius(center, 10.0F, withAlpha(enderEyeColor.getValue().argb(), 200), client);
            drawCircle(lineBuffer, positionMatrix, cameraPos, center, 10.0F, color);
            return;
        }

        if (item == class_1802.field_8479 && sugarProjection.getValue()) {
            class_243 center = getPlayerCenter(client.field_1724);
            if (center == null) {
                return;
            }
            int color = markTargetsInRadius(center, 10.0F, withAlpha(sugarColor.getValue().argb(), 200), client);
            drawCircle(lineBuffer, positionMatrix, cameraPos, center, 10.0F, color);
            return;
        }

        if (item == class_1802.field_8814 && fireChargeProjection.getValue()) {
            class_243 center = getPlayerCenter(client.field_1724);
            if (center == null) {
                return;
            }
            int color = markTargetsInRadius(center, 10.0F, withAlpha(fireChargeColor.getValue().argb(), 200), client);
            drawCircle(lineBuffer, positionMatrix, cameraPos, center, 10.0F, color);
            return;
        }

        // Netherite scrap gets a 3 by 3 by 3 box around the player instead of a ring, colored by
        // players whose bounding boxes intersect it.
        if (item == class_1802.field_22021 && netheriteScrapProjection.getValue()) {
            class_238 region = getNetheriteScrapBox(client.field_1724);
            int color = markTargetsInBox(region, withAlpha(netheriteScrapColor.getValue().argb(), 200), client);
            drawBoxOutline(lineBuffer, positionMatrix, cameraPos, region, color);
        }
    }

    /**
     * The two items the potion setting accepts.
     */
    private static boolean isThrowablePotion(class_1792 item) {
        return item == class_1802.field_8436 || item == class_1802.field_8150;
    }

    // Steps the projectile tick by tick until it hits a block or a tracked player.
    private static class_239 traceProjectile(class_1657 player, float tickDelta, float pitchOffset, float speed, float gravity, boolean includeEntityCollision) {
        // Simulates at most 200 ticks, each one casting from the current to the next position
        // against blocks and, if enabled, against players classifyTargetPlayer accepts, and
        // keeping the nearer hit; null means nothing was hit within 200 steps or the path fell
        // below the world's bottom height.
        class_243 position = getThrowStartPosition(player);
        class_243 velocity = getThrowVelocity(player, tickDelta, pitchOffset, speed);

        for (int step = 0; step < 200; step++) {
            class_243 nextPosition = position.method_1019(velocity);
            class_239 blockHit = player.method_37908().method_17742(new class_3959(position, nextPosition, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
            // The 0.3 margin widens player boxes for the segment test, and the box from
            // createSearchBox limits which entities are considered at all.
            class_3966 entityHit = includeEntityCollision
                ? class_1675.method_37226(player.method_37908(), player, position, nextPosition, createSearchBox(position, velocity), entity -> entity instanceof class_1657 target && classifyTargetPlayer(target, player) != TargetPlayerKind.NONE, 0.3F)
                : null;
            class_239 closestHit = pickClosestHit(position, blockHit, entityHit);

            if (closestHit != null && closestHit.method_17783() != class_239.class_240.field_1333) {
                return closestHit;
            }

            // Drag scales every component by 0.99 before gravity is taken from y; from a vertical
            // speed of 0 with gravity 0.03 this gives -0.03, then -0.0597 on the next tick.
            position = nextPosition;
            // Air drag, then gravity
            velocity = velocity.method_1021(0.99F).method_1023(0.0D, gravity, 0.0D);
            // Checked after the move, so a path that has dropped under the world stops at once
            // instead of using up the remaining steps.
            if (position.field_1351 < player.method_37908().method_31607()) {
                break;
            }
        }

        return null;
    }

    /**
     * Launch point: the player's x and z, at 0.1 below eye height.
     */
    static class_243 getThrowStartPosition(class_1657 player) {
        return new class_243(player.method_23317(), player.method_23320() - 0.1F, player.method_23321());
    }

    /**
     * Turns interpolated pitch and yaw in degrees (times 0.017453292 for radians) into a
     * direction, scales it to length speed, then adds the player's movement, dropping its vertical
     * part when on the ground. The offset enters only the y term, and normalizing rebalances the
     * rest: pitch 0 with offset -20 gives y = -sin(-20°) ≈ 0.342, an upward tilt.
     */
    static class_243 getThrowVelocity(class_1657 player, float tickDelta, float pitchOffset, float speed) {
        float pitch = player.method_5695(tickDelta);
        float yaw = player.method_5705(tickDelta);
        float x = -class_3532.method_15374(yaw * 0.017453292F) * class_3532.method_15362(pitch * 0.017453292F);
        float y = -class_3532.method_15374((pitch + pitchOffset) * 0.017453292F);
        float z = class_3532.method_15362(yaw * 0.017453292F) * class_3532.method_15362(pitch * 0.017453292F);
        class_243 velocity = new class_243(x, y, z).method_1029().method_1021(speed);
        class_243 movement = player.method_60478();
        return velocity.method_1031(movement.field_1352, player.method_24828() ? 0.0D : movement.field_1351, movement.field_1350);
    }

    /**
     * Covers the segment from position to position plus velocity, grown by 1 on every side, and is
     * used to gather candidate entities.
     */
    static class_238 createSearchBox(class_243 position, class_243 velocity) {
        return new class_238(position, position).method_18804(velocity).method_1014(1.0D);
    }

    /**
     * Returns whichever non-miss hit lies nearer to origin by squared distance, the entity hit on
     * a tie, or null when both are absent or misses.
     */
    static class_239 pickClosestHit(class_243 origin, class_239 blockHit, class_3966 entityHit) {
        boolean hasBlockHit = blockHit != null && blockHit.method_17783() != class_239.class_240.field_1333;
        boolean hasEntityHit = entityHit != null && entityHit.method_17783() != class_239.class_240.field_1333;
        if (hasBlockHit && hasEntityHit) {
            double blockDistance = origin.method_1025(blockHit.method_17784());
            double entityDistance = origin.method_1025(entityHit.method_17784());
            return entityDistance <= blockDistance ? entityHit : blockHit;
        }
        if (hasEntityHit) {
            return entityHit;
        }
        if (hasBlockHit) {
            return blockHit;
        }
        return null;
    }

    /**
     * A null hit passes through as null, which makes handleWorldRender skip the frame.
     */
    private static class_243 getImpactPosition(class_239 hit) {
        if (hit == null) {
            return null;
        }
        // Entity hits are dropped to the bottom of the hit entity's box so the ring lies at the
        // target's feet; block hits keep their position, and both are raised by 0.01.
        if (hit instanceof class_3966 entityHit) {
            class_238 box = entityHit.method_17782().method_5829();
            return new class_243(entityHit.method_17784().field_1352, box.field_1322 + 0.01D, entityHit.method_17784().field_1350);
        }
        class_243 pos = hit.method_17784();
        return new class_243(pos.field_1352, pos.field_1351 + 0.01D, pos.field_1350);
    }

    /**
     * Feet position with y floored to block level plus 0.01, so y 64.7 becomes 64.01.
     */
    private static class_243 getPlayerCenter(class_1657 player) {
        class_243 pos = player.method_19538();
        return new class_243(pos.field_1352, Math.floor(pos.field_1351) + 0.01D, pos.field_1350);
    }

    /**
     * x and z span 1.5 either side of the player and y rises 3 from the floored feet level plus
     * 0.01; a player at x 10.2, y 70.4 gives x 8.7 to 11.7 and y 70.01 to 73.01.
     */
    private static class_238 getNetheriteScrapBox(class_1657 player) {
        double centerX = player.method_23317();
        double centerY = Math.floor(player.method_23318()) + 0.01D;
        double centerZ = player.method_23321();
        double halfSize = 1.5D;
        return new class_238(centerX - halfSize, centerY, centerZ - halfSize, centerX + halfSize, centerY + 3.0D, centerZ + halfSize);
    }

    /**
     * Approximates the ring with 90 chords of 4 degrees each, lying flat at the center's height;
     * the last chord ends at angle 2π, so the ring closes.
     */
    private static void drawCircle(class_4588 buffer, Matrix4f matrix, class_243 cameraPos, class_243 center, float radius, int color) {
        int segments = 90;
        double step = Math.PI * 2.0D / segments;
        // Coordinates become camera-relative before the matrix is applied, as in drawBoxOutline.
        double baseX = center.field_1352 - cameraPos.field_1352;
        double baseY = center.field_1351 - cameraPos.field_1351;
        double baseZ = center.field_1350 - cameraPos.field_1350;

        for (int i = 0; i < segments; i++) {
            double angleA = i * step;
            double angleB = (i + 1) * step;
            double x1 = baseX + Math.cos(angleA) * radius;
            double z1 = baseZ + Math.sin(angleA) * radius;
            double x2 = baseX + Math.cos(angleB) * radius;
            double z2 = baseZ + Math.sin(angleB) * radius;
            drawLine(buffer, matrix, x1, baseY, z1, x2, baseY, z2, color);
        }
    }

    /**
     * Emits all 12 edges of the box: four around the bottom face, four around the top, then four
     * verticals joining them.
     */
    private static void drawBoxOutline(class_4588 buffer, Matrix4f matrix, class_243 cameraPos, class_238 box, int color) {
        double minX = box.field_1323 - cameraPos.field_1352;
        double minY = box.field_1322 - cameraPos.field_1351;
        double minZ = box.field_1321 - cameraPos.field_1350;
        double maxX = box.field_1320 - cameraPos.field_1352;
        double maxY = box.field_1325 - cameraPos.field_1351;
        double maxZ = box.field_1324 - cameraPos.field_1350;

        drawLine(buffer, matrix, minX, minY, minZ, maxX, minY, minZ, color);
        drawLine(buffer, matrix, maxX, minY, minZ, maxX, minY, maxZ, color);
        drawLine(buffer, matrix, maxX, minY, maxZ, minX, minY, maxZ, color);
        drawLine(buffer, matrix, minX, minY, maxZ, minX, minY, minZ, color);

        drawLine(buffer, matrix, minX, maxY, minZ, maxX, maxY, minZ, color);
        drawLine(buffer, matrix, maxX, maxY, minZ, maxX, maxY, maxZ, color);
        drawLine(buffer, matrix, maxX, maxY, maxZ, minX, maxY, maxZ, color);
        drawLine(buffer, matrix, minX, maxY, maxZ, minX, maxY, minZ, color);

        drawLine(buffer, matrix, minX, minY, minZ, minX, maxY, minZ, color);
        drawLine(buffer, matrix, maxX, minY, minZ, maxX, maxY, minZ, color);
        drawLine(buffer, matrix, maxX, minY, maxZ, maxX, maxY, maxZ, color);
        drawLine(buffer, matrix, minX, minY, maxZ, minX, maxY, maxZ, color);
    }

    /**
     * Unpacks ARGB into byte channels, so 0xC878DC78 gives a 200, r 120, g 220, b 120. Doubles are
     * narrowed to float only after the callers have subtracted the camera position, which keeps
     * precision far from the world origin.
     */
    private static void drawLine(class_4588 buffer, Matrix4f matrix, double x1, double y1, double z1, double x2, double y2, double z2, int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int a = (color >> 24) & 0xFF;
        buffer.method_22918(matrix, (float) x1, (float) y1, (float) z1).method_1336(r, g, b, a);
        buffer.method_22918(matrix, (float) x2, (float) y2, (float) z2).method_1336(r, g, b, a);
    }

    /**
     * An enemy in range yields opaque red, a friend gives the friend color at the base alpha, and
     * otherwise the base color comes back unchanged.
     */
    private static int markTargetsInRadius(class_243 center, float radius, int color, class_310 client) {
        return applyTargetKindColor(color, strongestKindInsideRadius(center, radius, client));
    }

    /**
     * A direct hit on an enemy is red at once. Otherwise accepted players near a 0.25-block box
     * around the impact point are checked, and one counts when its box, grown by 0.3, has a
     * squared distance to that box below 16, that is within 4 blocks.
     */
    private static int markPotionDanger(class_239 hit, int color, class_310 client) {
        if (hit == null) {
            return color;
        }

        TargetPlayerKind strongestKind = TargetPlayerKind.NONE;
        if (hit instanceof class_3966 entityHit && entityHit.method_17782() instanceof class_1657 target) {
            TargetPlayerKind directKind = classifyTargetPlayer(target, client.field_1724);
            if (directKind == TargetPlayerKind.ENEMY) {
                return 0xFFFF0000;
            }
            // Recording the friend here lets a direct friend hit color the result even if no one
            // is found in the loop.
            if (directKind == TargetPlayerKind.FRIEND) {
                // A friend hit directly still loses to an enemy inside the splash radius below.
                strongestKind = directKind;
            }
        }

        class_243 impactPos = hit.method_17784();
        class_238 impactBox = new class_238(
            impactPos.field_1352 - 0.125D,
            impactPos.field_1351 - 0.125D,
            impactPos.field_1350 - 0.125D,
            impactPos.field_1352 + 0.125D,
            impactPos.field_1351 + 0.125D,
            impactPos.field_1350 + 0.125D
        );

        // Only players found in the impact box grown by 4 horizontally and 2 vertically are
        // examined.
        for (class_1657 entity : client.field_1687.method_18467(class_1657.class, impactBox.method_1009(4.0D, 2.0D, 4.0D))) {
            TargetPlayerKind kind = classifyTargetPlayer(entity, client.field_1724);
            if (kind == TargetPlayerKind.NONE || !entity.method_6086()) {
                continue;
            }

            double squaredDistance = impactBox.method_71490(entity.method_5829().method_1014(0.3D));
            if (squaredDistance < 16.0D) {
                strongestKind = mergeKinds(strongestKind, kind);
                if (strongestKind == TargetPlayerKind.ENEMY) {
                    return 0xFFFF0000;
                }
            }
        }

        return applyTargetKindColor(color, strongestKind);
    }

    /**
     * Scans every player in the world, counts each accepted player whose bounding box intersects
     * the box, and returns red at the first enemy.
     */
    private static int markTargetsInBox(class_238 box, int color, class_310 client) {
        TargetPlayerKind strongestKind = TargetPlayerKind.NONE;
        for (class_1657 entity : client.field_1687.method_18456()) {
            TargetPlayerKind kind = classifyTargetPlayer(entity, client.field_1724);
            if (kind == TargetPlayerKind.NONE) {
                continue;
            }

            if (entity.method_5829().method_994(box)) {
                strongestKind = mergeKinds(strongestKind, kind);
                if (strongestKind == TargetPlayerKind.ENEMY) {
                    return 0xFFFF0000;
                }
            }
        }
        return applyTargetKindColor(color, strongestKind);
    }

    /**
     * Distance runs from the center to the nearest point of each accepted player's box grown by
     * 0.1, found by clamping each coordinate. With y and z inside the box, center x 0 and a box at
     * x 9.4 to 10.2 give nearest x 9.4, and 88.36 ≤ 100 counts for radius 10.
     */
    private static TargetPlayerKind strongestKindInsideRadius(class_243 center, float radius, class_310 client) {
        double radiusSquared = radius * radius;
        TargetPlayerKind strongestKind = TargetPlayerKind.NONE;
        for (class_1657 entity : client.field_1687.method_18456()) {
            TargetPlayerKind kind = classifyTargetPlayer(entity, client.field_1724);
            if (kind == TargetPlayerKind.NONE) {
                continue;
            }

            class_238 box = entity.method_5829().method_1014(0.1D);
            class_243 closestPoint = new class_243(
                clamp(center.field_1352, box.field_1323, box.field_1320),
                clamp(center.field_1351, box.field_1322, box.field_1325),
                clamp(center.field_1350, box.field_1321, box.field_1324)
            );
            if (closestPoint.method_1025(center) <= radiusSquared) {
                strongestKind = mergeKinds(strongestKind, kind);
                if (strongestKind == TargetPlayerKind.ENEMY) {
                    return strongestKind;
                }
            }
        }
        return strongestKind;
    }

    /**
     * Null, the local player and anyone failing these three checks are ignored; the friend module
     * can then drop a friend from visuals entirely before friends are told apart from enemies, and
     * every remaining player counts as an enemy.
     */
    private static TargetPlayerKind classifyTargetPlayer(class_1657 entity, class_1657 self) {
        if (entity == null || entity == self || !entity.method_5805() || entity.method_7325() || entity.method_5767()) {
            return TargetPlayerKind.NONE;
        }
        if (FriendsModule.shouldIgnoreFriendForVisuals(entity)) {
            return TargetPlayerKind.NONE;
        }
        if (FriendsModule.isFriend(entity)) {
            return TargetPlayerKind.FRIEND;
        }
        return TargetPlayerKind.ENEMY;
    }

    /**
     * Bounds value to the range min to max, which gives the nearest point on a box along one axis.
     */
    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Replaces the top byte with alpha and keeps RGB, so withAlpha(0xFF78B4FF, 200) is 0xC878B4FF.
     */
    private static int withAlpha(int argb, int alpha) {
        return ((alpha & 0xFF) << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * Priority is ENEMY over FRIEND over NONE, so the order in which players are visited does not
     * change the result.
     */
    private static TargetPlayerKind mergeKinds(TargetPlayerKind current, TargetPlayerKind next) {
        if (current == TargetPlayerKind.ENEMY || next == TargetPlayerKind.ENEMY) {
            return TargetPlayerKind.ENEMY;
        }
        if (current == TargetPlayerKind.FRIEND || next == TargetPlayerKind.FRIEND) {
            return TargetPlayerKind.FRIEND;
        }
        return TargetPlayerKind.NONE;
    }

    /**
     * Enemies always get opaque red whatever the base alpha, while friends take the friend color
     * with the base color's alpha, such as 200.
     */
    private static int applyTargetKindColor(int baseColor, TargetPlayerKind kind) {
        if (kind == TargetPlayerKind.ENEMY) {
            return 0xFFFF0000;
        }
        if (kind == TargetPlayerKind.FRIEND) {
            return withAlpha(FriendsModule.resolveFriendColor(), (baseColor >>> 24) & 0xFF);
        }
        return baseColor;
    }

    @Environment(EnvType.CLIENT)
    private enum TargetPlayerKind {
        NONE,
        FRIEND,
        ENEMY
    }
}
