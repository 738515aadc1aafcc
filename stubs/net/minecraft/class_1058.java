// Stand-in for Minecraft's texture sprite (Sprite) and its identifier: only the members this mod calls.
package net.minecraft;

public class class_1058 {
	private final class_2960 texture;

	public class_1058(class_2960 texture) {
		this.texture = texture;
	}

	public class_2960 method_45852() {
		return texture;
	}

	/**
	 * These cover the whole texture, while a real sprite spans only part of its atlas.
	 */
	public float method_4594() {
		return 0.0F;
	}

	public float method_4577() {
		return 1.0F;
	}

	public float method_4593() {
		return 0.0F;
	}

	public float method_4575() {
		return 1.0F;
	}

	/** Inset factor that pulls UVs toward the centre. */
	public float method_23842() {
		return 0.0F;
	}

	/** A sprite identifier. */
	public static final class Id {
		private final class_2960 texture;

		public Id(class_2960 texture) {
			this.texture = texture;
		}

		public class_1058 method_24148() {
			return new class_1058(texture);
		}
	}
}
