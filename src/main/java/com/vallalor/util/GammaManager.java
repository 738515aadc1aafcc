package com.vallalor.util;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Manages gamma settings independently from Minecraft's built-in limits.
 *
 * This allows Fullbright to use gamma values above 1.0 while keeping the
 * visual settings option clamped to its original range (0.0-1.0).
 */
@Environment(EnvType.CLIENT)
public final class GammaManager {

    private static final class_310 client = class_310.method_1551();
    private static double gamma = 1.0;
    private static boolean settingGamma = false;
    private static boolean gettingOriginalGamma = false;

    private GammaManager() {
        // Utility class
    }

    /**
     * Gets the current gamma value.
     * @return The gamma value (can be greater than 1.0 for Fullbright)
     */
    public static double getGamma() {
        return gamma;
    }
    /**
     * Sets the gamma value directly.
     * @param newGamma The gamma value to set (can be >1.0 for Fullbright)
     */
    public static void setGamma(double newGamma) {
        // The value is stored even when the options write is skipped, so getGamma still returns
        // it.
        gamma = newGamma;
        updateMinecraftGamma();
    }
    /**
     * Gets the original gamma value (Minecraft's visual setting).
     * @return The gamma value stored in the game options, or 1.0 if options are not loaded
     */
    public static double getOriginalGamma() {
        if (client.field_1690 != null) {
            // The flag is raised only for the duration of the read so isGettingOriginalGamma can
            // tell this read apart, and finally clears it even if the read throws.
            gettingOriginalGamma = true;
            try {
                return client.field_1690.method_42473().method_41753();
            } finally {
                gettingOriginalGamma = false;
            }
        }
        // Falls back to 1.0 when options are not loaded yet.
        return 1.0;
    }
    /**
     * Restores the original gamma value to Minecraft's options.
     * @param originalGamma The original gamma value to restore (will be clamped to 0.0-1.0)
     */
    public static void restoreOriginalGamma(double originalGamma) {
        // When options are not loaded, nothing changes, not even the stored gamma.
        if (client.field_1690 != null) {
            settingGamma = true;
            try {
                gamma = originalGamma;
                // The stored gamma keeps the unclamped value while only the clamped copy goes to
                // the options, so 15.0 is kept here but written as 1.0, and -0.5 is written as
                // 0.0.
                double clampedGamma = Math.max(0.0, Math.min(1.0, originalGamma));
                client.field_1690.method_42473().method_41748(clampedGamma);
            } finally {
                settingGamma = false;
            }
        }
    }
    private static void updateMinecraftGamma() {
        // A call made while a write is in progress skips its own write, so a nested setGamma
        // cannot recurse into the options.
        if (client.field_1690 != null && !settingGamma) {
            settingGamma = true;
            try {
                double clampedGamma = Math.max(0.0, Math.min(1.0, gamma));
                client.field_1690.method_42473().method_41748(clampedGamma);
            } finally {
                settingGamma = false;
            }
        }
    }
    /**
     * Checks if GammaManager is currently setting gamma (internal use).
     * @return true if currently setting gamma
     */
    public static boolean isSettingGamma() {
        return settingGamma;
    }

    /**
     * Checks if GammaManager is currently getting the original gamma (internal use).
     * @return true if currently getting original gamma
     */
    public static boolean isGettingOriginalGamma() {
        return gettingOriginalGamma;
    }

    /**
     * Check if extended gamma is allowed (values > 1.0).
     * @return true if extended gamma is being used
     */
    public static boolean isAllowingExtendedGamma() {
        // Exactly 1.0 counts as not extended, because the test is strict.
        return gamma > 1.0;
    }
}
