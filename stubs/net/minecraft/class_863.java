// Stand-in for Minecraft's debug renderer (DebugRenderer): draws nothing; the mod hooks the end of render.
package net.minecraft;

public class class_863 {
	public void render(class_4587 matrices, class_4604 frustum, class_4597.class_4598 vertexConsumers, double cameraX, double cameraY, double cameraZ) {
	}
}
