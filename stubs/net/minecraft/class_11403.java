// Stand-in for Minecraft's water fog modifier: applies while the player touches water.
package net.minecraft;

public class class_11403 extends class_11400 {
	@Override
	public boolean shouldApply(class_1297 entity) {
		return entity instanceof class_1657 player && player.method_5799();
	}

	@Override
	public void applyStartEndModifier(class_7285 fog, class_1297 entity, class_2338 pos, class_638 world, float viewDistance, class_9779 tickCounter) {
		fog.field_60582 = 0.0F;
		fog.field_60584 = viewDistance * 0.25F;
	}
}
