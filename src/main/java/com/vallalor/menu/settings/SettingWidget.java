package com.vallalor.menu.settings;

import com.vallalor.module.setting.Setting;
import com.vallalor.render.core.Renderer2D;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * One setting row in the menu's settings list. The panel lays each row out every frame and offers
 * it every click, so a row can commit its edit when the click lands elsewhere.
 */
@Environment(EnvType.CLIENT)
public interface SettingWidget {

    void updateState();

    void layout(float panelX, float top, float panelWidth);

    float getHeight();

    void render(Renderer2D renderer, float alphaMultiplier, float expansionProgress, float scrollOffset);

    /**
     * Receives clicks outside the row too; a row with an edit open should commit it on such a
     * miss.
     */
    boolean handleMouseClick(double mouseX, double mouseY, int button);

    void updateHoverState(double mouseX, double mouseY);

    boolean handleKeyInput(int key, int scancode, int action, int modifiers);

    boolean isKeyboardCaptured();

    /**
     * Commits and ends any edit (module collapsed, menu closed).
     */
    void collapse();

    Setting<?> getSetting();

    /**
     * Whether the setting can be bound to a key through the bind popup.
     */
    boolean supportsBinding();

    /**
     * codePoint is a full Unicode code point and may lie above the char range.
     */
    boolean handleCharTyped(int codePoint, int modifiers);
}
