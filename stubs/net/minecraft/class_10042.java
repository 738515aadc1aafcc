// Stand-in for Minecraft's living entity render state (LivingEntityRenderState): only the member this mod uses.
package net.minecraft;

public class class_10042 extends class_10017 {
	/** The entity is showing its hurt flash. */
	public boolean field_53460;
}
