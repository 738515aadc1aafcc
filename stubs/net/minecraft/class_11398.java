// Stand-in for Minecraft's distance fog modifier: applies everywhere.
package net.minecraft;

public class class_11398 extends class_11400 {
	@Override
	public boolean shouldApply(class_1297 entity) {
		return true;
	}

	@Override
	public void applyStartEndModifier(class_7285 fog, class_1297 entity, class_2338 pos, class_638 world, float viewDistance, class_9779 tickCounter) {
		fog.field_60582 = viewDistance * 0.5F;
		fog.field_60584 = viewDistance;
		fog.field_60099 = viewDistance * 0.9F;
		fog.field_60100 = viewDistance;
	}
}
