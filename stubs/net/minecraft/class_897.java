// Stand-in for Minecraft's entity renderer (EntityRenderer): only the name tag method this mod hooks.
package net.minecraft;

public class class_897 {
	/** Draws the name tag: recorded in the frame tally as "label <text>". */
	public void renderLabelIfPresent(class_10017 state, class_2561 text, class_4587 matrices, class_4597 vertexConsumers, int light) {
		class_4597.class_4598.note("label " + text.getString());
	}
}
