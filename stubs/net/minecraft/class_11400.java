// Stand-in for Minecraft's fog modifier (FogModifier): only the member this mod wraps, plus when it applies.
package net.minecraft;

public abstract class class_11400 {
	public abstract boolean shouldApply(class_1297 entity);

	public abstract void applyStartEndModifier(class_7285 fog, class_1297 entity, class_2338 pos, class_638 world, float viewDistance, class_9779 tickCounter);
}
