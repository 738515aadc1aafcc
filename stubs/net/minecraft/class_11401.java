// Stand-in for Minecraft's lava fog modifier: the stand-in has no lava, so it never applies.
package net.minecraft;

public class class_11401 extends class_11400 {
	@Override
	public boolean shouldApply(class_1297 entity) {
		return false;
	}

	@Override
	public void applyStartEndModifier(class_7285 fog, class_1297 entity, class_2338 pos, class_638 world, float viewDistance, class_9779 tickCounter) {
		fog.field_60582 = 0.25F;
		fog.field_60584 = 1.0F;
	}
}
