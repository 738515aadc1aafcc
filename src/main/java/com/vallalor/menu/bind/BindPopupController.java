/*
 * Keeps one shared popup state, reached through getInstance: openForModule or openForSetting fills
 * in the target, its current key and its mode, then the handle methods route key, click, scroll
 * and camera input here and return whether the popup consumed it. Clicks and key presses edit
 * keyCode and mode, then call apply, which passes them to BindingManager and turns an
 * IllegalArgumentException into the error text that render draws. The hit tests in
 * handleMouseClick and the drawing in render use the same hard-coded rectangles, so a layout
 * change must touch both. Hover shading relies on updateCursor being called before render.
 */
package com.vallalor.menu.bind;

import com.vallalor.event.input.MouseUpdateEvent;
import com.vallalor.module.Module;
import com.vallalor.module.bind.BindingManager;
import com.vallalor.module.bind.BindingMode;
import com.vallalor.module.bind.SettingBinding;
import com.vallalor.module.setting.Setting;
import com.vallalor.render.core.Renderer2D;
import com.vallalor.render.text.FontObject;
import com.vallalor.render.text.FontRegistry;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/**
 * Key-bind popup for a module or a setting. It opens waiting for a key: the next key pressed
 * becomes the binding (Escape closes the popup). Toggle / Hold pick the mode, Unbind clears the
 * key; every change is applied through BindingManager at once. A click outside closes it.
 */
@Environment(EnvType.CLIENT)
public final class BindPopupController {
    /**
     * Sole instance; the constructor is private, so all callers share this state.
     */
    private static final BindPopupController INSTANCE = new BindPopupController();
    private static final float WIDTH = 280f;
    private static final float HEIGHT = 176f;
    private static final int BACKGROUND = 0xFF1B1B1B;
    private static final int SURFACE = 0xFF242424;
    private static final int HOVER = 0xFF2D2D2D;
    private static final int OUTLINE = 0xFF3A3A3A;
    private static final int TEXT = 0xFFF3F3F3;
    private static final int ACCENT = 0xFFEDE7D6;
    private static final int ACCENT_TEXT = 0xFF151515;

    /**
     * open gates every handler and render; capturing means the next key press other than Escape
     * becomes keyCode.
     */
    private boolean open;
    private boolean capturing;
    private Module module;
    private Setting<?> setting;
    /**
     * Only used for setting bindings, where it is handed to putSettingBinding.
     */
    private Object targetValue;
    /**
     * GLFW_KEY_UNKNOWN (-1) means no key; apply treats any negative code as unbound for settings.
     */
    private int keyCode = GLFW.GLFW_KEY_UNKNOWN;
    private BindingMode mode = BindingMode.TOGGLE;
    /**
     * An empty string means no error, and render draws the line only when it is non-empty.
     */
    private String error = "";
    private float x;
    private float y;
    /**
     * Last cursor position from updateCursor, used only for hover shading in button.
     */
    private double cursorX;
    private double cursorY;

    private BindPopupController() {
    }

    public static BindPopupController getInstance() {
        return INSTANCE;
    }

    public void openForModule(Module module, double anchorX, double anchorY) {
        open(module, null, null, anchorX, anchorY);
        // open does not touch keyCode or mode, so they are read from the module's binding after
        // it. The popup still starts capturing and shows "Press a key..." until a key is pressed.
        keyCode = module.getKeyBinding().getKeyCode();
        mode = module.getKeyBinding().getMode();
    }

    /**
     * A setting binding sets the setting to targetValue when its key is pressed.
     */
    public void openForSetting(Module module, Setting<?> setting, double anchorX, double anchorY, Object targetValue) {
        open(module, setting, targetValue, anchorX, anchorY);
        SettingBinding existing = BindingManager.getInstance().getSettingBinding(module.getName(), setting.getName());
        // With no existing binding the popup starts unbound in Toggle mode.
        keyCode = existing == null ? GLFW.GLFW_KEY_UNKNOWN : existing.getKeyCode();
        mode = existing == null ? BindingMode.TOGGLE : existing.getMode();
    }

    /**
     * module, setting and keyCode stay as they are; the next open call overwrites them.
     */
    public void closeImmediately() {
        open = false;
        capturing = false;
    }

