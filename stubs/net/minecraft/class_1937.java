// Stand-in for Minecraft's world (World): dimension key, a flat ground at GROUND_Y for block raycasts, weather.
package net.minecraft;

import java.util.UUID;

public abstract class class_1937 implements class_1920, class_1922 {
	/** Top of the flat ground every stand-in world has. */
	public static final double GROUND_Y = 64.0;
	public static final class_5321<class_1937> OVERWORLD = new class_5321<>(class_2960.method_60655("minecraft", "overworld"));
	public static final class_5321<class_1937> field_25180 = new class_5321<>(class_2960.method_60655("minecraft", "the_nether"));
	public static final class_5321<class_1937> field_25181 = new class_5321<>(class_2960.method_60655("minecraft", "the_end"));
	public final boolean field_9236;
	private class_5321<class_1937> registryKey;

	protected class_1937(class_5269 properties, class_5321<class_1937> registryRef, class_5455 registryManager, class_6880<class_2874> dimensionEntry, boolean isClient, boolean debugWorld, long biomeAccess, int maxChainedNeighborUpdates) {
		this.registryKey = registryRef;
		this.field_9236 = isClient;
	}

	/** Block raycast: hits the top of the ground when the segment goes down through it, else a miss at the end. */
	public class_239 method_17742(class_3959 context) {
		class_243 start = context.getStart();
		class_243 end = context.getEnd();
		if (start.field_1351 >= GROUND_Y && end.field_1351 < GROUND_Y) {
			double t = (start.field_1351 - GROUND_Y) / (start.field_1351 - end.field_1351);
			class_243 hit = new class_243(start.field_1352 + (end.field_1352 - start.field_1352) * t, GROUND_Y, start.field_1350 + (end.field_1350 - start.field_1350) * t);
			return new class_239(hit, class_239.class_240.BLOCK);
		}
		return new class_239(end, class_239.class_240.field_1333);
	}

	public class_5321<class_1937> method_27983() {
		return registryKey;
	}

	/** Console: the world becomes that dimension, as when the player changes dimension. */
	public void setDimension(class_5321<class_1937> registryKey) {
		this.registryKey = registryKey;
	}

	public int method_31607() {
		// Fixed whatever the dimension; in Minecraft the Nether and End bottom is 0.
		return -64;
	}

	public class_10599 method_66347(UUID uuid) {
		return null;
	}

	public float method_8430(float delta) {
		return 0.0F;
	}

	public float method_8478(float delta) {
		return 0.0F;
	}

	public class_2791 method_8497(int chunkX, int chunkZ) {
		// Null here; Minecraft's chunk getter does not return null.
		return null;
	}
}
