// Stand-in for Minecraft's lightmap texture manager (LightmapTextureManager): only the update this mod hooks.
package net.minecraft;

public class class_765 {
	private float gamma;

	/** Rebuilds the lightmap for the given brightness. */
	public void update(float gamma) {
		this.gamma = gamma;
	}
}
