// Stand-in for Minecraft's math helpers (MathHelper): only the members this mod calls.
package net.minecraft;

public class class_3532 {
	public static int method_15340(int value, int min, int max) {
		return value < min ? min : Math.min(value, max);
	}

	public static float method_15363(float value, float min, float max) {
		return value < min ? min : Math.min(value, max);
	}

	/**
	 * Uses exact Math.sin, unlike the game's MathHelper, which reads a precomputed sine table.
	 */
	public static float method_15374(float value) {
		return (float) Math.sin(value);
	}

	public static float method_15362(float value) {
		return (float) Math.cos(value);
	}

	public static float method_15355(float value) {
		return (float) Math.sqrt(value);
	}

	public static double method_16436(double delta, double start, double end) {
		return start + delta * (end - start);
	}

	public static float method_16439(float delta, float start, float end) {
		return start + delta * (end - start);
	}
}
