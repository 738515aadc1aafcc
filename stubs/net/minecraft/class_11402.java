// Stand-in for Minecraft's powder snow fog modifier: applies while the entity is in powder snow.
package net.minecraft;

public class class_11402 extends class_11400 {
	@Override
	public boolean shouldApply(class_1297 entity) {
		return entity.isIn("powder_snow");
	}

	@Override
	public void applyStartEndModifier(class_7285 fog, class_1297 entity, class_2338 pos, class_638 world, float viewDistance, class_9779 tickCounter) {
		fog.field_60582 = 0.0F;
		fog.field_60584 = 2.0F;
	}
}
