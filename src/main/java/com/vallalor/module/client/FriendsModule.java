/*
 * Keeps the friend settings (a colour and two switches) in one module instance that other code
 * reads through static methods. The constructor registers itself as that instance and throws if it
 * runs a second time, then adds the settings and enables itself. Most static checks return false
 * when no instance exists or the module is disabled, and only then ask FriendsManager.
 * resolveFriendColor instead throws when there is no instance.
 */
package com.vallalor.module.client;

import com.vallalor.friends.FriendsManager;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.Module;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.setting.ColorSetting;
import com.vallalor.module.setting.SwitchSetting;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class FriendsModule extends Module {
    /**
     * volatile, so an instance set on one thread is seen by static callers on other threads.
     */
    private static volatile FriendsModule instance;

    private final ColorSetting friendColor;
    private final SwitchSetting ignoreFriendsForCombat;
    private final SwitchSetting ignoreFriendsForVisuals;

    public FriendsModule() {
        super(
                "Friends",
                "baltikavisuals:icons/module/target_hud",
                "Controls global friend handling for combat and visual modules.",
                ModuleCategory.CLIENT,
                new KeyBinding(GLFW.GLFW_KEY_UNKNOWN)
        );
        // A second construction throws, so the module must be built exactly once.
        ensureSingleton();
        this.friendColor = addSetting(new ColorSetting(
                "Friend Color",
                ColorSetting.ColorValue.fromArgb(0xFF78DC78)
        ));
        this.ignoreFriendsForCombat = addSetting(new SwitchSetting("Ignore Friends For Combat", true));
        this.ignoreFriendsForVisuals = addSetting(new SwitchSetting("Ignore Friends For Visuals", false));
        // Starts enabled, so friend handling is active until the user turns it off.
        setEnabled(true);
    }

    private void ensureSingleton() {
        if (instance != null) {
            throw new IllegalStateException("FriendsModule is already initialized");
        }
        instance = this;
    }

    public static FriendsModule getInstance() {
        // Reads the volatile field once into a local, so the null check and the return see the
        // same reference.
        FriendsModule ref = instance;
        if (ref == null) {
            throw new IllegalStateException("FriendsModule has not been initialized yet");
        }
        return ref;
    }

    public static FriendsModule getInstanceIfAvailable() {
        return instance;
    }

    public static boolean isFriendFeaturesEnabled() {
        FriendsModule ref = instance;
        return ref != null && ref.isEnabled();
    }

    public static boolean isFriend(class_1657 player) {
        // Short-circuits: FriendsManager is not consulted while the module is missing or disabled.
        return isFriendFeaturesEnabled() && FriendsManager.getInstance().isFriend(player);
    }

    public static boolean shouldIgnoreFriendForCombat(class_1657 player) {
        FriendsModule ref = instance;
        // Boolean.TRUE.equals treats a null switch value as off.
        return ref != null
                && ref.isEnabled()
                && Boolean.TRUE.equals(ref.ignoreFriendsForCombat.getValue())
                && FriendsManager.getInstance().isFriend(player);
    }

    public static boolean shouldIgnoreFriendForVisuals(class_1657 player) {
        FriendsModule ref = instance;
        return ref != null
                && ref.isEnabled()
                && Boolean.TRUE.equals(ref.ignoreFriendsForVisuals.getValue())
                && FriendsManager.getInstance().isFriend(player);
    }

    /**
     * Unlike the checks above, this throws IllegalStateException before the module exists. A null
     * colour falls back to the setting's default (0xFF78DC78 as built here).
     */
    public static int resolveFriendColor() {
        FriendsModule ref = getInstance();
        ColorSetting.ColorValue value = ref.friendColor.getValue();
        if (value == null) {
            value = ref.friendColor.getDefaultValue();
        }
        return Objects.requireNonNull(value, "friend color").argb();
    }
}
