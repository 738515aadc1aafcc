// Stand-in for Minecraft's positioned sound instance (PositionedSoundInstance): id, volume and pitch.
package net.minecraft;

public class class_1109 implements class_1113 {
	private final class_2960 id;
	private final float volume;
	private final float pitch;

	public class_1109(class_2960 id, class_3419 category, float volume, float pitch, class_5819 random, boolean repeat, int repeatDelay,
			class_1113.class_1114 attenuation, double x, double y, double z, boolean relative) {
		// Only id, volume and pitch are kept; category, random, repeat, attenuation, position and
		// relativity are dropped, which Minecraft's sound instance stores.
		this.id = id;
		this.volume = volume;
		this.pitch = pitch;
	}

	/** A user-interface sound of the master category. */
	public static class_1109 method_4757(SoundEvent sound, float pitch, float volume) {
		return new class_1109(sound.id(), class_3419.field_15250, volume, pitch, class_5819.method_43047(), false, 0,
			class_1113.class_1114.field_5478, 0.0, 0.0, 0.0, true);
	}

	@Override
	public class_2960 getId() {
		return id;
	}

	@Override
	public float getVolume() {
		return volume;
	}

	@Override
	public float getPitch() {
		return pitch;
	}
}
