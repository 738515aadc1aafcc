/*
 * Holds one hit on a living target as an immutable record: the constructor checks and copies its
 * inputs once, and the accessors only hand them back. The target, position, normal and damage
 * source must be non-null, while the attacker and direct source may be null. Critical flags are
 * kept in a private EnumSet that callers can read but not change.
 */
package com.vallalor.event.combat;

import com.vallalor.event.Event;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;

/**
 * Describes a hit on a living entity together with its damage and critical flags.
 */
@Environment(EnvType.CLIENT)
public final class EntityImpactEvent implements Event {

    private final class_1309 target;
    private final class_1297 attacker;
    private final class_1297 directSource;
    private final class_243 position;
    private final class_243 normal;
    private final float damage;
    private final EnumSet<CriticalFlag> criticalFlags;
    private final class_1282 damageSource;

    public EntityImpactEvent(
        class_1309 target,
        class_1297 attacker,
        class_1297 directSource,
        class_243 position,
        class_243 normal,
        float damage,
        Set<CriticalFlag> criticalFlags,
        class_1282 damageSource
    ) {
        this.target = Objects.requireNonNull(target, "target");
        // attacker and directSource are stored without a null check, so listeners must handle null
        // for either.
        this.attacker = attacker;
        this.directSource = directSource;
        this.position = Objects.requireNonNull(position, "position");
        this.normal = Objects.requireNonNull(normal, "normal");
        this.damage = damage;
        // Null and empty inputs both become an empty EnumSet. EnumSet.copyOf throws on an empty
        // collection that is not itself an EnumSet, so the empty case has to be built with noneOf.
        if (criticalFlags == null || criticalFlags.isEmpty()) {
            this.criticalFlags = EnumSet.noneOf(CriticalFlag.class);
        } else {
            // Copying means that later changes to the caller's set do not alter this event.
            this.criticalFlags = EnumSet.copyOf(criticalFlags);
        }
        this.damageSource = Objects.requireNonNull(damageSource, "damageSource");
    }

    public class_1309 target() {
        return target;
    }

    public class_1297 attacker() {
        return attacker;
    }

    public class_1297 directSource() {
        return directSource;
    }

    public class_243 position() {
        return position;
    }

    public class_243 normal() {
        return normal;
    }

    public float damage() {
        return damage;
    }

    public Set<CriticalFlag> criticalFlags() {
        return Collections.unmodifiableSet(criticalFlags);
    }

    public class_1282 damageSource() {
        return damageSource;
    }

    public boolean hasCriticalFlag(CriticalFlag flag) {
        return criticalFlags.contains(flag);
    }

    @Environment(EnvType.CLIENT)
    public enum CriticalFlag {
        MELEE_CRITICAL,
        PROJECTILE_CRITICAL
    }
}
