// Stand-in for Minecraft's game renderer (GameRenderer): owns the camera and world-side renderers and draws one world frame.
package net.minecraft;

import java.util.Locale;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

public class class_757 {
	/**
	 * These are fixed here. Minecraft takes the field of view and view distance from the options,
	 * and adjusts the field of view while sprinting or underwater.
	 */
	private static final float FOV = 70.0F;
	private static final float VIEW_DISTANCE = 192.0F;

	private final class_310 field_4015;
	private final class_4184 camera = new class_4184();
	private final class_761 worldRenderer = new class_761();
	private final class_863 debugRenderer = new class_863();
	private final class_758 fogRenderer = new class_758();
	private final class_765 lightmap = new class_765();
	private final class_759 heldItemRenderer = new class_759();
	private final ItemEntityRenderer itemEntityRenderer = new ItemEntityRenderer();
	private final class_4763 biomeEffects = new class_4763();
	private final class_922<class_1309, class_10042, class_583<class_10042>> playerRenderer = new class_922<>();
	private final class_4597.class_4598 immediate = class_4597.method_22991(new class_9799(786432));
	private final Matrix4f projection = new Matrix4f();
	private class_4608 overlayTexture;

	public class_757(class_310 client) {
		this.field_4015 = client;
	}

	public class_4184 method_19418() {
		return camera;
	}

	/**
	 * Always true here. Minecraft's version depends on the camera entity and on whether the HUD is
	 * hidden.
	 */
	public boolean shouldRenderBlockOutline() {
		return true;
	}

	/** The projection used for the frame; the same matrix object is handed to the world renderer. */
	public Matrix4f getBasicProjectionMatrix(float fovDegrees) {
		float aspect = (float) field_4015.method_22683().method_4489() / field_4015.method_22683().method_4506();
		// Ignores zoom, which Minecraft applies to the matrix before the perspective.
		return projection.setPerspective((float) Math.toRadians(fovDegrees), aspect, 0.05F, VIEW_DISTANCE * 4.0F);
	}

	/**
	 * Draws one world frame and returns what was drawn as "[world] layer lines=n quads=m; ..."
	 * (empty when nothing was drawn), then clears the tally.
	 */
	public String renderWorld(class_9779 tickCounter) {
		class_746 player = field_4015.field_1724;
		class_638 world = field_4015.field_1687;
		if (overlayTexture == null) {
			// Made on the first frame so the mod is up when its constructor hook runs.
			overlayTexture = new class_4608();
		}
		float tickDelta = tickCounter.method_60637(false);
		lightmap.update(field_4015.field_1690.method_42473().method_41753().floatValue());
		class_5498 perspective = field_4015.field_1690.method_31044();
		boolean thirdPerson = perspective == class_5498.field_26665 || perspective == class_5498.field_26666;
		camera.update(world, player, thirdPerson, perspective == class_5498.field_26666, tickDelta);
		Matrix4f projectionMatrix = getBasicProjectionMatrix(FOV);
		class_7285 fog = fogRenderer.applyFog(player, world, VIEW_DISTANCE, tickCounter);
		Matrix4f positionMatrix = new Matrix4f().rotation(camera.method_23767().conjugate(new Quaternionf()));
		worldRenderer.render(new class_9922(), tickCounter, shouldRenderBlockOutline(), camera, positionMatrix, projectionMatrix, new GpuBufferSlice(), new Vector4f(), true);

		class_243 cameraPos = camera.method_19326();
		class_4587 matrices = new class_4587();
		debugRenderer.render(matrices, new class_4604(), immediate, cameraPos.field_1352, cameraPos.field_1351, cameraPos.field_1350);
		for (class_742 other : world.method_18456()) {
			if (other != player) {
				playerRenderer.render(other, new class_10042(), tickDelta, matrices, immediate, cameraPos, overlayTexture);
				if (field_4015.hasOutline(other)) {
					class_4597.class_4598.note("outline " + other.method_5477().getString());
				}
			}
		}
		for (ItemEntity item : world.method_18467(ItemEntity.class, player.method_5829().method_1014(VIEW_DISTANCE))) {
			class_10039 state = new class_10039();
			itemEntityRenderer.updateRenderState(item, state, tickDelta);
			itemEntityRenderer.render(state, matrices, immediate, cameraPos);
		}
		class_2338 pos = new class_2338();
		class_4597.class_4598.note(String.format(Locale.ROOT, "sky=#%08X time=%d rain=%.2f thunder=%.2f fog=#%06X fogend=%s waterfog=#%06X water=#%06X grass=#%06X foliage=#%06X",
				world.getSkyColor(cameraPos, tickDelta), world.getProperties().getTimeOfDay(), world.method_8430(tickDelta), world.method_8478(tickDelta),
				biomeEffects.getFogColor(), fog.field_60584, biomeEffects.getWaterFogColor(), class_1163.getWaterColor(world, pos), class_1163.getGrassColor(world, pos), class_1163.getFoliageColor(world, pos)));
		// Both are drawn in every perspective here; Minecraft draws the hand and these overlays
		// only in first person.
		heldItemRenderer.renderItem(tickDelta, new class_4587(), immediate, player);
		class_4603.renderOverlays(new class_4587(), immediate);
		immediate.method_22993();
		return class_4597.class_4598.drainSummary();
	}
}
