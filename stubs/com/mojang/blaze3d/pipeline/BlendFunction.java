// Stand-in for Mojang's blend function: only the constants this mod uses.
package com.mojang.blaze3d.pipeline;

public final class BlendFunction {
	public static final BlendFunction LIGHTNING = new BlendFunction();
	public static final BlendFunction TRANSLUCENT = new BlendFunction();
}
