/*
 * Draws and edits one setting row whose value is either free text or a key name captured from the
 * keyboard. layout computes the row and field rectangles that render and the click hit-tests
 * reuse, so it must run before them. A left click inside the field starts editing. In text mode,
 * typed characters, backspace and Ctrl+V change a buffer that is committed to the value accessor
 * after every change; in key-capture mode the next key press is stored as a key name. Hover and
 * editing drive a spring animation that blends the text colours, and a middle click on a
 * key-capture row asks the popup context to open a popup.
 */
package com.vallalor.menu.settings;

import com.vallalor.commands.bind.KeyNameResolver;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.Module;
import com.vallalor.module.bind.BindingManager;
import com.vallalor.module.bind.BindingMode;
import com.vallalor.module.client.MenuSettingsModule;
import com.vallalor.module.setting.InputSetting;
import com.vallalor.module.setting.Setting;
import com.vallalor.render.animation.AnimationSystem;
import com.vallalor.render.animation.Easings;
import com.vallalor.render.animation.SpringConfig;
import com.vallalor.render.animation.SpringFloatAnimator;
import com.vallalor.render.core.Renderer2D;
import com.vallalor.render.text.FontRegistry;
import com.vallalor.render.utils.Color;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import org.lwjgl.glfw.GLFW;

/**
 * Widget renderer for text input settings and key-capture settings.
 */
@Environment(EnvType.CLIENT)
public final class InputWidget implements SettingWidget {

    /**
     * Fixed row height, returned by getHeight and used as the row hit area; the label and field
     * end at top + 17 + 18 + 8 + 38 = top + 81, leaving 19 units below the field.
     */
    private static final float WIDGET_HEIGHT = 100f;
    private static final float LABEL_TEXT_SIZE = 18f;
    private static final float LABEL_LEFT_MARGIN = 18f;
    private static final float LABEL_TOP_MARGIN = 17f;
    private static final float FIELD_TOP_GAP = 8f;
    private static final float FIELD_WIDTH = 298f;
    private static final float FIELD_HEIGHT = 38f;
    private static final float FIELD_CORNER_RADIUS = 6f;
    private static final float FIELD_LEFT_MARGIN = 18f;
    private static final int FIELD_BACKGROUND_COLOR = 0xFF242424;
    private static final float VALUE_TEXT_SIZE = 16f;
    private static final float VALUE_TEXT_LEFT_PADDING = 16f;
    private static final float VALUE_TEXT_BASELINE_OFFSET = 6f;
    private static final int VALUE_TEXT_DEFAULT_COLOR = 0xFF888888;
    private static final int VALUE_TEXT_ACTIVE_COLOR = 0xFFFFFFFF;
    private static final int CAPTURE_TEXT_COLOR = 0xFFEDE7D6;
    private static final SpringConfig HOVER_SPRING = SpringConfig.of(1.4f, 0.7f);

    private final Module module;
    private final InputSetting setting;
    private final PopupOpenContext popupContext;
    private final SettingValueAccessor<String> valueAccessor;
    private final SpringFloatAnimator hoverAnimator;

    /**
     * EMPTY bounds only contain the point (0, 0), so clicks and hovers before the first layout
     * call almost never hit.
     */
    private Rect rowBounds = Rect.EMPTY;
    private Rect fieldBounds = Rect.EMPTY;
    private float labelX = 0f;
    private float labelBaseline = 0f;

    private boolean hovered = false;
    private boolean editing = false;
    /**
     * Holds the text being edited and is used only in text mode; key capture writes straight to
     * the accessor.
     */
    private String textBuffer = "";

    public InputWidget(
            Module module,
            PopupOpenContext popupContext,
            InputSetting setting,
            SettingValueAccessor<String> valueAccessor
    ) {
        this.module = Objects.requireNonNull(module, "module");
        this.popupContext = Objects.requireNonNull(popupContext, "popupContext");
        this.setting = Objects.requireNonNull(setting, "setting");
        this.valueAccessor = Objects.requireNonNull(valueAccessor, "valueAccessor");

        this.hoverAnimator = new SpringFloatAnimator(
                AnimationSystem.getInstance(),
                HOVER_SPRING,
                0f,
                0f,
                1f,
                0.0005f,
                0.0005f
        );
        // The eased output from Easings.SMOOTH_STEP, not the raw spring value, is what render
        // reads back through getValue.
        this.hoverAnimator.setOutputTransform(Easings.SMOOTH_STEP);
    }

