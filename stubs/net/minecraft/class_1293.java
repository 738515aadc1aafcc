// Stand-in for Minecraft's status effect instance (StatusEffectInstance): effect, duration and amplifier.
package net.minecraft;

public class class_1293 {
	private final StatusEffectEntry effect;
	private int duration;
	private final int amplifier;

	public class_1293(StatusEffectEntry effect, int duration, int amplifier, boolean ambient, boolean showParticles) {
		this.effect = effect;
		this.duration = duration;
		this.amplifier = amplifier;
	}

	public StatusEffectEntry getEffectType() {
		return effect;
	}

	public int getDuration() {
		return duration;
	}

	public int getAmplifier() {
		return amplifier;
	}

	/** Counts one tick down; false once the effect has run out. */
	boolean tickDown() {
		return --duration > 0;
	}
}
