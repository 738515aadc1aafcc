/*
 * Draws and drives a two-pane macro editor: on the left a searchable, scrollable list of stored
 * macros with ON/OFF, Edit and Del buttons on each row, and on the right a form for the draft's
 * name, text and key or mouse binding. Each call to render rebuilds the layout and the filtered
 * list, and the mouse, scroll and key handlers hit-test against that snapshot, so before the first
 * render a click or scroll is not consumed. Macros move from MacroManager into the draft through
 * loadDraft and go back through saveDraft. A deletion removes the macro from the manager at once,
 * while a captured copy of its row fades out over later frames. Spring animators, kept in maps
 * keyed by macro id or by a button key string, carry hover, focus and selection mixes from one
 * frame to the next.
 */
package com.vallalor.menu;

import com.vallalor.macro.MacroDefinition;
import com.vallalor.macro.MacroManager;
import com.vallalor.macro.MacroModifier;
import com.vallalor.render.animation.AnimationSystem;
import com.vallalor.render.animation.Easings;
import com.vallalor.render.animation.SpringConfig;
import com.vallalor.render.animation.SpringFloatAnimator;
import com.vallalor.render.core.Renderer2D;
import com.vallalor.render.text.FontObject;
import com.vallalor.render.text.FontRegistry;
import com.vallalor.render.utils.Color;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

/**
 * One instance holds all of the workspace's state across frames. It is marked for the client side
 * only.
 */
@Environment(EnvType.CLIENT)
final class MacroWorkspaceComponent {
    private static final float OUTER_RADIUS = 30f;
    private static final float SECTION_RADIUS = 22f;
    private static final float INPUT_RADIUS = 14f;
    /**
     * A row plus its spacing is 68 + 10 = 78, the same as LIST_SCROLL_STEP, so one scroll notch
     * moves the list by exactly one row slot.
     */
    private static final float LIST_ROW_HEIGHT = 68f;
    private static final float LIST_ROW_SPACING = 10f;
    private static final float LIST_SCROLL_STEP = 78f;

    private static final int BACKGROUND = 0xFF151515;
    private static final int SURFACE = 0xFF1B1B1B;
    private static final int SURFACE_ALT = 0xFF202020;
    private static final int SURFACE_HOVER = 0xFF272727;
    private static final int OUTLINE = 0xFF2D2D2D;
    private static final int TEXT_PRIMARY = 0xFFF3F3F3;
    private static final int TEXT_SECONDARY = 0xFFB0B0B0;
    private static final int TEXT_MUTED = 0xFF7E7E7E;
    private static final int ACCENT = 0xFFEDE7D6;
    private static final int ACCENT_TEXT = 0xFF151515;
    private static final int RED = 0xFFFF6B6B;
    private static final int GOLD = 0xFFF5C46B;

    /**
     * Every animator is built through createAnimator with one of these two configs: the hover
     * config for hover mixes, and the select config for focus, enabled, selection and
     * deletion-fade mixes.
     */
    private static final SpringConfig UI_HOVER_SPRING = SpringConfig.of(2.2f, 0.78f);
    private static final SpringConfig UI_SELECT_SPRING = SpringConfig.of(2.0f, 0.76f);

    /**
     * The same singleton that MacroDraft reaches through MacroManager.getInstance(), so the list,
     * the form checks and saving all see one store.
     */
    private final MacroManager macroManager = MacroManager.getInstance();
    private final WorkspaceState state = new WorkspaceState();
    /**
     * Created lazily by rowVisualState the first time a row is drawn, and removed by
     * clearMacroVisualState once that macro's deletion fade finishes.
     */
    private final Map<UUID, RowVisualState> rowVisualStates = new HashMap<>();
    /**
     * Keys are "new", "save" and "cancel" for the fixed buttons, and "toggle:", "edit:" or
     * "delete:" plus the macro id for the row buttons; clearMacroVisualState relies on these exact
     * prefixes.
     */
    private final Map<String, ButtonVisualState> buttonVisualStates = new HashMap<>();
    /**
     * Holds macros already deleted from the manager whose rows are still fading out. Keying by id
     * makes a second delete of the same macro a no-op.
     */
    private final Map<UUID, PendingDeletion> pendingDeletions = new HashMap<>();
    private final ButtonVisualState searchFieldVisual = new ButtonVisualState();
    private final ButtonVisualState nameFieldVisual = new ButtonVisualState();
    private final ButtonVisualState messageFieldVisual = new ButtonVisualState();
    private final ButtonVisualState bindingFieldVisual = new ButtonVisualState();
    /**
     * Null until the first render; every input handler reads it, so it must be set before clicks
     * and scrolls can be handled.
     */
    private LayoutSnapshot layoutSnapshot;
    /**
     * The list as drawn in the last frame; findRowHit, findRowBounds and scroll clamping walk this
     * same list so hits land on the row the user actually saw.
     */
    private List<MacroDefinition> filteredMacros = List.of();
    /**
     * Sampled once per render, so the caret blink phase is the same for every field in a frame.
     */
    private long lastFrameTimeMillis = 0L;
    /**
     * Set and cleared together with state.capturingBinding. The mouse path checks this flag, while
     * the key path checks capturingBinding.
     */
    private boolean bindingCaptureArmed = false;

    /**
     * The per-frame entry point that every handler depends on. It runs refreshSelection first so a
     * macro removed elsewhere resets the form before anything is drawn, then stores the layout and
     * the filtered list for the handlers and re-clamps the scroll, because a new filter or a
     * deletion can shrink the list.
     */
    void render(Renderer2D renderer, FontObject font, BoundingFrame frame, float blurFactor, double mouseX, double mouseY) {
        Objects.requireNonNull(renderer, "renderer");
        Objects.requireNonNull(font, "font");
        Objects.requireNonNull(frame, "frame");
        refreshSelection();

        LayoutSnapshot layout = buildLayout(frame);
        this.layoutSnapshot = layout;
        lastFrameTimeMillis = System.currentTimeMillis();
        filteredMacros = resolveFilteredMacros();
        // Example: 5 macros give a content height of 5*68 + 4*10 + 4 = 384; with a 300-tall
        // viewport the scroll is clamped to 0..84, and a stale value of 200 becomes 84.
        state.listScroll = clamp(state.listScroll, 0.0f, computeMaxListScroll(layout, filteredMacros.size()));

        // The blur is skipped entirely at near-zero strength; otherwise its spread scales as 25
        // times the factor, so a factor of 0.5 prepares 12.5.
        if (blurFactor > 0.001f) {
            renderer.prepareBlurRegion(layout.outer.x, layout.outer.y, layout.outer.width, layout.outer.height, 25.0f * blurFactor);
            renderer.blurRegion(layout.outer.x, layout.outer.y, layout.outer.width, layout.outer.height, OUTER_RADIUS, blurFactor);
        }

        // The shadow, fill and outline are drawn in this order so each later call paints over the
        // earlier one.
        renderer.shadow(layout.outer.x, layout.outer.y, layout.outer.width, layout.outer.height, OUTER_RADIUS, 6.0f, 1.0f, 0x33000000);
        renderer.rect(layout.outer.x, layout.outer.y, layout.outer.width, layout.outer.height, OUTER_RADIUS, BACKGROUND);
        renderer.rectOutline(layout.outer.x, layout.outer.y, layout.outer.width, layout.outer.height, OUTER_RADIUS,
                Color.getRGB(0xFFFFFF, 0.08), 1.2f);

        renderListPane(renderer, font, layout, mouseX, mouseY);
        renderEditorPane(renderer, font, layout, mouseX, mouseY);
    }