    @Override
    public void updateState() {
        // Editing takes priority over hover, so the target stays at 1 while editing even after the
        // pointer leaves the row; a hovered, idle row targets 0.5.
        hoverAnimator.setTarget(editing ? 1f : (hovered ? 0.5f : 0f));
    }

    @Override
    public void layout(float panelX, float top, float panelWidth) {
        this.rowBounds = new Rect(panelX, top, panelWidth, WIDGET_HEIGHT);
        this.labelX = panelX + LABEL_LEFT_MARGIN;
        // For example top = 100 gives a label baseline of 135 and a field spanning y 143 to 181.
        this.labelBaseline = top + LABEL_TOP_MARGIN + LABEL_TEXT_SIZE;
        float fieldX = panelX + FIELD_LEFT_MARGIN;
        float fieldY = labelBaseline + FIELD_TOP_GAP;
        this.fieldBounds = new Rect(fieldX, fieldY, FIELD_WIDTH, FIELD_HEIGHT);
    }

    @Override
    public float getHeight() {
        return WIDGET_HEIGHT;
    }

    @Override
    public void render(Renderer2D renderer, float alphaMultiplier, float expansionProgress, float scrollOffset) {
        // A collapsing panel fades its rows, and a fully transparent row skips all drawing.
        float effectiveAlpha = alphaMultiplier * clamp01(expansionProgress);
        if (effectiveAlpha <= 0f) {
            return;
        }

        float hover = clamp01(hoverAnimator.getValue());
        // The label blends from grey to white as hover rises, so a hovered, idle row at 0.5 sits
        // halfway between them.
        int labelColor = Color.lerp(
                applyAlpha(VALUE_TEXT_DEFAULT_COLOR, effectiveAlpha),
                applyAlpha(VALUE_TEXT_ACTIVE_COLOR, effectiveAlpha),
                hover
        );
        renderer.text(
                FontRegistry.INTER_SEMIBOLD,
                labelX,
                labelBaseline - 4f,
                LABEL_TEXT_SIZE,
                setting.getName(),
                labelColor,
                "l"
        );

        // Draw the value field below the label.
        renderer.rect(fieldBounds.x, fieldBounds.y, fieldBounds.width, fieldBounds.height, FIELD_CORNER_RADIUS, applyAlpha(FIELD_BACKGROUND_COLOR, effectiveAlpha));
        // The outline switches to the capture colour whenever the row is editing, in both text and
        // key-capture mode.
        renderer.rectOutline(
                fieldBounds.x,
                fieldBounds.y,
                fieldBounds.width,
                fieldBounds.height,
                FIELD_CORNER_RADIUS,
                applyAlpha(editing ? CAPTURE_TEXT_COLOR : 0xFF4F4F4E, effectiveAlpha),
                1f
        );

        String value = displayValue();
        // A row waiting for a key press uses the fixed capture colour; every other state uses the
        // same hover blend as the label.
        int valueColor = (editing && setting.isKeyCapture())
                ? applyAlpha(CAPTURE_TEXT_COLOR, effectiveAlpha)
                : Color.lerp(
                applyAlpha(VALUE_TEXT_DEFAULT_COLOR, effectiveAlpha),
                applyAlpha(VALUE_TEXT_ACTIVE_COLOR, effectiveAlpha),
                hover
        );
        // The field is 38 high, so the baseline falls at fieldBounds.y + 19 + 6 = y + 25.
        renderer.text(
                FontRegistry.INTER_SEMIBOLD,
                fieldBounds.x + VALUE_TEXT_LEFT_PADDING,
                fieldBounds.centerY() + VALUE_TEXT_BASELINE_OFFSET,
                VALUE_TEXT_SIZE,
                value,
                valueColor,
                "l"
        );
    }

