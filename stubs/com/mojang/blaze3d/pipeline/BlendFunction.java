// Stand-in for Mojang's blend function: only the constant this mod uses.
package com.mojang.blaze3d.pipeline;

public final class BlendFunction {
	public static final BlendFunction LIGHTNING = new BlendFunction();
}