    /**
     * Returns true when the click was used. Any click that reaches the end and lands inside the
     * outer panel still returns true, so it does not pass through to whatever lies beneath the
     * menu.
     */
    boolean handleMouseClick(double mouseX, double mouseY, int button) {
        LayoutSnapshot layout = layoutSnapshot;
        if (layout == null) {
            return false;
        }

        // Checked before any hit-test so the capturing click becomes the binding instead of also
        // pressing a button. The click that arms capture returns straight away, so it is the next
        // click that is taken, and any button from 0 to GLFW_MOUSE_BUTTON_LAST counts, not just
        // left or right.
        if (bindingCaptureArmed && button >= 0 && button <= GLFW.GLFW_MOUSE_BUTTON_LAST) {
            state.draft.assignBinding(button, true);
            bindingCaptureArmed = false;
            state.capturingBinding = false;
            return true;
        }

        // Right clicks go no further than blurring the fields and the final outer-panel check;
        // only left clicks press buttons or focus fields.
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT && button != GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            return false;
        }
        boolean leftClick = button == GLFW.GLFW_MOUSE_BUTTON_LEFT;
        // The clicked field is found before blurAllFields, so a left click on a field leaves only
        // that field focused, while a click anywhere else leaves no field focused.
        TextInputState clickedField = null;
        if (leftClick) {
            if (layout.searchField.contains(mouseX, mouseY)) {
                clickedField = state.searchField;
            } else if (layout.nameField.contains(mouseX, mouseY)) {
                clickedField = state.draft.nameField;
            } else if (layout.messageField.contains(mouseX, mouseY)) {
                clickedField = state.draft.messageField;
            }
        }
        blurAllFields();
        if (clickedField != null) {
            clickedField.setFocused(true);
            clickedField.moveCursorToEnd();
        }
        // The checks run in a fixed order: New, then the list rows, then Bind, Save and Cancel.
        // The first match returns, so overlapping rectangles resolve to the earlier check.
        if (leftClick && layout.newButton.contains(mouseX, mouseY)) {
            state.beginNewDraft();
            state.setMessage("New macro draft", false);
            return true;
        }
        if (leftClick && layout.listViewport.contains(mouseX, mouseY)) {
            MacroRowHit hit = findRowHit(layout, mouseX, mouseY);
            if (hit != null) {
                // Both this test and the hover test in renderMacroRow use hoverBounds, which is
                // inset by 2 on every side, so the clickable area matches the highlighted one.
                if (hit.toggleButton.hoverBounds().contains(mouseX, mouseY)) {
                    macroManager.setMacroEnabled(hit.macro.getId(), !hit.macro.isEnabled());
                    // When the toggled macro is the one being edited, the form is reloaded from
                    // the store, which also replaces any unsaved edits in it.
                    if (state.selectedMacroId != null && state.selectedMacroId.equals(hit.macro.getId())) {
                        loadDraft(hit.macro.getId());
                    }
                    return true;
                }
                if (hit.deleteButton.hoverBounds().contains(mouseX, mouseY)) {
                    // The row's current on-screen bounds are captured so the fade-out starts
                    // exactly where the row was drawn.
                    queueDeletion(hit.macro, hit.rowBounds);
                    if (state.selectedMacroId != null && state.selectedMacroId.equals(hit.macro.getId())) {
                        state.beginNewDraft();
                    }
                    state.setMessage("Macro deleted", false);
                    return true;
                }
                // A click on the row body counts the same as Edit. A click in the 10-pixel gap
                // between rows finds no hit and falls through to the later checks.
                if (hit.editButton.hoverBounds().contains(mouseX, mouseY) || hit.rowBounds.contains(mouseX, mouseY)) {
                    loadDraft(hit.macro.getId());
                    return true;
                }
            }
        }
        // Only arms capture. The binding itself is assigned by the next mouse click here, or by
        // the next key press in handleKeyInput.
        if (leftClick && layout.bindingButton.contains(mouseX, mouseY)) {
            state.capturingBinding = true;
            bindingCaptureArmed = true;
            return true;
        }
        if (leftClick && layout.saveButton.contains(mouseX, mouseY)) {
            saveDraft();
            return true;
        }
        if (leftClick && layout.cancelButton.contains(mouseX, mouseY)) {
            // Matches the labels drawn for this button: "Reset" reloads the selected macro from
            // the store, and "Clear" starts an empty draft.
            if (state.selectedMacroId != null) {
                loadDraft(state.selectedMacroId);
            } else {
                state.beginNewDraft();
            }
            state.setMessage("Draft cleared", false);
            return true;
        }
        return layout.outer.contains(mouseX, mouseY);
    }

    /**
     * Scrolling is handled only over the list viewport. A positive vertical value scrolls toward
     * the top, and one notch is 78 pixels: from a scroll of 100, one notch up gives 22 and two
     * notches give 0 after clamping.
     */
    boolean handleMouseScroll(double mouseX, double mouseY, double horizontal, double vertical) {
        LayoutSnapshot layout = layoutSnapshot;
        if (layout == null || !layout.listViewport.contains(mouseX, mouseY) || Math.abs(vertical) <= 0.0001) {
            return false;
        }
        float maxScroll = computeMaxListScroll(layout, filteredMacros.size());
        float updated = clamp(state.listScroll - (float) vertical * LIST_SCROLL_STEP, 0.0f, maxScroll);
        // A change of half a pixel or less is not stored, but the event is still reported as used.
        if (Math.abs(updated - state.listScroll) <= 0.5f) {
            return true;
        }
        state.listScroll = updated;
        return true;
    }

    boolean handleKeyInput(int key, int scancode, int action, int modifiers) {
        // While a binding is being captured, the next key press is taken before any other
        // handling. Escape cancels capture, and any other key becomes the binding with mouseButton
        // false and the modifier reset to NONE.
        if (state.capturingBinding && action == GLFW.GLFW_PRESS) {
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                state.capturingBinding = false;
                bindingCaptureArmed = false;
            } else {
                state.draft.assignBinding(key, false);
                state.capturingBinding = false;
                bindingCaptureArmed = false;
            }
            return true;
        }
        // Release events do nothing here, but they are reported as used while a field or capture
        // owns the keyboard, so they do not leak out as game input.
        if (action != GLFW.GLFW_PRESS && action != GLFW.GLFW_REPEAT) {
            return isKeyboardCaptured();
        }
        // Tab moves focus forward and Shift+Tab moves it back, even when no field is focused yet.
        if (key == GLFW.GLFW_KEY_TAB) {
            cycleFocus((modifiers & GLFW.GLFW_MOD_SHIFT) == 0);
            return true;
        }
        // Only one field is focused at a time, so the first focused field found receives the key,
        // and its return value decides whether the event counts as used.
        if (state.searchField.isFocused()) {
            return state.searchField.handleKeyPressed(key, modifiers);
        }
        if (state.draft.nameField.isFocused()) {
            return state.draft.nameField.handleKeyPressed(key, modifiers);
        }
        if (state.draft.messageField.isFocused()) {
            return state.draft.messageField.handleKeyPressed(key, modifiers);
        }
        // Delete removes the selected macro only when no text field is focused; in a focused
        // field, the same key deletes a character instead.
        if (key == GLFW.GLFW_KEY_DELETE && state.selectedMacroId != null) {
            MacroDefinition macro = macroManager.getMacro(state.selectedMacroId);
            if (macro != null) {
                queueDeletion(macro, findRowBounds(layoutSnapshot, macro.getId()));
                state.beginNewDraft();
                state.setMessage("Macro deleted", false);
                return true;
            }
        }
        return false;
    }

    boolean handleCharTyped(int codePoint, int modifiers) {
        if (state.searchField.isFocused()) {
            return state.searchField.handleCharTyped(codePoint);
        }
        if (state.draft.nameField.isFocused()) {
            return state.draft.nameField.handleCharTyped(codePoint);
        }
        if (state.draft.messageField.isFocused()) {
            return state.draft.messageField.handleCharTyped(codePoint);
        }
        return false;
    }

    boolean isKeyboardCaptured() {
        return state.capturingBinding || state.searchField.isFocused() || state.draft.nameField.isFocused() || state.draft.messageField.isFocused();
    }

    void onMenuClosed() {
        state.capturingBinding = false;
        state.searchField.setFocused(false);
        state.draft.nameField.setFocused(false);
        state.draft.messageField.setFocused(false);
        bindingCaptureArmed = false;
    }

    private void renderListPane(Renderer2D renderer, FontObject font, LayoutSnapshot layout, double mouseX, double mouseY) {
        renderer.rect(layout.listPane.x, layout.listPane.y, layout.listPane.width, layout.listPane.height, SECTION_RADIUS, SURFACE);
        renderer.rectOutline(layout.listPane.x, layout.listPane.y, layout.listPane.width, layout.listPane.height, SECTION_RADIUS,
                Color.getRGB(0xFFFFFF, 0.07), 1.0f);

        renderer.text(FontRegistry.INTER_SEMIBOLD, layout.listPane.x + 20.0f, layout.listPane.y + 32.0f, 22.0f, "Macros", TEXT_PRIMARY);

        renderTextField(renderer, font, state.searchField, layout.searchField, "Search", null, searchFieldVisual, layout.searchField.contains(mouseX, mouseY));
        renderActionButton(renderer, font, layout.newButton, "New Macro", true, false, buttonState("new"), layout.newButton.contains(mouseX, mouseY));

        renderer.pushRoundedClipRect(layout.listViewport.x, layout.listViewport.y, layout.listViewport.width, layout.listViewport.height,
                16.0f, 16.0f, 16.0f, 16.0f);
        try {
            // The empty-state text appears only when nothing is fading either, so it never
            // overlaps a row that is still fading out.
            if (filteredMacros.isEmpty() && pendingDeletions.isEmpty()) {
                renderer.text(FontRegistry.INTER_SEMIBOLD, layout.listViewport.x + 18.0f, layout.listViewport.y + 36.0f, 18.0f, "No macros yet", TEXT_SECONDARY);
                renderer.text(font, layout.listViewport.x + 18.0f, layout.listViewport.y + 58.0f, 14.0f,
                        "Create one on the right or clear the search.", TEXT_MUTED);
            } else {
                // The first row starts 2 pixels inside the viewport, shifted up by the scroll.
                // findRowHit and findRowBounds repeat this formula and the same step, and all
                // three must stay in step or clicks will hit the wrong row.
                float rowY = layout.listViewport.y + 2.0f - state.listScroll;
                for (MacroDefinition macro : filteredMacros) {
                    Rect rowBounds = new Rect(layout.listViewport.x + 2.0f, rowY, layout.listViewport.width - 4.0f, LIST_ROW_HEIGHT);
                    // Rows fully outside the viewport are skipped; partly visible rows are drawn
                    // in full and trimmed by the rounded clip pushed above.
                    if (rowBounds.bottom() >= layout.listViewport.y && rowBounds.y <= layout.listViewport.bottom()) {
                        renderMacroRow(renderer, font, rowBounds, macro, mouseX, mouseY);
                    }
                    rowY += LIST_ROW_HEIGHT + LIST_ROW_SPACING;
                }
            }
            // Drawn inside the same clip after the live rows, at bounds captured when the deletion
            // was queued, so fading rows do not move when the list scrolls.
            renderPendingDeletions(renderer, font, layout);
        } finally {
            renderer.popClipRect();
        }
    }

    private void renderEditorPane(Renderer2D renderer, FontObject font, LayoutSnapshot layout, double mouseX, double mouseY) {
        renderer.rect(layout.editorPane.x, layout.editorPane.y, layout.editorPane.width, layout.editorPane.height, SECTION_RADIUS, SURFACE);
        renderer.rectOutline(layout.editorPane.x, layout.editorPane.y, layout.editorPane.width, layout.editorPane.height, SECTION_RADIUS,
                Color.getRGB(0xFFFFFF, 0.07), 1.0f);

        // A non-null editingId means the form holds a stored macro. It switches the title and the
        // labels of both action buttons.
        boolean editing = state.draft.editingId != null;
        renderer.text(FontRegistry.INTER_SEMIBOLD, layout.editorPane.x + 24.0f, layout.editorPane.y + 32.0f, 22.0f,
                editing ? "Edit Macro" : "Create Macro", TEXT_PRIMARY);

        renderTextField(renderer, font, state.draft.nameField, layout.nameField, "Name", state.draft.nameValidationError(), nameFieldVisual,
                layout.nameField.contains(mouseX, mouseY));
        renderTextField(renderer, font, state.draft.messageField, layout.messageField, "Text / Command", state.draft.messageValidationError(), messageFieldVisual,
                layout.messageField.contains(mouseX, mouseY));
        renderBindingField(renderer, font, layout.bindingButton, state.capturingBinding, state.draft.bindingLabel(), state.draft.bindingValidationError(),
                bindingFieldVisual, layout.bindingButton.contains(mouseX, mouseY));

        // The status line is blank more than 4.5 seconds after the last setMessage; errors are
        // drawn in RED and every other message in GOLD.
        String statusMessage = state.resolveStatusMessage();
        if (!statusMessage.isBlank()) {
            renderer.text(font, layout.editorPane.x + 24.0f, layout.statusMessageY, 14.0f, statusMessage,
                    state.lastMessageError ? RED : GOLD);
        }

        // Save is shown as enabled only when the draft passes validation, but clicks reach
        // saveDraft either way, and saveDraft repeats the check.
        renderActionButton(renderer, font, layout.saveButton, editing ? "Save" : "Create", state.draft.validationError() == null, true,
                buttonState("save"), layout.saveButton.contains(mouseX, mouseY));
        renderActionButton(renderer, font, layout.cancelButton, editing ? "Reset" : "Clear", true, false, buttonState("cancel"),
                layout.cancelButton.contains(mouseX, mouseY));
    }

    private void renderMacroRow(Renderer2D renderer, FontObject font, Rect rowBounds, MacroDefinition macro, double mouseX, double mouseY) {
        // This compares against selectedMacroId, not the draft's editingId; the two are set
        // together in loadDraft and cleared together in beginNewDraft.
        boolean selected = macro.getId().equals(state.selectedMacroId);
        boolean rowHovered = rowBounds.contains(mouseX, mouseY);
        RowVisualState visualState = rowVisualState(macro.getId());
        // Targets are set every frame, and the animators move toward them; the values read next
        // are the eased mixes in the 0..1 range.
        visualState.hovered.setTarget(rowHovered ? 1.0f : 0.0f);
        visualState.selected.setTarget(selected ? 1.0f : 0.0f);
        float hover = visualState.hovered.getValue();
        float selection = visualState.selected.getValue();

        // The fill first blends toward the hover shade by the hover mix, then that result blends
        // toward the selected shade by the selection mix. A selected row therefore ends on
        // 0xFF252525 whether it is hovered or not.
        int fill = Color.lerp(Color.lerp(0xFF1D1D1D, 0xFF232323, hover), 0xFF252525, selection);
        renderer.rect(rowBounds.x, rowBounds.y, rowBounds.width, rowBounds.height, 16.0f, fill);
        renderer.rectOutline(rowBounds.x, rowBounds.y, rowBounds.width, rowBounds.height, 16.0f,
                Color.getRGB(0xFFFFFF, 0.05 + 0.04 * hover + 0.03 * selection), 1.0f);

        renderer.text(FontRegistry.INTER_SEMIBOLD, rowBounds.x + 16.0f, rowBounds.y + 32.0f, 18.0f, macro.getName(),
                Color.lerp(TEXT_SECONDARY, TEXT_PRIMARY, Math.min(1.0f, 0.45f + 0.55f * selection + 0.25f * hover)));
        // A preview longer than 38 characters is cut to 35 characters plus "...", which makes 38
        // in all; a 40-character text shows its first 35 characters and the dots.
        String preview = macro.getMessageText();
        if (preview.length() > 38) {
            preview = preview.substring(0, 35) + "...";
        }
        renderer.text(font, rowBounds.x + 16.0f, rowBounds.y + 49.0f, 13.5f, preview,
                Color.lerp(TEXT_MUTED, TEXT_SECONDARY, Math.min(1.0f, 0.35f + 0.45f * selection + 0.25f * hover)));

        // The buttons are placed from the row's right edge with 8-pixel gaps: toggle spans
        // right-170 to right-120, edit spans right-112 to right-62, and delete spans right-54 to
        // right-10. findRowHit builds identical rectangles.
        Rect toggleButton = new Rect(rowBounds.right() - 170.0f, rowBounds.y + 16.0f, 50.0f, 36.0f);
        Rect editButton = new Rect(rowBounds.right() - 112.0f, rowBounds.y + 16.0f, 50.0f, 36.0f);
        Rect deleteButton = new Rect(rowBounds.right() - 54.0f, rowBounds.y + 16.0f, 44.0f, 36.0f);

        renderMiniButton(renderer, font, toggleButton, macro.isEnabled() ? "ON" : "OFF", macro.isEnabled(), toggleButton.hoverBounds().contains(mouseX, mouseY),
                buttonState("toggle:" + macro.getId()));
        renderMiniButton(renderer, font, editButton, "Edit", false, editButton.hoverBounds().contains(mouseX, mouseY), buttonState("edit:" + macro.getId()));
        renderMiniButton(renderer, font, deleteButton, "Del", false, deleteButton.hoverBounds().contains(mouseX, mouseY), RED, buttonState("delete:" + macro.getId()));
    }

    private void renderTextField(Renderer2D renderer, FontObject font, TextInputState field, Rect bounds, String label, String error,
                                 ButtonVisualState visualState, boolean hovered) {
        // Labels and errors sit 4 pixels above bounds.y, while the box is drawn from bounds.y + 8.
        // The hit rectangle used for clicks therefore starts 8 pixels above the visible box.
        visualState.hovered.setTarget(hovered ? 1.0f : 0.0f);
        visualState.active.setTarget(field.isFocused() ? 1.0f : 0.0f);
        float hover = visualState.hovered.getValue();
        float active = visualState.active.getValue();

        renderer.text(FontRegistry.INTER_SEMIBOLD, bounds.x, bounds.y - 4.0f, 15.0f, label,
                Color.lerp(TEXT_MUTED, TEXT_SECONDARY, Math.min(1.0f, 0.35f + 0.45f * hover + 0.45f * active)));
        renderFieldError(renderer, font, bounds, error);

        // Hover adds at most 0.55 toward the accent and focus adds a full 1, capped at 1, so a
        // focused field's outline is fully accent whether it is hovered or not.
        int outline = Color.lerp(OUTLINE, ACCENT, Math.min(1.0f, 0.55f * hover + active));
        int fill = Color.lerp(SURFACE_ALT, SURFACE_HOVER, hover * 0.45f + active * 0.12f);
        renderer.rect(bounds.x, bounds.y + 8.0f, bounds.width, bounds.height, INPUT_RADIUS, fill);
        renderer.rectOutline(bounds.x, bounds.y + 8.0f, bounds.width, bounds.height, INPUT_RADIUS,
                Color.getRGB(outline, 0.16 + 0.12 * hover + 0.08 * active), 1.0f);

        // The clip is inset 14 pixels on each side, so text scrolled sideways by visibleSlice
        // cannot spill past the rounded box.
        renderer.pushRoundedClipRect(bounds.x + 14.0f, bounds.y + 16.0f, bounds.width - 28.0f, bounds.height - 16.0f, 8.0f, 8.0f, 8.0f, 8.0f);
        try {
            // The slice keeps the cursor in view when the text is wider than the box; an unfocused
            // field is anchored at the end of its text.
            TextSlice slice = field.visibleSlice(renderer, FontRegistry.INTER_MEDIUM, 15.0f, bounds.width - 30.0f);
            // The placeholder appears only when the field is both empty and unfocused; a focused
            // empty field shows just the caret.
            String display = slice.text.isEmpty() && !field.isFocused() ? field.placeholder : slice.text;
            int textColor = slice.text.isEmpty() && !field.isFocused() ? TEXT_MUTED : TEXT_PRIMARY;
            renderer.text(font, bounds.x + 16.0f, bounds.y + 36.5f, 15.0f, display, textColor);
            // The caret's x position is the measured width of the slice's text before the cursor,
            // so it follows the sideways scroll.
            if (field.isFocused() && shouldShowCaret()) {
                float caretX = bounds.x + 16.0f + renderer.measureText(font, slice.beforeCursor, 15.0f).width;
                renderer.rect(caretX, bounds.y + 20.0f, 1.2f, bounds.height - 20.0f, ACCENT);
            }
        } finally {
            renderer.popClipRect();
        }
    }

    private void renderBindingField(Renderer2D renderer, FontObject font, Rect bounds, boolean capturing, String bindingLabel, String error,
                                    ButtonVisualState visualState, boolean hovered) {
        // The binding button's styling matches renderTextField, with capture standing in for
        // focus. It has no clip, because its text is a label or a fixed prompt rather than user
        // input.
        visualState.hovered.setTarget(hovered ? 1.0f : 0.0f);
        visualState.active.setTarget(capturing ? 1.0f : 0.0f);
        float hover = visualState.hovered.getValue();
        float active = visualState.active.getValue();

        renderer.text(FontRegistry.INTER_SEMIBOLD, bounds.x, bounds.y - 4.0f, 15.0f, "Bind",
                Color.lerp(TEXT_MUTED, TEXT_SECONDARY, Math.min(1.0f, 0.35f + 0.45f * hover + 0.45f * active)));
        renderFieldError(renderer, font, bounds, error);

        int outline = Color.lerp(OUTLINE, ACCENT, Math.min(1.0f, 0.55f * hover + active));
        int fill = Color.lerp(SURFACE_ALT, SURFACE_HOVER, hover * 0.45f + active * 0.12f);
        renderer.rect(bounds.x, bounds.y + 8.0f, bounds.width, bounds.height, INPUT_RADIUS, fill);
        renderer.rectOutline(bounds.x, bounds.y + 8.0f, bounds.width, bounds.height, INPUT_RADIUS,
                Color.getRGB(outline, 0.16 + 0.12 * hover + 0.08 * active), 1.0f);
        renderer.text(font, bounds.x + 16.0f, bounds.y + 36.0f, 15.0f,
                capturing ? "Press any key or mouse button..." : bindingLabel,
                Color.lerp(TEXT_PRIMARY, ACCENT, active));
    }

    /**
     * A field's validation error is drawn in red on its label line, flush with the field's right
     * edge, so the user sees why Save is disabled.
     */
    private void renderFieldError(Renderer2D renderer, FontObject font, Rect bounds, String error) {
        if (error != null) {
            renderer.text(font, bounds.right() - renderer.measureText(font, error, 13.0f).width, bounds.y - 4.0f, 13.0f, error, RED);
        }
    }

    /**
     * For primary buttons the colour mix follows the enabled spring, so Save fades between a dim
     * and an accent look as the draft becomes valid or invalid. Secondary buttons mix on hover
     * instead.
     */
    private void renderActionButton(Renderer2D renderer, FontObject font, Rect bounds, String label, boolean enabled, boolean primary,
                                    ButtonVisualState visualState, boolean hovered) {
        visualState.hovered.setTarget(hovered ? 1.0f : 0.0f);
        visualState.active.setTarget(enabled ? 1.0f : 0.0f);
        float hover = visualState.hovered.getValue();
        float active = visualState.active.getValue();

        int baseFill = primary ? 0xFF4A4439 : enabled ? SURFACE_ALT : 0xFF181818;
        int targetFill = primary ? ACCENT : SURFACE_HOVER;
        int fill = Color.lerp(baseFill, targetFill, primary ? active : hover);
        int baseText = primary ? 0xFF9A8E77 : enabled ? TEXT_PRIMARY : TEXT_MUTED;
        int targetText = primary ? ACCENT_TEXT : TEXT_PRIMARY;
        int textColor = Color.lerp(baseText, targetText, primary ? active : Math.min(1.0f, hover * 0.85f));
        renderer.rect(bounds.x, bounds.y, bounds.width, bounds.height, 15.0f, fill);
        renderer.rectOutline(bounds.x, bounds.y, bounds.width, bounds.height, 15.0f,
                Color.getRGB(0xFFFFFF, 0.05 + 0.06 * hover + 0.03 * active), 1.0f);
        // The label is centred by measurement: on a 106-wide button, a 40-wide label starts at
        // bounds.x + 33.
        float textWidth = renderer.measureText(FontRegistry.INTER_SEMIBOLD, label, 15.0f).width;
        renderer.text(FontRegistry.INTER_SEMIBOLD, bounds.x + bounds.width * 0.5f - textWidth * 0.5f, bounds.y + 26.0f, 15.0f, label, textColor);
    }

    /**
     * This overload uses the default accent, which makes active buttons such as the ON toggle take
     * the accent fill and dark text.
     */
    private void renderMiniButton(Renderer2D renderer, FontObject font, Rect bounds, String label, boolean active, boolean hovered,
                                  ButtonVisualState visualState) {
        renderMiniButton(renderer, font, bounds, label, active, hovered, ACCENT, visualState);
    }

    private void renderMiniButton(Renderer2D renderer, FontObject font, Rect bounds, String label, boolean active, boolean hovered,
                                  int accent, ButtonVisualState visualState) {
        visualState.hovered.setTarget(hovered ? 1.0f : 0.0f);
        visualState.active.setTarget(active ? 1.0f : 0.0f);
        float hover = visualState.hovered.getValue();
        float activeMix = visualState.active.getValue();

        int inactiveFill = Color.lerp(SURFACE_ALT, SURFACE_HOVER, hover);
        // With the RED accent, the active fill blends toward a lighter red on hover and the text
        // stays light. Any other accent blends toward a paler accent and uses dark text.
        int activeFill = accent == RED ? Color.lerp(RED, 0xFFFF8A8A, hover * 0.35f) : Color.lerp(ACCENT, 0xFFF6F2E7, hover * 0.28f);
        int fill = Color.lerp(inactiveFill, activeFill, activeMix);
        int inactiveText = Color.lerp(TEXT_SECONDARY, TEXT_PRIMARY, hover * 0.55f);
        int activeText = accent == RED ? TEXT_PRIMARY : ACCENT_TEXT;
        int textColor = Color.lerp(inactiveText, activeText, activeMix);
        renderer.rect(bounds.x, bounds.y, bounds.width, bounds.height, 12.0f, fill);
        renderer.rectOutline(bounds.x, bounds.y, bounds.width, bounds.height, 12.0f,
                Color.getRGB(0xFFFFFF, 0.06 + 0.05 * hover + 0.05 * activeMix), 1.0f);
        float textWidth = renderer.measureText(font, label, 13.0f).width;
        renderer.text(font, bounds.x + bounds.width * 0.5f - textWidth * 0.5f, bounds.y + 23.0f, 13.0f, label, textColor);
    }

    private void saveDraft() {
        // The check is repeated here because the Save button receives clicks even while it is
        // drawn as disabled; an invalid draft is then ignored without a status message.
        String error = state.draft.validationError();
        if (error != null) {
            return;
        }
        try {
            // An IllegalArgumentException raised while building or saving the macro is shown as a
            // red status message instead of propagating out of the click handler.
            MacroDefinition macro = state.draft.toMacro();
            macroManager.saveMacro(macro);
            // The message is picked before loadDraft runs, while editingId still tells creating
            // apart from editing, because loadDraft sets editingId.
            state.setMessage(state.draft.editingId == null ? "Macro created" : "Macro saved", false);
            // Reloading from the store selects the saved macro and shows exactly what was stored,
            // including its new id after a create.
            loadDraft(macro.getId());
        } catch (IllegalArgumentException exception) {
            state.setMessage(exception.getMessage(), true);
        }
    }

    private void loadDraft(UUID macroId) {
        // An id that is no longer in the store falls back to an empty draft, so the form never
        // shows a macro that is gone.
        MacroDefinition macro = macroManager.getMacro(macroId);
        if (macro == null) {
            state.beginNewDraft();
            return;
        }
        state.selectedMacroId = macro.getId();
        state.draft.load(macro);
        // Loading any macro cancels a pending binding capture, on both the key path and the mouse
        // path.
        state.capturingBinding = false;
        bindingCaptureArmed = false;
    }

    private void refreshSelection() {
        if (state.selectedMacroId == null) {
            return;
        }
        // Each frame this scans the whole store for the selected id; if it is missing, the form
        // and the selection are reset.
        boolean exists = macroManager.getMacros().stream().anyMatch(macro -> macro.getId().equals(state.selectedMacroId));
        if (!exists) {
            state.beginNewDraft();
        }
    }

    private List<MacroDefinition> resolveFilteredMacros() {
        // Matching is a case-insensitive substring test, after trimming the query, on the name,
        // the text and the manager's description of the binding.
        String query = state.searchField.getText().trim().toLowerCase();
        List<MacroDefinition> macros = macroManager.getMacros();
        // Macros that are fading out already left the manager, so they are drawn once, by
        // renderPendingDeletions, and not twice.
        if (query.isEmpty()) {
            // An empty query returns the manager's list itself, in its own order; only filtered
            // results are re-sorted below.
            return macros;
        }
        List<MacroDefinition> filtered = new ArrayList<>();
        for (MacroDefinition macro : macros) {
            if (macro.getName().toLowerCase().contains(query)
                    || macro.getMessageText().toLowerCase().contains(query)
                    || macroManager.describeBinding(macro).toLowerCase().contains(query)) {
                filtered.add(macro);
            }
        }
        // Filtered results are ordered oldest first by creation time; two macros with equal times
        // keep the manager's order, because List.sort is stable.
        filtered.sort(Comparator.comparingLong(MacroDefinition::getCreatedAtMillis));
        return filtered;
    }

    private MacroRowHit findRowHit(LayoutSnapshot layout, double mouseX, double mouseY) {
        // The same row walk as in renderListPane, so a click maps to the row drawn under the
        // cursor.
        float rowY = layout.listViewport.y + 2.0f - state.listScroll;
        for (MacroDefinition macro : filteredMacros) {
            Rect rowBounds = new Rect(layout.listViewport.x + 2.0f, rowY, layout.listViewport.width - 4.0f, LIST_ROW_HEIGHT);
            // Only the first row containing the point is returned. Points in the gaps between
            // rows, or below the last row, give null.
            if (rowBounds.contains(mouseX, mouseY)) {
                Rect toggleButton = new Rect(rowBounds.right() - 170.0f, rowBounds.y + 16.0f, 50.0f, 36.0f);
                Rect editButton = new Rect(rowBounds.right() - 112.0f, rowBounds.y + 16.0f, 50.0f, 36.0f);
                Rect deleteButton = new Rect(rowBounds.right() - 54.0f, rowBounds.y + 16.0f, 44.0f, 36.0f);
                return new MacroRowHit(macro, rowBounds, toggleButton, editButton, deleteButton);
            }
            rowY += LIST_ROW_HEIGHT + LIST_ROW_SPACING;
        }
        return null;
    }

    private Rect findRowBounds(LayoutSnapshot layout, UUID macroId) {
        // Null is returned only for a missing layout or id; an id not found in the filtered list
        // gets the first row slot below instead.
        if (layout == null || macroId == null) {
            return null;
        }
        float rowY = layout.listViewport.y + 2.0f - state.listScroll;
        for (MacroDefinition macro : filteredMacros) {
            Rect rowBounds = new Rect(layout.listViewport.x + 2.0f, rowY, layout.listViewport.width - 4.0f, LIST_ROW_HEIGHT);
            if (macroId.equals(macro.getId())) {
                return rowBounds;
            }
            rowY += LIST_ROW_HEIGHT + LIST_ROW_SPACING;
        }
        // This fallback places the fade at the top of the viewport when the macro is not currently
        // listed, for example when the search hides it.
        return new Rect(layout.listViewport.x + 2.0f, layout.listViewport.y + 2.0f, layout.listViewport.width - 4.0f, LIST_ROW_HEIGHT);
    }

    private void blurAllFields() {
        state.searchField.setFocused(false);
        state.draft.nameField.setFocused(false);
        state.draft.messageField.setFocused(false);
    }

    private void cycleFocus(boolean forward) {
        // Focus order is search, name, then message, and it wraps around at both ends.
        List<TextInputState> fields = List.of(state.searchField, state.draft.nameField, state.draft.messageField);
        int focusedIndex = -1;
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).isFocused()) {
                focusedIndex = i;
                fields.get(i).setFocused(false);
                break;
            }
        }
        // Adding size-1 instead of subtracting 1 keeps the index non-negative: going back from
        // search (0) gives (0+2)%3 = 2, the message field. With nothing focused, the search field
        // is chosen in either direction.
        int next = focusedIndex < 0 ? 0 : (focusedIndex + (forward ? 1 : fields.size() - 1)) % fields.size();
        fields.get(next).setFocused(true);
        fields.get(next).moveCursorToEnd();
    }

    private float computeMaxListScroll(LayoutSnapshot layout, int count) {
        // The content height is the rows plus count-1 gaps plus 4 pixels for the 2-pixel inset at
        // top and bottom. With zero macros this is 4, so the maximum scroll stays 0 unless the
        // viewport is shorter than that.
        float total = count * LIST_ROW_HEIGHT + Math.max(0, count - 1) * LIST_ROW_SPACING + 4.0f;
        return Math.max(0.0f, total - layout.listViewport.height);
    }

    private void queueDeletion(MacroDefinition macro, Rect rowBounds) {
        // A macro already fading out is not queued again or deleted twice.
        PendingDeletion existing = pendingDeletions.get(macro.getId());
        if (existing != null) {
            return;
        }
        // Row bounds passed in are used as given; otherwise they are looked up in the current
        // list, which may fall back to the first row slot.
        Rect targetBounds = rowBounds == null ? findRowBounds(layoutSnapshot, macro.getId()) : rowBounds;
        // The fade spring starts at 1, fully shown, and renderPendingDeletions drives it toward 0.
        pendingDeletions.put(macro.getId(), new PendingDeletion(macro, targetBounds, createAnimator(UI_SELECT_SPRING, 1.0f)));
        // The macro leaves storage at once, so closing the menu or the game during the fade-out
        // cannot keep it; the fade only draws the captured row.
        macroManager.deleteMacro(macro.getId());
    }

    private void renderPendingDeletions(Renderer2D renderer, FontObject font, LayoutSnapshot layout) {
        if (pendingDeletions.isEmpty()) {
            return;
        }

        List<UUID> completed = new ArrayList<>();
        for (PendingDeletion deletion : pendingDeletions.values()) {
            // The target is set to 0 every frame. The entry is finished only once the value is
            // near zero and the spring is also settled.
            deletion.progress.setTarget(0.0f);
            float progress = deletion.progress.getValue();
            // The fade ends once the spring has both reached zero and settled.
            if (progress <= 0.001f && deletion.progress.isSettled()) {
                completed.add(deletion.macro.getId());
                continue;
            }

            // Opacity and offset both follow the fade progress: at 0.5 the row is half transparent
            // and shifted 11 to the right and 4 up. The pops below undo the pushes in reverse
            // order.
            renderer.pushAlpha(progress);
            renderer.pushTranslation((1.0f - progress) * 22.0f, (1.0f - progress) * -8.0f);
            try {
                // The mouse position is passed far off-screen so a fading row and its buttons
                // never show hover.
                renderMacroRow(renderer, font, deletion.rowBounds, deletion.macro, -10_000.0, -10_000.0);
            } finally {
                renderer.popTransform();
                renderer.popAlpha();
            }
        }

        // Visual state is cleared so a reused key string does not inherit stale animation; the
        // macro already left the manager when its deletion was queued.
        for (UUID id : completed) {
            // Entries are removed only after the loop over values(), because removing them during
            // the iteration would break it.
            pendingDeletions.remove(id);
            clearMacroVisualState(id);
        }
    }

    private void clearMacroVisualState(UUID id) {
        // These keys must match the strings built in renderMacroRow, or stale animators would stay
        // in the maps.
        rowVisualStates.remove(id);
        buttonVisualStates.remove("toggle:" + id);
        buttonVisualStates.remove("edit:" + id);
        buttonVisualStates.remove("delete:" + id);
    }

    private ButtonVisualState buttonState(String key) {
        // Creates the animators the first time a key is used; later frames get the same instance,
        // which is what lets the springs animate across frames.
        return buttonVisualStates.computeIfAbsent(key, ignored -> new ButtonVisualState());
    }

    private RowVisualState rowVisualState(UUID id) {
        return rowVisualStates.computeIfAbsent(id, ignored -> new RowVisualState());
    }

    private boolean shouldShowCaret() {
        // The caret blinks in 530 ms phases: at 1000 ms the phase is 1, so it is hidden, and at
        // 1100 ms the phase is 2, so it is shown.
        return (lastFrameTimeMillis / 530L) % 2L == 0L;
    }

    private LayoutSnapshot buildLayout(BoundingFrame frame) {
        // The panel is capped at 1320 by 760, centred horizontally in the frame, and aligned to
        // the frame's top edge.
        float outerWidth = Math.min(frame.width, 1320.0f);
        float outerHeight = Math.min(frame.height, 760.0f);
        float outerX = frame.centerX() - outerWidth * 0.5f;
        float outerY = frame.y;
        Rect outer = new Rect(outerX, outerY, outerWidth, outerHeight);

        // The list pane takes 40% of the panel width and the editor takes the rest, with 18-pixel
        // margins. For a 1320-wide panel the list is 528 wide and the editor is 1320 - 18 - 528 -
        // 36 = 738 wide.
        Rect listPane = new Rect(outerX + 18.0f, outerY + 18.0f, outerWidth * 0.40f, outerHeight - 36.0f);
        Rect editorPane = new Rect(listPane.right() + 18.0f, listPane.y, outer.right() - listPane.right() - 36.0f, listPane.height);

        Rect searchField = new Rect(listPane.x + 18.0f, listPane.y + 74.0f, listPane.width - 36.0f, 44.0f);
        Rect newButton = new Rect(listPane.x + 18.0f, searchField.bottom() + 18.0f, 134.0f, 42.0f);
        // The viewport begins 18 pixels below the New button and ends 12 pixels above the list
        // pane's bottom, which is why 30 is subtracted from the height.
        Rect listViewport = new Rect(listPane.x + 12.0f, newButton.bottom() + 18.0f, listPane.width - 24.0f,
                listPane.bottom() - newButton.bottom() - 30.0f);

        float contentX = editorPane.x + 24.0f;
        float contentWidth = editorPane.width - 48.0f;
        // The fields are 46 tall with 48 between them, which leaves room for each label above and
        // for the 8-pixel downward offset of the drawn box.
        Rect nameField = new Rect(contentX, editorPane.y + 74.0f, contentWidth, 46.0f);
        Rect messageField = new Rect(contentX, nameField.bottom() + 48.0f, contentWidth, 46.0f);
        Rect bindingButton = new Rect(contentX, messageField.bottom() + 48.0f, contentWidth, 46.0f);
        // The status line's y is a text baseline, not a rectangle, because nothing tests clicks
        // against it.
        float statusMessageY = bindingButton.bottom() + 38.0f;
        // Both buttons are anchored to the editor's bottom-right corner: Save spans right-232 to
        // right-126, and Cancel spans right-118 to right-24, an 8-pixel gap.
        Rect saveButton = new Rect(editorPane.right() - 232.0f, editorPane.bottom() - 62.0f, 106.0f, 42.0f);
        Rect cancelButton = new Rect(editorPane.right() - 118.0f, editorPane.bottom() - 62.0f, 94.0f, 42.0f);

        return new LayoutSnapshot(
                outer,
                listPane,
                editorPane,
                searchField,
                newButton,
                listViewport,
                nameField,
                messageField,
                bindingButton,
                statusMessageY,
                saveButton,
                cancelButton
        );
    }

    private static float clamp(float value, float min, float max) {
        // If min ever exceeded max the result would be min; computeMaxListScroll never returns
        // less than 0, so scroll clamping always has a valid range.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The region the caller gives to render. The panel is sized and centred from it each frame.
     */
    @Environment(EnvType.CLIENT)
    record BoundingFrame(float x, float y, float width, float height) {
        float centerX() {
            return x + width * 0.5f;
        }
    }

    /**
     * An immutable picture of one frame's geometry. It is replaced on every render and read by
     * every input handler.
     */
    @Environment(EnvType.CLIENT)
    private record LayoutSnapshot(Rect outer, Rect listPane, Rect editorPane, Rect searchField, Rect newButton, Rect listViewport,
                                  Rect nameField, Rect messageField, Rect bindingButton, float statusMessageY,
                                  Rect saveButton, Rect cancelButton) {
    }

    /**
     * A float rectangle whose contains test includes all four edges, so a point exactly on the
     * right or bottom edge counts as inside.
     */
    @Environment(EnvType.CLIENT)
    private record Rect(float x, float y, float width, float height) {
        boolean contains(double px, double py) {
            return px >= x && px <= x + width && py >= y && py <= y + height;
        }

        float right() {
            return x + width;
        }

        float bottom() {
            return y + height;
        }

        Rect hoverBounds() {
            // The 2-pixel inset is clamped so a rectangle narrower than 4 pixels gives zero size
            // instead of a negative one.
            return new Rect(x + 2.0f, y + 2.0f, Math.max(0.0f, width - 4.0f), Math.max(0.0f, height - 4.0f));
        }
    }

    /**
     * Carries the hit row's macro together with the same button rectangles renderMacroRow draws,
     * so the click handler can test each button.
     */
    @Environment(EnvType.CLIENT)
    private record MacroRowHit(MacroDefinition macro, Rect rowBounds, Rect toggleButton, Rect editButton, Rect deleteButton) {
    }

    /**
     * Holds the search field, the draft form, the selection, the scroll offset and the timed
     * status message. The draft is reset in place and never replaced, so the references held to
     * its fields stay valid.
     */
    @Environment(EnvType.CLIENT)
    private static final class WorkspaceState {
        /**
         * Search text is kept across draft resets and menu closes, and is limited to 72
         * characters.
         */
        private final TextInputState searchField = new TextInputState("Search by name, text or bind", 72);
        private final MacroDraft draft = new MacroDraft();
        /**
         * Null while creating a new macro; otherwise the id whose row is highlighted.
         */
        private UUID selectedMacroId;
        /**
         * Pixels the list content is scrolled up. Render keeps it between 0 and
         * computeMaxListScroll.
         */
        private float listScroll = 0.0f;
        private boolean capturingBinding = false;
        private String lastMessage = "";
        private boolean lastMessageError = false;
        private long lastMessageTimeMillis = 0L;

        /**
         * Clears the selection, stops capture and empties the form; the search text and scroll
         * offset are kept.
         */
        private void beginNewDraft() {
            selectedMacroId = null;
            capturingBinding = false;
            draft.reset();
        }

        private void setMessage(String message, boolean error) {
            // A null message is stored as empty, which resolveStatusMessage treats as nothing to
            // show.
            lastMessage = message == null ? "" : message;
            lastMessageError = error;
            lastMessageTimeMillis = System.currentTimeMillis();
        }

        private String resolveStatusMessage() {
            if (lastMessage.isBlank()) {
                return "";
            }
            // Messages expire 4500 ms after setMessage, without a timer, just by comparing times
            // on each read.
            if (System.currentTimeMillis() - lastMessageTimeMillis > 4500L) {
                return "";
            }
            return lastMessage;
        }
    }

    /**
     * Two springs for one control. "active" means focus for text fields, capture for the binding
     * field, enabled for action buttons and ON for toggles.
     */
    @Environment(EnvType.CLIENT)
    private static final class ButtonVisualState {
        private final SpringFloatAnimator hovered = createAnimator(UI_HOVER_SPRING);
        private final SpringFloatAnimator active = createAnimator(UI_SELECT_SPRING);
    }

    /**
     * Springs for one list row: hover and selection.
     */
    @Environment(EnvType.CLIENT)
    private static final class RowVisualState {
        private final SpringFloatAnimator hovered = createAnimator(UI_HOVER_SPRING);
        private final SpringFloatAnimator selected = createAnimator(UI_SELECT_SPRING);
    }

    /**
     * A deleted macro's captured row, with a spring running from 1 down to 0 that drives its fade.
     */
    @Environment(EnvType.CLIENT)
    private record PendingDeletion(MacroDefinition macro, Rect rowBounds, SpringFloatAnimator progress) {
    }

    /**
     * New animators start at 0, so controls appear unhovered and inactive on their first frame and
     * animate in from there.
     */
    private static SpringFloatAnimator createAnimator(SpringConfig config) {
        return createAnimator(config, 0.0f);
    }

    private static SpringFloatAnimator createAnimator(SpringConfig config, float initialValue) {
        // Values are bounded to 0..1, and the output passes through smooth-step easing, so the
        // mixes read by the renderers ease in and out.
        SpringFloatAnimator animator = new SpringFloatAnimator(AnimationSystem.getInstance(), config, initialValue, 0.0f, 1.0f, 0.0005f, 0.0005f);
        animator.setOutputTransform(Easings.SMOOTH_STEP);
        return animator;
    }

    /**
     * The editable form's backing data. editingId is null while creating, and a keyCode of -1
     * means no binding has been chosen yet.
     */
    @Environment(EnvType.CLIENT)
    private static final class MacroDraft {
        private UUID editingId;
        /**
         * Kept from the loaded macro so saving an edit does not change its place in the
         * creation-time sort.
         */
        private long createdAtMillis = System.currentTimeMillis();
        private boolean mouseButton;
        /**
         * Holds either a key code or a mouse button index; mouseButton tells which of the two it
         * is.
         */
        private int keyCode = -1;
        private MacroModifier modifier = MacroModifier.NONE;
        private final TextInputState nameField = new TextInputState("Home Macro", 48);
        private final TextInputState messageField = new TextInputState("/home base", 256);

        /**
         * Resets every field to a fresh-draft state and gives the draft a new creation time.
         */
        void reset() {
            editingId = null;
            createdAtMillis = System.currentTimeMillis();
            mouseButton = false;
            keyCode = -1;
            modifier = MacroModifier.NONE;
            nameField.setText("");
            messageField.setText("");
        }

        /**
         * Copies every stored field into the form, so Reset and a reload after save show exactly
         * what the manager holds.
         */
        void load(MacroDefinition macro) {
            editingId = macro.getId();
            createdAtMillis = macro.getCreatedAtMillis();
            mouseButton = macro.isMouseButton();
            keyCode = macro.getKeyCode();
            modifier = macro.getModifier();
            nameField.setText(macro.getName());
            messageField.setText(macro.getMessageText());
        }

        /**
         * A newly captured binding always clears the modifier back to NONE.
         */
        void assignBinding(int keyCode, boolean mouseButton) {
            this.keyCode = keyCode;
            this.mouseButton = mouseButton;
            this.modifier = MacroModifier.NONE;
        }

        MacroDefinition toMacro() {
            // A new draft gets a random id and is enabled; an edited macro keeps its id and reads
            // its current enabled flag from the manager, so saving does not change whether it is
            // on.
            return new MacroDefinition(editingId == null ? UUID.randomUUID() : editingId, nameField.getText(),
                    editingId != null ? MacroManager.getInstance().getMacro(editingId).isEnabled() : true,
                    messageField.getText(), keyCode, mouseButton, modifier, createdAtMillis);
        }

        String validationError() {
            // Checks run in a fixed order, name then text then binding, and the first error found
            // is returned; null means the draft can be saved.
            if (nameValidationError() != null) {
                return nameValidationError();
            }
            if (messageValidationError() != null) {
                return messageValidationError();
            }
            if (bindingValidationError() != null) {
                return bindingValidationError();
            }
            return null;
        }

        String nameValidationError() {
            return nameField.getText().trim().isEmpty() ? "Name is required." : null;
        }

        String messageValidationError() {
            return messageField.getText().trim().isEmpty() ? "Text or command is required." : null;
        }

        String bindingValidationError() {
            if (keyCode < 0) {
                return "Choose a key or mouse button.";
            }
            // editingId is passed along with the binding so the manager's conflict check knows
            // which macro, if any, is being edited.
            boolean conflict = MacroManager.getInstance().hasConflict(editingId, keyCode, mouseButton, modifier);
            return conflict ? "This key combination is already used." : null;
        }

        String bindingLabel() {
            // Three cases: unbound shows a prompt, mouse bindings go through the mouse-button
            // lookup, and key bindings go through the key lookup.
            if (keyCode < 0) {
                return "Click to bind";
            }
            if (mouseButton) {
                return class_3675.class_307.field_1672.method_1447(keyCode).method_27445().getString();
            }
            return class_3675.method_15985(keyCode, -1).method_27445().getString();
        }
    }

    /**
     * Single-line text buffer with a cursor. The cursor is a UTF-16 char index, and moves and
     * deletions step over surrogate pairs as one unit.
     */
    @Environment(EnvType.CLIENT)
    private static final class TextInputState {
        private final String placeholder;
        private final int maxLength;
        private String text = "";
        /**
         * Always between 0 and text.length(); every edit below updates it to keep that true.
         */
        private int cursor = 0;
        private boolean focused = false;

        private TextInputState(String placeholder, int maxLength) {
            this.placeholder = placeholder == null ? "" : placeholder;
            // The limit is at least 1 and is counted in UTF-16 chars, so a supplementary character
            // uses two of it.
            this.maxLength = Math.max(1, maxLength);
        }

        String getText() {
            return text;
        }

        void setText(String value) {
            // Over-long input is cut to maxLength, and the cursor always ends at the end of the
            // new text.
            text = value == null ? "" : value;
            if (text.length() > maxLength) {
                text = text.substring(0, maxLength);
            }
            cursor = Math.min(cursor, text.length());
            moveCursorToEnd();
        }

        void setFocused(boolean focused) {
            this.focused = focused;
        }

        boolean isFocused() {
            return focused;
        }

        void moveCursorToEnd() {
            cursor = text.length();
        }

        boolean handleCharTyped(int codePoint) {
            // Control characters are refused and reported as unused. A printable character that
            // would exceed the limit is dropped but still reported as used.
            if (Character.isISOControl(codePoint)) {
                return false;
            }
            // The character is inserted at the cursor, which then moves past all of its chars: 1
            // for most characters, 2 for a surrogate pair.
            String next = text.substring(0, cursor) + new String(Character.toChars(codePoint)) + text.substring(cursor);
            if (next.length() > maxLength) {
                return true;
            }
            text = next;
            cursor += Character.charCount(codePoint);
            return true;
        }

        boolean handleKeyPressed(int key, int modifiers) {
            // The client handle is needed only for copy, cut and paste, which run through
            // client.field_1774.
            class_310 client = class_310.method_1551();
            boolean control = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
            switch (key) {
                // The arrow-style cases never fall through: each one either returns, or leaves the
                // switch and reaches the final return false.
                case GLFW.GLFW_KEY_BACKSPACE -> {
                    if (control) {
                        deleteToWordBoundary();
                    } else {
                        deleteBeforeCursor();
                    }
                    return true;
                }
                case GLFW.GLFW_KEY_DELETE -> {
                    deleteAtCursor();
                    return true;
                }
                case GLFW.GLFW_KEY_LEFT -> {
                    moveCursorLeft();
                    return true;
                }
                case GLFW.GLFW_KEY_RIGHT -> {
                    moveCursorRight();
                    return true;
                }
                case GLFW.GLFW_KEY_HOME -> {
                    cursor = 0;
                    return true;
                }
                case GLFW.GLFW_KEY_END -> {
                    cursor = text.length();
                    return true;
                }
                // Copy and cut take the whole text, because the buffer keeps no selection. Without
                // Control these cases do nothing and the key is reported as unused.
                case GLFW.GLFW_KEY_C -> {
                    if (control && client != null) {
                        client.field_1774.method_1455(text);
                        return true;
                    }
                }
                case GLFW.GLFW_KEY_X -> {
                    if (control && client != null) {
                        client.field_1774.method_1455(text);
                        text = "";
                        cursor = 0;
                        return true;
                    }
                }
                // The string read from client.field_1774.method_1460() is inserted at the cursor
                // through paste.
                case GLFW.GLFW_KEY_V -> {
                    if (control && client != null) {
                        paste(client.field_1774.method_1460());
                        return true;
                    }
                }
                default -> {
                    return false;
                }
            }
            return false;
        }

        private void paste(String clipboard) {
            // Line breaks become spaces so a pasted block stays on one line, and the paste is cut
            // to the room left: with a limit of 48 and 45 chars already typed, only the first 3
            // chars go in.
            if (clipboard == null || clipboard.isEmpty()) {
                return;
            }
            String sanitized = clipboard.replace('\n', ' ').replace('\r', ' ');
            if (sanitized.isEmpty()) {
                return;
            }
            int available = maxLength - text.length();
            if (available <= 0) {
                return;
            }
            if (sanitized.length() > available) {
                sanitized = sanitized.substring(0, available);
            }
            text = text.substring(0, cursor) + sanitized + text.substring(cursor);
            cursor += sanitized.length();
        }

        private void moveCursorLeft() {
            if (cursor <= 0) {
                return;
            }
            cursor--;
            // After stepping back one char, a low surrogate preceded by a high surrogate means the
            // cursor was inside a pair, so it steps back one more.
            if (cursor > 0 && Character.isLowSurrogate(text.charAt(cursor)) && Character.isHighSurrogate(text.charAt(cursor - 1))) {
                cursor--;
            }
        }

        private void moveCursorRight() {
            if (cursor >= text.length()) {
                return;
            }
            cursor++;
            // The same pair test mirrored for moving right, so the cursor never stops between the
            // two halves of a character.
            if (cursor < text.length() && Character.isHighSurrogate(text.charAt(cursor - 1)) && Character.isLowSurrogate(text.charAt(cursor))) {
                cursor++;
            }
        }

        private void deleteBeforeCursor() {
            if (cursor <= 0 || text.isEmpty()) {
                return;
            }
            int start = cursor - 1;
            // A surrogate pair before the cursor is deleted whole, and the cursor then moves to
            // where the deleted character started.
            if (start > 0 && Character.isLowSurrogate(text.charAt(start)) && Character.isHighSurrogate(text.charAt(start - 1))) {
                start--;
            }
            text = text.substring(0, start) + text.substring(cursor);
            cursor = start;
        }

        private void deleteAtCursor() {
            if (cursor >= text.length() || text.isEmpty()) {
                return;
            }
            int end = cursor + 1;
            // Deletes the character after the cursor, two chars if it is a pair; the cursor itself
            // does not move.
            if (cursor + 1 < text.length() && Character.isHighSurrogate(text.charAt(cursor)) && Character.isLowSurrogate(text.charAt(cursor + 1))) {
                end++;
            }
            text = text.substring(0, cursor) + text.substring(end);
        }

        private void deleteToWordBoundary() {
            if (cursor <= 0) {
                return;
            }
            int start = cursor;
            // Whitespace before the cursor is skipped first, then one word is removed: with the
            // cursor at the end of "say hello  ", this leaves "say ".
            while (start > 0 && Character.isWhitespace(text.charAt(start - 1))) {
                start--;
            }
            while (start > 0 && !Character.isWhitespace(text.charAt(start - 1))) {
                start--;
            }
            text = text.substring(0, start) + text.substring(cursor);
            cursor = start;
        }

        private TextSlice visibleSlice(Renderer2D renderer, FontObject font, float fontSize, float maxWidth) {
            if (text.isEmpty()) {
                return new TextSlice("", "");
            }
            // The anchor is the cursor when focused and the end of the text otherwise, so an
            // unfocused field shows its tail.
            int anchor = focused ? cursor : text.length();
            int start = 0;
            // Drops chars from the left until the text from start to anchor fits the width, one
            // measurement per step.
            while (start < anchor) {
                String beforeCursor = text.substring(start, anchor);
                if (renderer.measureText(font, beforeCursor, fontSize).width <= maxWidth + 0.01f) {
                    break;
                }
                start++;
            }
            // From the anchor, the slice grows to the right for as long as it still fits, keeping
            // the last length that fit.
            int end = anchor;
            int lastFit = end;
            while (end < text.length()) {
                end++;
                String candidate = text.substring(start, end);
                if (renderer.measureText(font, candidate, fontSize).width > maxWidth + 0.01f) {
                    break;
                }
                lastFit = end;
            }
            // If not even one char after the anchor fits, one is included anyway; the clip in
            // renderTextField trims whatever overflows.
            if (lastFit == anchor) {
                lastFit = Math.min(text.length(), anchor + 1);
            }
            // Returns the visible text and the part of it before the cursor, which renderTextField
            // measures to place the caret.
            return new TextSlice(text.substring(start, Math.max(anchor, lastFit)), text.substring(start, anchor));
        }
    }

    /**
     * The visible part of a field, plus the prefix used to position the caret.
     */
    @Environment(EnvType.CLIENT)
    private record TextSlice(String text, String beforeCursor) {
    }
}