    @Override
    public boolean handleMouseClick(double mouseX, double mouseY, int button) {
        // A click outside the row commits any pending text and ends editing, but returns false so
        // the click stays unhandled for the caller.
        if (!rowBounds.contains(mouseX, mouseY)) {
            commitTextInput();
            this.editing = false;
            return false;
        }

        // Middle mouse opens keybind popup for key-capture settings.
        if (button == GLFW.GLFW_MOUSE_BUTTON_MIDDLE) {
            // Middle clicks on text rows are not handled and leave the editing state as it is.
            if (!setting.isKeyCapture()) {
                return false;
            }

            // Ask the menu layer for a popup anchored to cursor position.
            popupContext.openForSetting(module, setting, mouseX, mouseY, valueAccessor.get());
            return true;
        }

        // Other buttons inside the row are ignored and also keep the current editing state.
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return false;
        }

        // A left click inside the row but outside the field ends editing, just like a click
        // outside the row.
        if (!fieldBounds.contains(mouseX, mouseY)) {
            commitTextInput();
            this.editing = false;
            return false;
        }

        // Clicking the field again while editing reloads the buffer from the stored value,
        // discarding any text the setter rejected.
        beginEditing();
        return true;
    }

    @Override
    public void updateHoverState(double mouseX, double mouseY) {
        this.hovered = rowBounds.contains(mouseX, mouseY);
    }

    @Override
    public boolean handleKeyInput(int key, int scancode, int action, int modifiers) {
        if (!editing) {
            return false;
        }

        if (setting.isKeyCapture()) {
            // Releases and repeats are not handled, so only the first press is captured.
            if (action != GLFW.GLFW_PRESS) {
                return false;
            }
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                this.editing = false;
                // Escape cancels capture without changing the stored key.
                this.textBuffer = "";
                return true;
            }

            // Keys whose name does not resolve are not handled, and capture stays active for the
            // next key.
            String keyName = formatKeyName(key);
            if (keyName == null || keyName.isBlank()) {
                return false;
            }

            valueAccessor.set(keyName);
            this.editing = false;
            return true;
        }

        // This test runs before the press filter, so in hold mode releasing the menu key also ends
        // editing. It returns false so the key stays unhandled for the caller, after the text has
        // been committed.
        if (isMenuCloseKey(key, action) || key == GLFW.GLFW_KEY_ESCAPE) {
            commitTextInput();
            this.editing = false;
            return false;
        }

        // GLFW_REPEAT differs from GLFW_PRESS, so holding Backspace deletes only one code point.
        if (action != GLFW.GLFW_PRESS) {
            return false;
        }

        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            commitTextInput();
            this.editing = false;
            return true;
        }

        if (key == GLFW.GLFW_KEY_BACKSPACE) {
            removeLastCodePoint();
            return true;
        }

        boolean ctrlDown = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        if (ctrlDown && key == GLFW.GLFW_KEY_V) {
            // A null client or a null field_1774 skips the append, but Ctrl+V is still reported as
            // handled.
            class_310 client = class_310.method_1551();
            if (client != null && client.field_1774 != null) {
                appendText(client.field_1774.method_1460());
            }
            return true;
        }

        // Printable input does not arrive here; handleCharTyped handles it.
        return false;
    }

    @Override
    public boolean isKeyboardCaptured() {
        return editing;
    }

    @Override
    public void collapse() {
        // Commit must come before editing is cleared, because commitTextInput does nothing once
        // editing is false.
        commitTextInput();
        this.editing = false;
        this.textBuffer = "";
    }

    @Override
    public Setting<?> getSetting() {
        return setting;
    }

    @Override
    public boolean supportsBinding() {
        // Only key-capture rows offer binding.
        return setting.isKeyCapture();
    }

    @Override
    public boolean handleCharTyped(int codePoint, int modifiers) {
        if (!editing || setting.isKeyCapture()) {
            return false;
        }

        // Control characters such as newline or tab are dropped, and supplementary code points
        // become a surrogate pair through Character.toChars.
        if (!Character.isValidCodePoint(codePoint) || Character.isISOControl(codePoint)) {
            return false;
        }

        appendText(new String(Character.toChars(codePoint)));
        return true;
    }

    /**
     * Enters edit mode and loads current text content.
     */
    private void beginEditing() {
        this.editing = true;
        // Key capture leaves the buffer untouched, since a key press sets the value directly.
        if (!setting.isKeyCapture()) {
            this.textBuffer = Objects.toString(valueAccessor.get(), "");
        }
    }

    /**
     * Returns currently displayed text based on capture or edit mode.
     */
    private String displayValue() {
        if (setting.isKeyCapture()) {
            return editing ? "Press a key..." : Objects.toString(valueAccessor.get(), "");
        }

        String value = editing ? textBuffer : Objects.toString(valueAccessor.get(), "");
        // The trailing underscore acts as a caret, so a buffer holding abc shows as abc_.
        return editing ? (value + "_") : value;
    }

    /**
     * Appends pasted or typed text into the edit buffer and commits immediately.
     */
    private void appendText(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }

        // Each keystroke or paste is committed at once, so the setting follows the text as it is
        // typed.
        this.textBuffer = textBuffer + text;
        commitTextInput();
    }

    /**
     * Removes the last unicode code point from the edit buffer.
     */
    private void removeLastCodePoint() {
        if (textBuffer.isEmpty()) {
            return;
        }

        // offsetByCodePoints steps back over a whole surrogate pair; a buffer of one letter plus a
        // pair has length 3 and gives end = 1.
        int end = textBuffer.offsetByCodePoints(textBuffer.length(), -1);
        this.textBuffer = textBuffer.substring(0, end);
        commitTextInput();
    }

    /**
     * Attempts to apply the typed text to the bound setting.
     * Values the setting rejects are ignored and do not override the current value.
     */
    private void commitTextInput() {
        if (!editing || setting.isKeyCapture()) {
            return;
        }

        // Only the committed value is trimmed, so a buffer of "  abc " stores abc while the buffer
        // keeps its spaces.
        String candidate = textBuffer == null ? "" : textBuffer.trim();
        if (candidate.isEmpty()) {
            // An empty or blank buffer never reaches the setter, so clearing the field leaves the
            // previous value stored.
            this.textBuffer = "";
            return;
        }

        try {
            valueAccessor.set(candidate);
        } catch (RuntimeException ignored) {
            // Keep current value when the setting rejects the candidate.
        }
    }

    /**
     * Checks for the configured menu key: it closes the menu on press,
     * and in hold mode also on release.
     */
    private static boolean isMenuCloseKey(int key, int action) {
        MenuSettingsModule menuModule = MenuSettingsModule.getInstanceIfAvailable();
        KeyBinding binding = menuModule == null ? null : menuModule.getKeyBinding();
        // Without the module or a binding, right shift in toggle mode is used as the menu key.
        int menuKey = binding == null ? GLFW.GLFW_KEY_RIGHT_SHIFT : binding.getKeyCode();
        // An unbound menu key, reported as GLFW_KEY_UNKNOWN, never matches.
        if (menuKey == GLFW.GLFW_KEY_UNKNOWN || key != menuKey) {
            return false;
        }

        BindingMode mode = binding == null ? BindingMode.TOGGLE : binding.getMode();
        return (action == GLFW.GLFW_PRESS) || (mode == BindingMode.HOLD && action == GLFW.GLFW_RELEASE);
    }

    /**
     * Formats the key name and keeps it only if it resolves back to a key code.
     */
    private static String formatKeyName(int keyCode) {
        if (keyCode == GLFW.GLFW_KEY_UNKNOWN) {
            return null;
        }

        // The formatted name is kept only if KeyNameResolver maps it back to a code, so the stored
        // value can be resolved again later.
        String formatted = BindingManager.getInstance().formatKeyName(keyCode);
        Integer resolved = KeyNameResolver.resolve(formatted);
        return resolved != null ? formatted : null;
    }

    // Clamp helper used to keep interpolation values within a safe normalized range.
    private static float clamp01(float value) {
        if (value <= 0f) return 0f;
        if (value >= 1f) return 1f;
        return value;
    }

    private static int applyAlpha(int argb, float alpha) {
        // The colour's own alpha is scaled rather than replaced; 0xFF at alpha 0.5 gives
        // round(127.5) = 128, so the result has alpha 0x80.
        int originalAlpha = (argb >>> 24) & 0xFF;
        int modulatedAlpha = Math.round(originalAlpha * alpha);
        return (modulatedAlpha << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * Immutable hit-test rectangle for widget bounds.
     */
    @Environment(EnvType.CLIENT)
    private record Rect(float x, float y, float width, float height) {

        private boolean contains(double px, double py) {
            // Edges count as inside on all four sides.
            return px >= x && px <= x + width && py >= y && py <= y + height;
        }

        private float centerY() {
            return y + (height * 0.5f);
        }

        private static final Rect EMPTY = new Rect(0f, 0f, 0f, 0f);
    }
}
