// Stand-in for Minecraft's vertex format constants (VertexFormats): only the members this mod uses.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

public class class_290 {
	/** Position and colour. */
	public static final VertexFormat field_1576 = new VertexFormat();
	/** Position, colour and normal (line layers). */
	public static final VertexFormat field_29337 = new VertexFormat();
}
