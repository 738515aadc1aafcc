package com.vallalor.module.paint;

import com.vallalor.event.Events;
import com.vallalor.event.render.WorldRenderEvent;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.setting.ColorSetting;
import com.vallalor.render.world.WorldRenderContext;
import com.vallalor.render.world.WorldRenderLayers;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import org.lwjgl.glfw.GLFW;

/**
 * Replaces the vanilla outline of the block under the crosshair with its own coloured outline.
 */
@Environment(EnvType.CLIENT)
public final class BlockOverlayModule extends com.vallalor.module.Module {
    private static final float LINE_WIDTH = 2f;
    /** Slight inflation keeps the outline from flickering against the block faces. */
    private static final double BOX_EPSILON = 0.002D;

    private final ColorSetting color = addSetting(new ColorSetting("Color", ColorSetting.ColorValue.fromArgb(0xFF83A6E8)));

    private AutoCloseable worldRenderSubscription;

    public BlockOverlayModule() {
        super("Block Overlay", "baltikavisuals:icons/module/target_hud", "Replaces the block outline with an outline in a chosen color.", ModuleCategory.PAINT, new KeyBinding(GLFW.GLFW_KEY_UNKNOWN));
    }

    @Override
    protected void onEnable() {
        // Any leftover subscription is closed first, so enabling twice never draws the outline
        // twice.
        unsubscribe();
        worldRenderSubscription = Events.WORLD_RENDER.subscribe(this::handleWorldRender);
    }

    @Override
    protected void onDisable() {
        unsubscribe();
    }

    /**
     * True while this module draws its own outline, that is while it is on and a block is
     * targeted.
     */
    public boolean shouldSuppressVanillaOutline(class_310 client) {
        // The target is worked out afresh from the client, the same way the draw does it. The
        // vanilla outline is therefore hidden only while this module has a box to draw.
        return isEnabled() && getTargetedBlockBox(client) != null;
    }

    private void handleWorldRender(WorldRenderEvent event) {
        // There is no enabled check here because the subscription exists only while the module is
        // on.
        class_238 box = getTargetedBlockBox(event.client());
        if (box == null) {
            return;
        }
        WorldRenderContext.from(event).drawBoxOutline(event.matrices(), WorldRenderLayers.getLines(LINE_WIDTH, false),
                box.method_1014(BOX_EPSILON), color.getValue().argb());
    }

    /**
     * The unit box of the block under the crosshair, or null when no block is targeted. The hit
     * point lies on the block's face, so it is moved a little further along the view ray before
     * flooring, which lands inside the hit block whichever face was hit.
     */
    private static class_238 getTargetedBlockBox(class_310 client) {
        class_239 hit = client == null ? null : client.field_1765;
        // An entity hit gets no block outline. Neither does a hit of the excluded kind, nor a
        // client without a player or world.
        if (hit == null || client.field_1724 == null || client.field_1687 == null || hit instanceof class_3966
                || hit.method_17783() == class_239.class_240.field_1333) {
            return null;
        }
        class_243 point = hit.method_17784();
        // The hit point is pushed 0.001 blocks further along the direction from the eye to the
        // hit. A top-face hit at y = 64.0 seen from above lands at 63.999 and floors to 63.
        class_243 inside = point.method_1019(point.method_1020(client.field_1724.method_33571()).method_1029().method_1021(1.0E-3D));
        double x = Math.floor(inside.field_1352);
        double y = Math.floor(inside.field_1351);
        double z = Math.floor(inside.field_1350);
        // This is always a full unit cube at the block's grid position, whatever the block's
        // actual shape.
        return new class_238(x, y, z, x + 1, y + 1, z + 1);
    }

    private void unsubscribe() {
        if (worldRenderSubscription == null) {
            return;
        }
        try {
            worldRenderSubscription.close();
        } catch (Exception ignored) {
        }
        worldRenderSubscription = null;
    }
}
