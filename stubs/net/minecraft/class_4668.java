// Stand-in for Minecraft's render phase (RenderPhase) with its line width phase: only the members this mod uses.
package net.minecraft;

import java.util.OptionalDouble;

public class class_4668 {
	/** Line width phase. */
	public static class class_4677 extends class_4668 {
		/**
		 * The width is ignored here; Minecraft's phase sets the line width from it.
		 */
		public class_4677(OptionalDouble width) {
		}
	}
}
