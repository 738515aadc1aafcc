// Stand-in for Minecraft's world renderer (WorldRenderer): draws the vanilla outline of the targeted block.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.vertex.VertexFormat;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class class_761 {
	private static final class_1921 LINES = new class_1921("lines", VertexFormat.class_5596.field_27377);

	private final class_4597.class_4598 immediate = class_4597.method_22991(new class_9799(256));

	/**
	 * Draws only the targeted block's outline, unlike Minecraft's WorldRenderer, which renders the
	 * whole world.
	 */
	public void render(class_9922 allocator, class_9779 tickCounter, boolean renderBlockOutline, class_4184 camera, Matrix4f positionMatrix, Matrix4f projectionMatrix, GpuBufferSlice fog, Vector4f fogColor, boolean shouldRenderSky) {
		class_239 target = class_310.method_1551().field_1765;
		if (renderBlockOutline && target != null && target.method_17783() == class_239.class_240.BLOCK) {
			// The twelve edges of the block; positions are not used by the stand-in.
			class_243 hit = target.method_17784().method_1020(camera.method_19326());
			class_4588 lines = immediate.getBuffer(LINES);
			for (int vertex = 0; vertex < 24; vertex++) {
				lines.method_22918(positionMatrix, (float) hit.field_1352, (float) hit.field_1351, (float) hit.field_1350).method_1336(0, 0, 0, 102).method_22914(0.0F, 1.0F, 0.0F);
			}
		}
		immediate.method_22993();
	}
}
