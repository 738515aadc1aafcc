// Stand-in for Minecraft's living entity (LivingEntity): health, absorption, armour, hurt time and status effects.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1309 extends class_1297 {
	private final Map<StatusEffectEntry, class_1293> effects = new LinkedHashMap<>();
	private float health = 20.0F;
	private float absorption;
	private boolean handSwinging;
	/** Ticks into the current hand swing (0 when not swinging). */
	public int field_6279;
	public int field_6235;
	public int field_6254 = 10;
	public int field_6213;

	public class_1309(class_1937 world, String name) {
		super(world, name);
	}

	/** Also counts down hurt time and effect durations (an effect is removed when it reaches 0). */
	@Override
	public void tick() {
		super.tick();
		if (field_6235 > 0) {
			field_6235--;
		}
		if (health <= 0.0F) {
			field_6213++;
		}
		effects.values().removeIf(effect -> !effect.tickDown());
		if (handSwinging && ++field_6279 >= getHandSwingDuration()) {
			handSwinging = false;
			field_6279 = 0;
		}
	}

	/** Starts an arm swing that lasts getHandSwingDuration() ticks. */
	public void swingHand() {
		handSwinging = true;
		field_6279 = 0;
	}

	/** How far the arm swing is, 0 to 1 (0 when not swinging). */
	public float getHandSwingProgress(float tickDelta) {
		return handSwinging ? Math.min(1.0F, (field_6279 + tickDelta) / getHandSwingDuration()) : 0.0F;
	}

	/** Absorption takes the damage first; ends in one return of whether it was applied. */
	public boolean damage(class_3218 world, class_1282 source, float amount) {
		boolean applied = amount > 0.0F && method_5805();
		if (applied) {
			float absorbed = Math.min(absorption, amount);
			absorption -= absorbed;
			health = Math.max(0.0F, health - (amount - absorbed));
			field_6235 = field_6254;
		}
		return applied;
	}

	public int getHandSwingDuration() {
		// Always 6 here; Minecraft shortens it with Haste and lengthens it with Mining Fatigue.
		return 6;
	}

	@Override
	public boolean method_5805() {
		return health > 0.0F;
	}

	public float method_6032() {
		return health;
	}

	public void setHealth(float health) {
		this.health = health;
	}

	public float method_6063() {
		// Fixed at 20; Minecraft reads the max-health attribute.
		return 20.0F;
	}

	public float method_6067() {
		return absorption;
	}

	/** Armour points: 2 for each worn piece. */
	public int method_6096() {
		// Minecraft reads the armor attribute instead of counting pieces.
		int points = 0;
		for (int slot = 0; slot < 4; slot++) {
			points += getArmorStack(slot).method_7960() ? 0 : 2;
		}
		return points;
	}

	/** Armour by slot: 0 feet, 1 legs, 2 chest, 3 head (only players wear any). */
	public class_1799 getArmorStack(int slot) {
		return class_1799.field_8037;
	}

	public class_1799 method_6047() {
		return class_1799.field_8037;
	}

	public class_1306 method_6068() {
		return class_1306.field_6183;
	}

	public Collection<class_1293> getStatusEffects() {
		return effects.values();
	}

	public boolean method_6059(StatusEffectEntry effect) {
		return effects.containsKey(effect);
	}

	public boolean method_6092(class_1293 effect) {
		effects.put(effect.getEffectType(), effect);
		return true;
	}

	public boolean method_6016(StatusEffectEntry effect) {
		return effects.remove(effect) != null;
	}

	/** Console: adds an effect by name (see class_1294.byName); false when the name is unknown. */
	public boolean addEffect(String name, int durationTicks, int amplifier) {
		StatusEffectEntry effect = class_1294.byName(name);
		return effect != null && method_6092(new class_1293(effect, durationTicks, amplifier, false, true));
	}
}
