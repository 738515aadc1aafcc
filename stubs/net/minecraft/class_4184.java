// Stand-in for Minecraft's camera (Camera): position and rotation taken from the focused entity each frame.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
	private static final float THIRD_PERSON_DISTANCE = 4.0F;

	private class_243 pos = new class_243(0.0, 0.0, 0.0);
	private final Quaternionf rotation = new Quaternionf();
	/** The last rotation set, for the console's camera line. */
	public float yaw, pitch;

	public void update(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
		float yaw = 0.0F;
		float pitch = 0.0F;
		// Only players turn the camera here. Minecraft uses any focused entity's rotation.
		if (focusedEntity instanceof class_1657 player) {
			yaw = player.method_5705(tickDelta);
			pitch = player.method_5695(tickDelta);
		}
		pos = focusedEntity.method_33571();
		method_19325(yaw, pitch);
		if (thirdPerson) {
			// The front view looks back at the entity.
			method_19325(inverseView ? yaw + 180.0F : yaw, inverseView ? -pitch : pitch);
			Vector3f back = new Vector3f(0.0F, 0.0F, -clipToSpace(THIRD_PERSON_DISTANCE)).rotate(rotation);
			pos = pos.method_1031(back.x, back.y, back.z);
		}
	}

	protected void method_19325(float yaw, float pitch) {
		this.yaw = yaw;
		this.pitch = pitch;
		rotation.rotationYXZ((float) Math.toRadians(-yaw), (float) Math.toRadians(pitch), 0.0F);
	}

	/** Shortens the distance to the nearest block behind the camera; the stand-in world has none. */
	protected float clipToSpace(float distance) {
		return distance;
	}

	public class_243 method_19326() {
		return pos;
	}

	public Quaternionf method_23767() {
		return rotation;
	}
}
