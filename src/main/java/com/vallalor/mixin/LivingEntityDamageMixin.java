/*
 * When a damage call on a class_1309 entity succeeds, builds an EntityImpactEvent and publishes it
 * to ENTITY_IMPACT subscribers. It first finds a contact point by casting a ray from the damage
 * origin toward the target's center. It then takes the unit direction from that origin to the
 * contact point, and finally collects the critical-hit flags. resolveSourcePosition supplies the
 * origin for both geometry steps, so the position and the normal agree on where the hit came from.
 */
package com.vallalor.mixin;

import com.vallalor.event.Events;
import com.vallalor.event.combat.EntityImpactEvent;

import java.util.EnumSet;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1282;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_243;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_1309.class)
public abstract class LivingEntityDamageMixin {
	/**
	 * Runs at TAIL, so the boolean the damage method returned is already set and can be read
	 * through getReturnValueZ.
	 */
	@Inject(method = "damage", at = @At("TAIL"))
	private void baltika$publishImpactEvent(class_3218 world, class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
		// Rejected hits and zero or negative amounts publish nothing.
		if (!cir.getReturnValueZ() || amount <= 0.0f) {
			return;
		}

		// Checked before any geometry, so the vector work is skipped when no one listens.
		if (!Events.ENTITY_IMPACT.hasSubscribers()) {
			return;
		}

		class_1309 self = (class_1309) (Object) this;
		// Continues only when field_9236 of the entity's world is true; otherwise no event is
		// built.
		if (!self.method_37908().field_9236) {
			return;
		}

		// The normal needs the impact position, so these two calls must run in this order.
		class_243 impactPosition = this.computeImpactPosition(self, source);
		class_243 impactNormal = this.computeImpactNormal(self, source, impactPosition);
		EnumSet<EntityImpactEvent.CriticalFlag> criticalFlags = this.computeCriticalFlags(source);
		EntityImpactEvent event = new EntityImpactEvent(
			self,
			source.method_5529(),
			source.method_5526(),
			impactPosition,
			impactNormal,
			amount,
			criticalFlags,
			source
		);
		Events.publishEntityImpact(event);
	}

	/**
	 * Falls back to the target's center in three cases: no origin is known, the origin is within
	 * 0.001 of the center (squared length 1.0e-6), or the ray misses the box.
	 */
	private class_243 computeImpactPosition(class_1309 target, class_1282 source) {
		class_243 targetCenter = target.method_5829().method_1005();
		class_243 origin = this.resolveSourcePosition(source).orElse(targetCenter);
		class_243 direction = targetCenter.method_1020(origin);
		if (direction.method_1027() <= 1.0e-6) {
			return targetCenter;
		}

		// Origin plus direction equals the center, so the segment runs from the origin to the
		// center; e.g. origin (0,1,5), center (0,1,0) and a box face at z = 0.3 give the hit
		// (0,1,0.3).
		Optional<class_243> intersection = target.method_5829().method_992(origin, origin.method_1019(direction));
		return intersection.orElse(targetCenter);
	}

	/**
	 * Returns a unit vector pointing from the origin into the target, along the travel of the hit
	 * rather than out of the surface.
	 */
	private class_243 computeImpactNormal(class_1309 target, class_1282 source, class_243 impactPosition) {
		class_243 origin = this.resolveSourcePosition(source).orElseGet(() -> target.method_5829().method_1005());
		class_243 normal = impactPosition.method_1020(origin);
		// A degenerate vector, as when the impact position equals the origin, is replaced by a
		// moving class_1665 projectile's normalized velocity, or else by the vector from origin to
		// center.
		if (normal.method_1027() <= 1.0e-6) {
			class_1297 directSource = source.method_5526();
			if (directSource instanceof class_1665 projectile) {
				class_243 velocity = projectile.method_18798();
				if (velocity.method_1027() > 1.0e-6) {
					return velocity.method_1029();
				}
			}
			normal = target.method_5829().method_1005().method_1020(origin);
		}

		double lengthSquared = normal.method_1027();
		// If every candidate is degenerate, straight up (0,1,0) is returned, so callers never get
		// a zero or NaN vector.
		if (lengthSquared <= 1.0e-6) {
			return new class_243(0.0, 1.0, 0.0);
		}

		// Divides by the length; e.g. (0,0,-4) has squared length 16 and becomes (0,0,-1).
		return normal.method_1021(1.0 / Math.sqrt(lengthSquared));
	}

	/**
	 * Tries the source's own position first, then the direct source, then the attacker; the last
	 * two use method_33571 of that entity. The result is empty only when all three are missing.
	 */
	private Optional<class_243> resolveSourcePosition(class_1282 source) {
		class_243 position = source.method_5510();
		if (position != null) {
			return Optional.of(position);
		}

		class_1297 directSource = source.method_5526();
		if (directSource != null) {
			return Optional.of(directSource.method_33571());
		}

		class_1297 attacker = source.method_5529();
		if (attacker != null) {
			return Optional.of(attacker.method_33571());
		}

		return Optional.empty();
	}

	/**
	 * Both flags can be set at once; an empty set means neither check passed.
	 */
	private EnumSet<EntityImpactEvent.CriticalFlag> computeCriticalFlags(class_1282 source) {
		EnumSet<EntityImpactEvent.CriticalFlag> flags = EnumSet.noneOf(EntityImpactEvent.CriticalFlag.class);

		class_1297 attacker = source.method_5529();
		if (attacker instanceof class_1657 player && this.isMeleeCritical(source, player)) {
			flags.add(EntityImpactEvent.CriticalFlag.MELEE_CRITICAL);
		}

		class_1297 directSource = source.method_5526();
		if (directSource instanceof class_1665 projectile && projectile.method_7443()) {
			flags.add(EntityImpactEvent.CriticalFlag.PROJECTILE_CRITICAL);
		}

		return flags;
	}

	/**
	 * Only direct hits count: damage dealt through another entity has a different direct source,
	 * so this returns false.
	 */
	private boolean isMeleeCritical(class_1282 source, class_1657 player) {
		if (source.method_5526() != player) {
			return false;
		}

		// Any one of these player states rules out a melee critical, as do the status effect
		// field_5919 and method_5624 below.
		if (player.method_24828() || player.method_6101() || player.method_5799() || player.method_5765()) {
			return false;
		}

		if (player.method_6059(class_1294.field_5919) || player.method_5624()) {
			return false;
		}

		// The last requirement is a positive field_6017.
		return player.field_6017 > 0.0;
	}
}
