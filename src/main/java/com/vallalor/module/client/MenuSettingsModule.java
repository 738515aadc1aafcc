/*
 * Holds client-wide menu preferences as settings registered through addSetting. It publishes the
 * last constructed instance in a static volatile field, so code such as HudListPanel's blur check
 * reads it through getInstanceIfAvailable. Each getter reads its setting on every call, so a
 * change takes effect on the next read. Opening animations are stored as a set of labels, and
 * AnimationTrack maps each constant to its label so that isOpeningAnimationEnabled can test
 * membership.
 */
package com.vallalor.module.client;

import com.vallalor.module.KeyBinding;
import com.vallalor.module.Module;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.setting.ColorSetting;
import com.vallalor.module.setting.ComboSetting;
import com.vallalor.module.setting.SelectableSetting;
import com.vallalor.module.setting.SliderSetting;
import com.vallalor.module.setting.SwitchSetting;
import com.vallalor.util.LocalizedUiText;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.glfw.GLFW;

/**
 * The "Menu" module. Its key binding is the menu key (Right Shift, toggle or hold); its settings
 * (scale, blur, opening animations, language, client colour) apply whether it is on or off.
 */
@Environment(EnvType.CLIENT)
public final class MenuSettingsModule extends Module {
    /**
     * Built from AnimationTrack.values() in declaration order, so it holds Fade, then Scale.
     */
    private static final List<String> TRACK_LABELS = Arrays.stream(AnimationTrack.values()).map(AnimationTrack::getLabel).toList();
    /**
     * Null until a MenuSettingsModule is constructed. Being volatile, it lets readers on other
     * threads see the assigned instance.
     */
    private static volatile MenuSettingsModule instance;

    private final ComboSetting language = addSetting(new ComboSetting(
            "Language",
            List.of(LocalizedUiText.defaultLanguage(), LocalizedUiText.russianLanguage()),
            LocalizedUiText.defaultLanguage()
    ));
    private final ColorSetting clientColor = addSetting(new ColorSetting("Client Color", ColorSetting.ColorValue.fromArgb(0xFFEDE7D6)));
    private final SliderSetting menuScale = addSetting(new SliderSetting("Menu Scale", 0.5, 1.5, 1.0, 0.05));
    private final SwitchSetting menuBlur = addSetting(new SwitchSetting("Menu Blur", true));
    private final SwitchSetting hudBlur = addSetting(new SwitchSetting("HUD Blur", true));
    /**
     * Every track starts selected, because the default set is built from the full label list.
     */
    private final SelectableSetting openingAnimations = addSetting(new SelectableSetting(
            "Opening Animations", TRACK_LABELS, new LinkedHashSet<>(TRACK_LABELS)));

    public MenuSettingsModule() {
        super(
                "Menu",
                "baltikavisuals:icons/module/menu",
                "Controls the client menu: opening animations, blur, scale, language and colour.",
                ModuleCategory.CLIENT,
                new KeyBinding(GLFW.GLFW_KEY_RIGHT_SHIFT)
        );
        // Assigned last, after every setting field is initialised, so a reader never gets an
        // instance with null settings.
        instance = this;
    }

    public static MenuSettingsModule getInstanceIfAvailable() {
        return instance;
    }

    public boolean isOpeningAnimationEnabled(AnimationTrack track) {
        // Matches by label text, so changing a label changes which stored selection is read.
        return openingAnimations.isSelected(track.getLabel());
    }

    public boolean isMenuBlurEnabled() {
        return menuBlur.getValue();
    }

    public boolean isHudBlurEnabled() {
        return hudBlur.getValue();
    }

    public double getMenuScaleValue() {
        return menuScale.getValue();
    }

    public int getClientPrimaryColor() {
        // An ARGB int, 0xFFEDE7D6 by default.
        return clientColor.getValue().argb();
    }

    public String getLanguageValue() {
        return language.getValue();
    }

    /**
     * Opening animation tracks MenuManager applies; the label is the option in the settings list.
     */
    @Environment(EnvType.CLIENT)
    public enum AnimationTrack {
        FADE("Fade"),
        SCALE("Scale");

        private final String label;

        AnimationTrack(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}
