// Stand-in for Minecraft's fog renderer (FogRenderer): runs each applicable fog modifier.
package net.minecraft;

import java.util.List;

public class class_758 {
	private final List<class_11400> modifiers = List.of(new class_11398(), new class_11403(), new class_11401(), new class_11402());

	public class_7285 applyFog(class_1297 entity, class_638 world, float viewDistance, class_9779 tickCounter) {
		class_7285 fog = new class_7285();
		for (class_11400 modifier : modifiers) {
			if (modifier.shouldApply(entity)) {
				// Passes null for the block position; Minecraft passes the camera's.
				modifier.applyStartEndModifier(fog, entity, null, world, viewDistance, tickCounter);
			}
		}
		return fog;
	}
}
