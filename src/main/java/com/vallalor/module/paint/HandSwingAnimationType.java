/*
 * Lists the swing animations with the names shown to the player. fromDisplayName maps a name back
 * case-insensitively and falls back to SWIPE when nothing matches, including for null.
 */
package com.vallalor.module.paint;

import java.util.Arrays;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum HandSwingAnimationType {
    SWIPE("Swipe"),
    DOWN("Down"),
    SMOOTH("Smooth"),
    SMOOTH_2("Smooth 2"),
    POWER("Power"),
    FEAST("Feast"),
    TWIST("Twist"),
    DEFAULT("Default");

    private final String displayName;

    HandSwingAnimationType(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    public static HandSwingAnimationType fromDisplayName(String displayName) {
        return Arrays.stream(values())
            .filter(type -> type.displayName.equalsIgnoreCase(displayName))
            .findFirst()
            .orElse(SWIPE);
    }
}
