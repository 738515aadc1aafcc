/*
 * Callback the menu layer supplies so a setting widget can request a popup for a setting at the
 * cursor position, passing the target value along.
 */
package com.vallalor.menu.settings;

import com.vallalor.module.Module;
import com.vallalor.module.setting.Setting;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@FunctionalInterface
@Environment(EnvType.CLIENT)
public interface PopupOpenContext {
    void openForSetting(
            Module module,
            Setting<?> setting,
            double mouseX,
            double mouseY,
            Object targetValue
    );
}
