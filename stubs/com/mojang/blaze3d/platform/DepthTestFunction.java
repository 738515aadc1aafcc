// Stand-in for Mojang's depth test function: only the constants this mod uses.
package com.mojang.blaze3d.platform;

public enum DepthTestFunction {
	NO_DEPTH_TEST,
	LEQUAL_DEPTH_TEST
}
