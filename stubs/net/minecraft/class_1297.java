// Stand-in for Minecraft's entity (Entity): position, previous position, rotation, box, flags and what it is in (air, water, lava, powder snow).
package net.minecraft;

import java.util.List;
import java.util.UUID;

public class class_1297 {
	private static int nextId = 1;
	private final int id = nextId++;
	private final UUID uuid = UUID.randomUUID();
	protected class_1937 world;
	protected String name;
	protected float width = 0.6F;
	protected float height = 1.8F;
	private double x, y, z;
	public double field_6038, field_5971, field_5989;
	private float yaw, pitch, prevYaw, prevPitch;
	private boolean sprinting, sneaking, glowing;
	/** What the entity is in: air, water, lava or powder_snow (console: in ...). */
	private String medium = "air";

	public class_1297(class_1937 world, String name) {
		this.world = world;
		this.name = name;
	}

	/** Saves the previous position and rotation; called once per tick before the entity moves. */
	public void tick() {
		field_6038 = x;
		field_5971 = y;
		field_5989 = z;
		prevYaw = yaw;
		prevPitch = pitch;
	}

	/** Mouse look: turns by 0.15 degrees per unit, pitch kept within -90..90. */
	public void changeLookDirection(double deltaX, double deltaY) {
		float yawDelta = (float) deltaX * 0.15F;
		float pitchDelta = (float) deltaY * 0.15F;
		yaw += yawDelta;
		pitch = class_3532.method_15363(pitch + pitchDelta, -90.0F, 90.0F);
		prevYaw += yawDelta;
		prevPitch = class_3532.method_15363(prevPitch + pitchDelta, -90.0F, 90.0F);
	}

	/** Sets the position and the previous position (no interpolation). */
	public void setPos(double x, double y, double z) {
		moveTo(x, y, z);
		field_6038 = x;
		field_5971 = y;
		field_5989 = z;
	}

	/** Moves without touching the previous position. */
	public void moveTo(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void setYaw(float yaw) {
		this.yaw = yaw;
		this.prevYaw = yaw;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
		this.prevPitch = pitch;
	}

	public double method_23317() {
		return x;
	}

	public double method_23318() {
		return y;
	}

	public double method_23321() {
		return z;
	}

	public class_243 method_19538() {
		return new class_243(x, y, z);
	}

	public class_243 method_30950(float delta) {
		return new class_243(class_3532.method_16436(delta, field_6038, x), class_3532.method_16436(delta, field_5971, y), class_3532.method_16436(delta, field_5989, z));
	}

	/** Movement of the last tick. */
	public class_243 method_18798() {
		// Worked out from the position change here; Minecraft keeps velocity as its own stored
		// vector.
		return new class_243(x - field_6038, y - field_5971, z - field_5989);
	}

	public class_243 method_60478() {
		return method_18798();
	}

	public double method_23320() {
		return y + height * 0.85F;
	}

	public class_243 method_33571() {
		return new class_243(x, method_23320(), z);
	}

	public float method_17681() {
		return width;
	}

	public float method_17682() {
		return height;
	}

	public class_238 method_5829() {
		return new class_238(x - width / 2.0, y, z - width / 2.0, x + width / 2.0, y + height, z + width / 2.0);
	}

	public float method_36454() {
		return yaw;
	}

	public float method_36455() {
		return pitch;
	}

	public float method_5705(float tickDelta) {
		return class_3532.method_16439(tickDelta, prevYaw, yaw);
	}

	public float method_5695(float tickDelta) {
		return class_3532.method_16439(tickDelta, prevPitch, pitch);
	}

	public int method_5628() {
		return id;
	}

	public UUID method_5667() {
		return uuid;
	}

	public class_1937 method_37908() {
		return world;
	}

	public class_2561 method_5477() {
		return class_2561.method_43470(name);
	}

	public class_2561 method_5476() {
		return class_2561.method_43470(name);
	}

	public boolean method_31481() {
		return false;
	}

	public boolean method_5805() {
		return true;
	}

	/**
	 * Never invisible here, while Minecraft reads the entity's invisible flag.
	 */
	public boolean method_5767() {
		return false;
	}

	/** On the flat ground of the stand-in world. */
	public boolean method_24828() {
		return y <= class_1937.GROUND_Y + 1.0E-6;
	}

	public boolean method_5799() {
		return isIn("water");
	}

	/**
	 * This is the same test as touching water; Minecraft checks whether the eyes are under water.
	 */
	public boolean method_5869() {
		return isIn("water");
	}

	public boolean isIn(String medium) {
		return this.medium.equals(medium);
	}

	public void setIn(String medium) {
		if (!List.of("air", "water", "lava", "powder_snow").contains(medium)) {
			throw new IllegalArgumentException("not air, water, lava or powder_snow: " + medium);
		}
		this.medium = medium;
	}

	public boolean method_5765() {
		return false;
	}

	public boolean method_5624() {
		return sprinting;
	}

	public void setSprinting(boolean sprinting) {
		this.sprinting = sprinting;
	}

	public boolean isSneaking() {
		return sneaking;
	}

	public void setSneaking(boolean sneaking) {
		this.sneaking = sneaking;
	}

	/** Drawn with an outline through walls (console: glow NAME). */
	public boolean isGlowing() {
		return glowing;
	}

	public void setGlowing(boolean glowing) {
		this.glowing = glowing;
	}
}
