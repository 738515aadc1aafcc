/*
 * Presses the sneak key for two or three ticks during a falling jump attack aimed at an entity,
 * but only while connected to a host matching ALLOWED_FUN_TIME_ROOTS. Enabling subscribes onTick
 * to client ticks, which delegates to tick; disabling unsubscribes and releases the key if this
 * module holds it. Each tick first updates the edge-detected attack and airborne state, then asks
 * shouldActivateCriticalSneak whether to start a sneak. Last, it counts the ticks of an active
 * sneak and releases the key when the randomized duration is reached. State carries between ticks
 * in instance fields, so the steps depend on running once per tick in this order.
 */
package com.vallalor.module.combat;

import com.vallalor.event.EventBus;
import com.vallalor.event.Events;
import com.vallalor.event.lifecycle.ClientTickEvent;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.client.FriendsModule;

import java.util.Locale;
import java.util.Random;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class ShiftTapModule extends com.vallalor.module.Module {
    /**
     * Hosts match either exactly or as subdomains, compared in lowercase by isAllowedServer.
     */
    private static final Set<String> ALLOWED_FUN_TIME_ROOTS = Set.of("funtime.su", "funtime.sh");

    // Tracking variables
    private boolean wasAttacking = false;
    private boolean wasInAir = false;
    /**
     * Cleared when a sneak starts and set again on landing or on releasing attack, so one jump
     * gives at most one sneak per press.
     */
    private boolean canCritAgain = true;
    /**
     * Counts rising edges of the attack key since the last landing; a sneak only starts while it
     * is exactly 1.
     */
    private int attackCounter = 0;
    /**
     * True only while this module holds the sneak key down; resetSneak releases the key only when
     * this is set.
     */
    private boolean wasSneaking = false; // Track if we were sneaking to reset properly
    private int sneakTicks = 0; // Track how many ticks we've been sneaking
    /**
     * Set to 2 or 3 by activateCriticalSneak and compared against sneakTicks.
     */
    private int currentSneakDuration = 0; // Current sneak duration (randomized 2 or 3)
    private final Random random = new Random();
    private EventBus.EventSubscription tickSubscription;

    public ShiftTapModule() {
        super(
                "Shift Tap",
                "baltikavisuals:icons/module/shift_tap",
                "Automatically sneaks briefly during jumps to guarantee critical hits.",
                ModuleCategory.COMBAT,
                new KeyBinding(GLFW.GLFW_KEY_UNKNOWN) // No default keybind
        );
    }

    @Override
    protected void onEnable() {
        tickSubscription = Events.CLIENT_TICK.subscribe(this::onTick);
    }

    @Override
    protected void onDisable() {
        if (tickSubscription != null) {
            tickSubscription.unsubscribe();
            tickSubscription = null;
        }
        // Releases the sneak key if a sneak is part way through, so disabling does not leave it
        // pressed.
        resetSneak();
    }

    private void onTick(ClientTickEvent event) {
        tick();
    }

    public void tick() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null || mc.field_1690 == null) {
            return;
        }

        // Off the allowed hosts, all tracking state is cleared every tick, so nothing stale
        // carries over when joining one.
        if (!isAllowedServer(mc)) {
            resetCombatState();
            return;
        }
        
        class_746 player = mc.field_1724;
        var attackKey = mc.field_1690.field_1886;
        
        // Check if player is attacking and in the air
        boolean isAttackingNow = attackKey.method_1434();
        boolean isInAirNow = !player.method_24828();
        
        // Track attack presses for first attack detection
        if (isAttackingNow && !wasAttacking) {
            attackCounter++;
        }
        
        // Reset for next jump when landing
        if (!isInAirNow && wasInAir) {
            attackCounter = 0;
            canCritAgain = true;
        }
        
        // Reset when released
        if (!isAttackingNow && wasAttacking) {
            canCritAgain = true;
        }
        
        // Previous-tick values are stored only after the edge checks above, which need the old
        // values.
        wasAttacking = isAttackingNow;
        wasInAir = isInAirNow;

        // Handle critical hit sneak
        boolean shouldSneak = shouldActivateCriticalSneak();
        // Never starts a new sneak while one is still running.
        if (shouldSneak && !wasSneaking) {
            // Start critical sneak with random duration (2-3 ticks)
            activateCriticalSneak();
        }

        // Count ticks if we're sneaking and reset when duration is reached
        if (wasSneaking) {
            // A sneak started this tick is counted in the same tick. With a duration of 2,
            // sneakTicks reaches 1 now and 2 on the next tick, when the key is released.
            sneakTicks++;
            if (sneakTicks >= currentSneakDuration) {
                // After random duration ticks, stop sneaking
                mc.field_1690.field_1832.method_23481(false);
                wasSneaking = false;
                sneakTicks = 0;
            }
        }
    }

    /**
     * Returns true only when all of these hold together: the player is airborne, the crosshair is
     * on an entity that is not a player FriendsModule says to ignore, and attack is held. The
     * vertical velocity must also be below -0.2, so -0.1 fails. The attack must be the first since
     * landing, the crit must be unused this jump, and method_5869, method_6101 and method_5765
     * must all be false.
     */
    private boolean shouldActivateCriticalSneak() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return false;

        class_746 player = mc.field_1724;
        boolean isInAir = !player.method_24828();
        boolean isTargetingEntity = mc.field_1765 instanceof class_3966;
        if (!isTargetingEntity) return false; // Only when looking at entity
        
        class_3966 entityHitResult = (class_3966) mc.field_1765;
        if (entityHitResult.method_17782() instanceof class_1657 targetPlayer) {
            if (FriendsModule.shouldIgnoreFriendForCombat(targetPlayer)) {
                return false;
            }
        }
        boolean isAttacking = mc.field_1690.field_1886.method_1434();
        boolean isFalling = player.method_18798().field_1351 < -0.2; // Only when significantly falling (for crit)
        boolean isFirstAttackInJump = attackCounter == 1; // Only first attack in this jump
        boolean canCrit = canCritAgain; // Haven't critted this jump yet
        
        // Check Minecraft's native critical hit conditions
        boolean minecraftCritConditions = isInAir && 
                                        !player.method_5869() && 
                                        !player.method_6101() && 
                                        !player.method_5765();
        
        return isInAir && isTargetingEntity && isAttacking && isFalling && 
               isFirstAttackInJump && canCrit && minecraftCritConditions;
    }

    private void activateCriticalSneak() {
        class_310 mc = class_310.method_1551();
        wasSneaking = true;
        sneakTicks = 0;
        // nextBoolean splits evenly between 2 and 3 ticks.
        currentSneakDuration = random.nextBoolean() ? 2 : 3; // Random between 2 and 3
        mc.field_1690.field_1832.method_23481(true); // Actually press sneak key
        // Cleared here so the same jump cannot trigger again until landing or until attack is
        // released.
        canCritAgain = false; // Mark as used for this jump
    }

    private void resetSneak() {
        class_310 mc = class_310.method_1551();
        // The null checks let this run from onDisable even when client options are absent; the key
        // is released only if this module pressed it.
        if (wasSneaking && mc != null && mc.field_1690 != null) {
            mc.field_1690.field_1832.method_23481(false);
        }
        wasSneaking = false;
        sneakTicks = 0;
        currentSneakDuration = 0;
    }

    private void resetCombatState() {
        wasAttacking = false;
        wasInAir = false;
        canCritAgain = true;
        attackCounter = 0;
        resetSneak();
    }

    /**
     * Returns false when method_1542 is true, when there is no server info, or when the address or
     * parsed host is blank. Otherwise the host parsed by class_639 is matched: "eu.funtime.su"
     * ends with ".funtime.su" and passes, while "notfuntime.su" fails because the dot is required.
     */
    private boolean isAllowedServer(class_310 mc) {
        if (mc == null || mc.method_1542()) {
            return false;
        }

        class_642 serverInfo = mc.method_1558();
        if (serverInfo == null) {
            return false;
        }

        String address = serverInfo.field_3761;
        if (address == null || address.isBlank()) {
            return false;
        }

        String host = class_639.method_2950(address).method_2952();
        if (host == null || host.isBlank()) {
            return false;
        }

        String normalizedHost = host.toLowerCase(Locale.ROOT);
        for (String allowedRoot : ALLOWED_FUN_TIME_ROOTS) {
            if (normalizedHost.equals(allowedRoot) || normalizedHost.endsWith("." + allowedRoot)) {
                return true;
            }
        }
        return false;
    }
}
