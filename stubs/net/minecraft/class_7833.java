// Stand-in for Minecraft's rotation axis constants (RotationAxis): only the members this mod uses.
package net.minecraft;

import org.joml.Quaternionf;

/**
 * Builds rotations about fixed unit axes; here it is a final class with four axes, unlike
 * Minecraft's interface with six.
 */
public final class class_7833 {
	public static final class_7833 field_40713 = new class_7833(-1.0F, 0.0F, 0.0F);
	public static final class_7833 field_40714 = new class_7833(1.0F, 0.0F, 0.0F);
	public static final class_7833 field_40716 = new class_7833(0.0F, 1.0F, 0.0F);
	public static final class_7833 field_40718 = new class_7833(0.0F, 0.0F, 1.0F);

	private final float x;
	private final float y;
	private final float z;

	private class_7833(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Quaternionf rotationDegrees(float degrees) {
		return new Quaternionf().rotationAxis((float) Math.toRadians(degrees), x, y, z);
	}
}
