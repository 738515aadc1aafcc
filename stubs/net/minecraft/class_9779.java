// Stand-in for Minecraft's render tick counter (RenderTickCounter): the partial tick of the frame.
package net.minecraft;

public class class_9779 {
	/** Frames are drawn right after a tick, so the partial tick is 0. */
	public float method_60637(boolean ignoreFreeze) {
		return 0.0F;
	}
}
