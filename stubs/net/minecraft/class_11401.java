// Stand-in for Minecraft's lava fog modifier: applies while the entity is in lava.
package net.minecraft;

public class class_11401 extends class_11400 {
	@Override
	public boolean shouldApply(class_1297 entity) {
		return entity.isIn("lava");
	}

	@Override
	public void applyStartEndModifier(class_7285 fog, class_1297 entity, class_2338 pos, class_638 world, float viewDistance, class_9779 tickCounter) {
		fog.field_60582 = 0.25F;
		fog.field_60584 = 1.0F;
	}
}
