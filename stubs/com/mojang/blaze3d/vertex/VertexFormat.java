// Stand-in for Mojang's vertex format and its draw modes: only the members this mod uses.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
	/** Draw modes; each turns a batch's vertex count into lines and quads for the frame summary. */
	public enum class_5596 {
		/** Lines given as vertex pairs (with normals). */
		field_27377,
		/** Triangle strip: vertex pairs after the first make one quad each. */
		field_27380,
		/** Quads of four vertices. */
		field_27382,
		/** Separate line segments (vertex pairs). */
		field_29344,
		/** Connected line strip. */
		field_29345;

		public int lines(int vertices) {
			return switch (this) {
				case field_27377, field_29344 -> vertices / 2;
				case field_29345 -> Math.max(0, vertices - 1);
				default -> 0;
			};
		}

		public int quads(int vertices) {
			return switch (this) {
				case field_27382 -> vertices / 4;
				case field_27380 -> Math.max(0, vertices - 2) / 2;
				default -> 0;
			};
		}
	}
}
