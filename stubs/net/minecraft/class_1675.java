// Stand-in for Minecraft's projectile helper (ProjectileUtil): the entity raycast along a segment.
package net.minecraft;

import java.util.Optional;
import java.util.function.Predicate;

public class class_1675 {
	/** Closest entity (not the caster, passing the predicate) whose box grown by margin the segment enters; null if none. */
	public static class_3966 method_37226(class_1937 world, class_1297 entity, class_243 start, class_243 end, class_238 box, Predicate<class_1297> predicate, float margin) {
		// Only a client world is searched here; Minecraft's helper searches entities in any world.
		if (!(world instanceof class_638 clientWorld)) {
			return null;
		}
		class_3966 closest = null;
		double closestDistance = Double.MAX_VALUE;
		for (class_1297 other : clientWorld.method_18467(class_1297.class, box)) {
			if (other == entity || !predicate.test(other)) {
				continue;
			}
			Optional<class_243> hit = other.method_5829().method_1014(margin).method_992(start, end);
			if (hit.isPresent() && start.method_1025(hit.get()) < closestDistance) {
				closestDistance = start.method_1025(hit.get());
				closest = new class_3966(other, hit.get());
			}
		}
		return closest;
	}
}
