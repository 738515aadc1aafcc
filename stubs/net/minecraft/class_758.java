// Stand-in for Minecraft's fog renderer (FogRenderer): applies the distance fog, the only fog modifier the stand-in world has.
package net.minecraft;

public class class_758 {
	private final class_11400 distanceFog = new class_11398();

	public class_7285 applyFog(class_1297 entity, class_638 world, float viewDistance, class_9779 tickCounter) {
		class_7285 fog = new class_7285();
		distanceFog.applyStartEndModifier(fog, entity, null, world, viewDistance, tickCounter);
		return fog;
	}
}
