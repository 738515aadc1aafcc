// Stand-in for Minecraft's raycast context (RaycastContext): segment, modes and the entity casting.
package net.minecraft;

public class class_3959 {
	private final class_243 start;
	private final class_243 end;

	/**
	 * Shape, fluid mode and entity are dropped here, unlike Minecraft.
	 */
	public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
		this.start = start;
		this.end = end;
	}

	public class_243 getStart() {
		return start;
	}

	public class_243 getEnd() {
		return end;
	}

	public enum class_3960 {
		field_17558
	}

	public enum class_242 {
		field_1348
	}
}