    public boolean handleKeyEvent(int key, int scancode, int action, int modifiers) {
        if (!open) {
            return false;
        }
        // Only presses count; repeats and releases are still swallowed by the true below. Escape
        // is checked first, so it closes the popup even while capturing and can never become a
        // binding.
        if (action == GLFW.GLFW_PRESS) {
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                closeImmediately();
            } else if (capturing) {
                capturing = false;
                keyCode = key;
                // The key is applied at once, with no confirm step.
                apply();
            }
        }
        // While open the popup keeps every key, so nothing typed reaches the game or the panel.
        return true;
    }

    public boolean handleMouseClick(double mouseX, double mouseY, int button) {
        if (!open) {
            return false;
        }
        // The closing click is consumed, so it does not also reach whatever lies under the popup.
        if (!contains(x, y, WIDTH, HEIGHT, mouseX, mouseY)) {
            closeImmediately();
            return true;
        }
        // Right and middle clicks inside the popup do nothing but are still consumed.
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return true;
        }
        // These rectangles mirror render: the key box spans x+16 to x+264, Toggle x+16 to x+136,
        // Hold x+144 to x+264 (each 120 wide, 8 apart), and Unbind sits below them.
        if (contains(x + 16f, y + 44f, WIDTH - 32f, 36f, mouseX, mouseY)) {
            capturing = true;
        } else if (contains(x + 16f, y + 88f, modeButtonWidth(), 32f, mouseX, mouseY)) {
            mode = BindingMode.TOGGLE;
            apply();
        } else if (contains(x + 24f + modeButtonWidth(), y + 88f, modeButtonWidth(), 32f, mouseX, mouseY)) {
            mode = BindingMode.HOLD;
            apply();
        } else if (contains(x + 16f, y + 128f, WIDTH - 32f, 32f, mouseX, mouseY)) {
            // Clearing capturing stops a later key press from rebinding right after Unbind.
            capturing = false;
            keyCode = GLFW.GLFW_KEY_UNKNOWN;
            apply();
        }
        return true;
    }

    /**
     * While open, every scroll is swallowed, wherever the cursor is.
     */
    public boolean handleMouseScroll(double mouseX, double mouseY, double horizontal, double vertical) {
        return open;
    }

    /**
     * The camera stays still while the popup is open.
     */
    public boolean handleMouseUpdateEvent(MouseUpdateEvent event) {
        return open;
    }

    public void updateCursor(double mouseX, double mouseY) {
        cursorX = mouseX;
        cursorY = mouseY;
    }

    public void render(Renderer2D renderer, FontObject font, int viewportWidth, int viewportHeight, float blurFactor) {
        if (!open) {
            return;
        }
        renderer.shadow(x, y, WIDTH, HEIGHT, 14f, 6f, 1f, 0x44000000);
        renderer.rect(x, y, WIDTH, HEIGHT, 14f, BACKGROUND);
        renderer.rectOutline(x, y, WIDTH, HEIGHT, 14f, OUTLINE, 1f);
        String title = setting == null ? module.getName() : module.getName() + " / " + setting.getName();
        renderer.text(FontRegistry.INTER_SEMIBOLD, x + 16f, y + 30f, 16f, "Bind " + title, TEXT);

        // While capturing, the prompt replaces the key name even if a key is already bound.
        String keyLabel = capturing ? "Press a key..." : BindingManager.getInstance().formatKeyName(keyCode);
        button(renderer, font, x + 16f, y + 44f, WIDTH - 32f, 36f, keyLabel, capturing);
        button(renderer, font, x + 16f, y + 88f, modeButtonWidth(), 32f, "Toggle", mode == BindingMode.TOGGLE);
        button(renderer, font, x + 24f + modeButtonWidth(), y + 88f, modeButtonWidth(), 32f, "Hold", mode == BindingMode.HOLD);
        button(renderer, font, x + 16f, y + 128f, WIDTH - 32f, 32f, "Unbind", false);
        if (!error.isEmpty()) {
            // Drawn at y+172, under the Unbind button, which ends at y+160.
            renderer.text(font, x + 16f, y + HEIGHT - 4f, 12f, error, 0xFFFF6B6B);
        }
    }

    private void open(Module module, Setting<?> setting, Object targetValue, double anchorX, double anchorY) {
        this.module = module;
        this.setting = setting;
        this.targetValue = targetValue;
        this.open = true;
        this.capturing = true;
        this.error = "";
        float maxX = 1280f;
        float maxY = 720f;
        class_310 client = class_310.method_1551();
        if (client != null && client.method_22683() != null) {
            maxX = client.method_22683().method_4489();
            maxY = client.method_22683().method_4506();
        }
        // Places the popup 8 px below and right of the anchor, kept 8 px inside the bounds. For
        // example, anchorX 1250 with maxX 1280 gives min(1258, 992) = 992.
        this.x = (float) Math.max(8.0, Math.min(anchorX + 8.0, maxX - WIDTH - 8.0));
        this.y = (float) Math.max(8.0, Math.min(anchorY + 8.0, maxY - HEIGHT - 8.0));
    }

    private void apply() {
        BindingManager bindings = BindingManager.getInstance();
        try {
            // Module bindings are updated even with keyCode -1, so Unbind passes -1 through.
            // Setting bindings are removed instead.
            if (setting == null) {
                bindings.updateModuleBinding(module, keyCode, mode);
            } else if (keyCode < 0) {
                bindings.removeSettingBinding(module.getName(), setting.getName());
            } else {
                bindings.putSettingBinding(module, setting, mode, keyCode, targetValue);
            }
            // Cleared only when the call succeeds; on failure the edited keyCode and mode stay in
            // the fields.
            error = "";
        } catch (IllegalArgumentException exception) {
            // String.valueOf keeps error non-null: a null message shows as the text "null".
            error = String.valueOf(exception.getMessage());
        }
    }

    private void button(Renderer2D renderer, FontObject font, float bx, float by, float width, float height, String label, boolean active) {
        boolean hovered = contains(bx, by, width, height, cursorX, cursorY);
        // Active wins over hover, and hover over the plain surface.
        renderer.rect(bx, by, width, height, 8f, active ? ACCENT : hovered ? HOVER : SURFACE);
        float textWidth = renderer.measureText(font, label, 14f).width;
        // Centres the label, e.g. width 120 with a text width of 40 starts it 40 px in. The +5
        // lowers the baseline below the middle.
        renderer.text(font, bx + (width - textWidth) * 0.5f, by + height * 0.5f + 5f, 14f, label, active ? ACCENT_TEXT : TEXT);
    }

    private static float modeButtonWidth() {
        // (280 - 40) / 2 = 120: a 16 px margin on each side and an 8 px gap between Toggle and
        // Hold.
        return (WIDTH - 40f) * 0.5f;
    }

    private static boolean contains(float bx, float by, float width, float height, double px, double py) {
        return px >= bx && px <= bx + width && py >= by && py <= by + height;
    }
}
