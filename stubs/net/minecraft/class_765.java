// Stand-in for Minecraft's lightmap texture manager (LightmapTextureManager): only the update this mod hooks.
package net.minecraft;

public class class_765 {
	/** Rebuilds the lightmap for the given brightness: the stand-in has no lightmap to rebuild. */
	public void update(float gamma) {
	}
}
