/*
 * Extends the class_408 chat screen with client command handling, a Safe Leave confirmation gate,
 * and a scrollable suggestion list drawn by CommandSuggestionOverlay. Typing runs
 * onChatFieldUpdate. Its head hook drops state for unsupported input, and its tail hook collects a
 * SuggestionSet and resets selection and scroll to the top. The key, scroll and click hooks then
 * change the selection index and scroll offset, and the render hook draws the list and stores the
 * returned Layout for their hit tests. Enter is taken over so sending goes through the sendMessage
 * hook, whose baltika$lastMessageGuarded flag tells the Enter handler whether to close the screen.
 */
package com.vallalor.mixin;

import com.vallalor.commands.CommandManager;
import com.vallalor.commands.suggestions.CommandSuggestionManager;
import com.vallalor.commands.suggestions.CommandSuggestionOverlay;
import com.vallalor.commands.suggestions.CommandSuggestions;
import com.vallalor.menu.MenuInputController;
import com.vallalor.module.Modules;
import com.vallalor.module.misc.SafeLeaveModule;
import com.vallalor.ui.draggable.DraggableManager;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_408;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Injects custom handling into the vanilla chat screen.
 *
 * <ul>
 *     <li>Keeps the cursor visible while chat is open.</li>
 *     <li>Intercepts outgoing chat messages for client commands and Safe Leave confirmation.</li>
 *     <li>Shows and handles client command suggestions.</li>
 *     <li>Forwards chat scroll events to the draggable manager so custom overlays can respond.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
@Mixin(class_408.class)
public class ChatScreenMixin {

    /** Shared helper that keeps the cursor visible when the chat screen opens/closes. */
    private static final MenuInputController INPUT_CONTROLLER = new MenuInputController();
    /**
     * Rows shown at once, passed to the overlay as its visible limit and read through Math.max(1,
     * ...) by the scroll helpers; with 10 entries the scroll offset ranges 0 to 4.
     */
    private static final int COMMAND_SUGGESTION_MAX_VISIBLE = 6;

    // chat input field
    @Shadow
    private class_342 field_2382;

    /**
     * Current suggestions, or null when there are none; every helper treats null or an empty entry
     * list as no suggestions.
     */
    @Unique
    private CommandSuggestions.SuggestionSet baltika$commandSuggestions;
    /**
     * Index of the selected entry, clamped to the list range whenever it is set through
     * setSelection.
     */
    @Unique
    private int baltika$commandSuggestionSelection;
    /**
     * Index of the first visible row, kept between 0 and entry count minus visible rows by the
     * scroll helpers and replaced by the overlay's scrollOffset on each render.
     */
    @Unique
    private int baltika$commandSuggestionScroll;
    /**
     * Layout from the last render, used for hit testing by the scroll and click hooks; it is null
     * whenever nothing was drawn, so those hooks fall back to default handling.
     */
    @Unique
    private CommandSuggestionOverlay.Layout baltika$commandSuggestionLayout;
    /**
     * Time in milliseconds of the last wheel scroll that actually moved the list.
     */
    @Unique
    private long baltika$lastScrollTime;
    /**
     * Row under the mouse at the previous render, -1 for none; a hover changes the selection only
     * when the mouse enters a different row.
     */
    @Unique
    private int baltika$lastHoveredSuggestion = -1;
    /**
     * Set by the sendMessage hook when Safe Leave held the message, and read by the Enter handler
     * right after sending to decide whether to close the screen.
     */
    @Unique
    private boolean baltika$lastMessageGuarded;

    /** Re-show the mouse cursor when the chat screen finishes initialising. */
    @Inject(method = "init", at = @At("TAIL"))
    private void baltika$onChatOpen(CallbackInfo callbackInfo) {
        INPUT_CONTROLLER.ensureCursorVisible(class_310.method_1551());
    }

    /** Keep the cursor visible and clear suggestion state when the chat screen is closed. */
    @Inject(method = "removed", at = @At("HEAD"))
    private void baltika$onChatClose(CallbackInfo callbackInfo) {
        INPUT_CONTROLLER.ensureCursorVisible(class_310.method_1551());
        // Clearing also removes the hint from the input field, so a reopened screen does not start
        // with a stale list.
        baltika$clearSuggestionState();
    }

    /** Hook into message dispatch so client commands and guarded commands from the chat screen are intercepted. */
    @Inject(method = "sendMessage", at = @At("HEAD"), cancellable = true)
    private void baltika$handleSafeLeaveCommands(String message, boolean addToHistory, CallbackInfo callbackInfo) {
        // Reset on every send so a value left by an earlier held message cannot keep the screen
        // open.
        baltika$lastMessageGuarded = false;

        // Client commands are checked first: a message CommandManager consumes is never sent on,
        // though it is still added to history when asked.
        if (CommandManager.getInstance().handleMessage(message)) {
            class_310 client = class_310.method_1551();
            // History is only written when the client and its field_1705 are both present.
            if (addToHistory && client != null && client.field_1705 != null) {
                client.field_1705.method_1743().method_1803(message);
            }

            callbackInfo.cancel();
            return;
        }

        // Without the Safe Leave module every non-client message continues to vanilla unchanged.
        SafeLeaveModule module = Modules.optional(SafeLeaveModule.class).orElse(null);
        if (module == null) {
            return;
        }

        // A guarded command is held and only run through executeCommand once the confirmation is
        // accepted; the flag tells the Enter handler to keep the screen open.
        if (module.shouldPromptForCommand(message)) {
            class_310 client = class_310.method_1551();
            module.showConfirmation(client, () -> module.executeCommand(client, message, addToHistory));
            callbackInfo.cancel();
            baltika$lastMessageGuarded = true;
        }
    }

    /**
     * Runs before vanilla's update, so text the suggestion manager does not support drops any list
     * and hint at once.
     */
    @Inject(method = "onChatFieldUpdate", at = @At("HEAD"))
    private void baltika$onChatUpdateHead(String chatText, CallbackInfo callbackInfo) {
        if (this.field_2382 == null || !CommandSuggestionManager.supportsInput(chatText)) {
            baltika$clearSuggestionState();
        }
    }

    /**
     * After vanilla's update, a fresh set replaces the old one with selection and scroll back at
     * 0, and the first entry's suffix becomes the hint.
     */
    @Inject(method = "onChatFieldUpdate", at = @At("TAIL"))
    private void baltika$onChatUpdateTail(String chatText, CallbackInfo callbackInfo) {
        if (this.field_2382 == null || !CommandSuggestionManager.supportsInput(chatText)) {
            return;
        }

        CommandSuggestions.SuggestionSet suggestions = CommandSuggestionManager.collect(chatText);
        // Null or empty results clear state, so hasCommandSuggestions stays false.
        if (suggestions == null || suggestions.isEmpty()) {
            baltika$clearSuggestionState();
            return;
        }

        baltika$commandSuggestions = suggestions;
        baltika$commandSuggestionSelection = 0;
        baltika$commandSuggestionScroll = 0;
        baltika$updateSuggestionHint();
    }

    /**
     * Handles Enter for sending, and Tab, Up and Down only while suggestions exist; other keys
     * reach vanilla, and setting a return value stops vanilla handling that key.
     */
    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void baltika$handleSuggestionKeys(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        if (this.field_2382 == null) {
            return;
        }

        // Enter and keypad Enter send here, so the screen stays open when Safe Leave holds the
        // message back.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            class_310 client = class_310.method_1551();
            // Without a client, Enter is still consumed and nothing is sent.
            if (client == null) {
                cir.setReturnValue(true);
                return;
            }

            String fullText = this.field_2382.method_1882();
            if (fullText == null) {
                fullText = "";
            }

            // Blank or whitespace-only input closes the screen through method_1507(null) without
            // sending anything.
            if (fullText.trim().isEmpty()) {
                client.method_1507(null);
                cir.setReturnValue(true);
                return;
            }

            // If the sendMessage hook held the message during this call, the flag comes back true
            // and the screen stays open for the confirmation.
            this.baltika$lastMessageGuarded = false;
            ((class_408) (Object) this).method_44056(fullText, true);
            if (!this.baltika$lastMessageGuarded) {
                client.method_1507(null);
            }
            cir.setReturnValue(true);
            return;
        }

        // Tab, Up and Down pass to vanilla when no list is shown.
        if (!baltika$hasCommandSuggestions()) {
            return;
        }

        // Tab is consumed in every branch: with class_437.method_25442() true it steps back one,
        // otherwise it first inserts the selected suffix and only cycles forward when that suffix
        // is missing or empty.
        if (keyCode == GLFW.GLFW_KEY_TAB) {
            if (class_437.method_25442()) {
                if (baltika$moveSelection(-1)) {
                    cir.setReturnValue(true);
                } else {
                    cir.setReturnValue(true);
                }
                return;
            }

            if (baltika$applySelectedSuggestion()) {
                cir.setReturnValue(true);
                return;
            }

            // Cycling wraps: with 3 entries and selection 2, moving by 1 lands on 0.
            if (baltika$getSuggestionCount() > 1 && baltika$moveSelection(1)) {
                cir.setReturnValue(true);
                return;
            }

            cir.setReturnValue(true);
            return;
        }

        // moveSelection only fails with no entries, so Up and Down are consumed whenever a list is
        // shown.
        if (keyCode == GLFW.GLFW_KEY_UP) {
            if (baltika$moveSelection(-1)) {
                cir.setReturnValue(true);
            }
        } else if (keyCode == GLFW.GLFW_KEY_DOWN) {
            if (baltika$moveSelection(1)) {
                cir.setReturnValue(true);
            }
        }
    }

    @Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true)
    private void baltika$handleSuggestionScroll(double mouseX, double mouseY, double horizontalAmount, double verticalAmount, CallbackInfoReturnable<Boolean> cir) {
        // With no drawn list, or a wheel event outside it, DraggableManager gets the event and may
        // consume it.
        if (!baltika$hasCommandSuggestions() || baltika$commandSuggestionLayout == null) {
            if (DraggableManager.getInstance().handleChatScroll(mouseX, mouseY, verticalAmount)) {
                cir.setReturnValue(true);
            }
            return;
        }

        if (!baltika$commandSuggestionLayout.contains(mouseX, mouseY)) {
            if (DraggableManager.getInstance().handleChatScroll(mouseX, mouseY, verticalAmount)) {
                cir.setReturnValue(true);
            }
            return;
        }

        // Positive amounts move the view up one row and negative amounts move it down; a scroll
        // that cannot move, at an end or with no more entries than rows, leaves the event to
        // vanilla.
        if (verticalAmount > 0) {
            if (baltika$scrollSuggestions(-1)) {
                baltika$lastScrollTime = System.currentTimeMillis();
                cir.setReturnValue(true);
            }
        } else if (verticalAmount < 0) {
            if (baltika$scrollSuggestions(1)) {
                baltika$lastScrollTime = System.currentTimeMillis();
                cir.setReturnValue(true);
            }
        }
    }

    /**
     * A left click on a row selects it without moving the scroll and inserts its suffix; other
     * buttons and clicks off the rows reach vanilla.
     */
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void baltika$handleSuggestionClick(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT || !baltika$hasCommandSuggestions() || baltika$commandSuggestionLayout == null) {
            return;
        }

        int entryIndex = baltika$commandSuggestionLayout.entryIndexAt(mouseX, mouseY);
        // entryIndexAt gives a negative index off the rows, and the upper check rejects an index
        // past the current entry count.
        if (entryIndex < 0 || entryIndex >= baltika$getSuggestionCount()) {
            return;
        }

        baltika$setSelection(entryIndex, false);
        baltika$applySelectedSuggestion();
        cir.setReturnValue(true);
    }

    /**
     * Each early exit nulls the layout so the input hooks never hit-test a list that was not drawn
     * this frame.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void baltika$renderSuggestions(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (!baltika$hasCommandSuggestions() || field_2382 == null) {
            baltika$commandSuggestionLayout = null;
            return;
        }

        List<CommandSuggestions.SuggestionEntry> entries = baltika$commandSuggestions.entries();
        if (entries.isEmpty()) {
            baltika$commandSuggestionLayout = null;
            return;
        }

        class_310 client = class_310.method_1551();
        if (client == null) {
            baltika$commandSuggestionLayout = null;
            return;
        }

        class_327 renderer = client.field_1772;
        int screenWidth = client.method_22683().method_4486();
        CommandSuggestionOverlay.Layout layout = CommandSuggestionOverlay.render(
            context,
            renderer,
            field_2382,
            screenWidth,
            entries,
            baltika$commandSuggestionSelection,
            baltika$commandSuggestionScroll,
            COMMAND_SUGGESTION_MAX_VISIBLE,
            mouseX,
            mouseY
        );

        baltika$commandSuggestionLayout = layout;
        if (layout != null) {
            // The overlay may adjust the offset it was given; adopting its value keeps the scroll
            // helpers in step with what was drawn.
            baltika$commandSuggestionScroll = layout.scrollOffset();
            int hoveredIndex = layout.entryIndexAt(mouseX, mouseY);
            // Hovering a new row selects it without moving the scroll, so the list does not jump
            // under the mouse; a resting mouse leaves keyboard selection alone.
            if (hoveredIndex >= 0 && hoveredIndex != baltika$lastHoveredSuggestion) {
                baltika$setSelection(hoveredIndex, false);
            }
            // Stored even when -1, so leaving a row and coming back to it selects it again.
            baltika$lastHoveredSuggestion = hoveredIndex;
        }
    }

    /**
     * Resets suggestions, selection, scroll and layout, and clears the hint by passing null to
     * method_1887; the last hovered row is kept.
     */
    @Unique
    private void baltika$clearSuggestionState() {
        baltika$commandSuggestions = null;
        baltika$commandSuggestionSelection = 0;
        baltika$commandSuggestionScroll = 0;
        baltika$commandSuggestionLayout = null;
        if (field_2382 != null) {
            field_2382.method_1887(null);
        }
    }

    /**
     * The one test every handler uses; a set with no entries counts as none.
     */
    @Unique
    private boolean baltika$hasCommandSuggestions() {
        return baltika$commandSuggestions != null && !baltika$commandSuggestions.entries().isEmpty();
    }

    /**
     * Pushes the selected entry's suffix, or null when there is none, to field_2382.method_1887
     * after each selection change.
     */
    @Unique
    private void baltika$updateSuggestionHint() {
        if (field_2382 == null) {
            return;
        }

        String suffix = baltika$getSelectedSuffix();
        field_2382.method_1887(suffix);
    }

    /**
     * Clamps the selection before indexing, so an index past the end gives the last entry's suffix
     * instead of throwing.
     */
    @Unique
    private String baltika$getSelectedSuffix() {
        if (!baltika$hasCommandSuggestions()) {
            return null;
        }

        List<CommandSuggestions.SuggestionEntry> entries = baltika$commandSuggestions.entries();
        if (entries.isEmpty()) {
            return null;
        }

        int index = class_3532.method_15340(baltika$commandSuggestionSelection, 0, entries.size() - 1);
        return entries.get(index).completionSuffix();
    }

    /**
     * Steps with wraparound through floorMod: 4 entries, selection 0, delta -1 gives 3. The scroll
     * then follows the new selection.
     */
    @Unique
    private boolean baltika$moveSelection(int delta) {
        if (!baltika$hasCommandSuggestions()) {
            return false;
        }

        List<CommandSuggestions.SuggestionEntry> entries = baltika$commandSuggestions.entries();
        if (entries.isEmpty()) {
            return false;
        }

        int index = Math.floorMod(baltika$commandSuggestionSelection + delta, entries.size());
        baltika$setSelection(index, true);
        return true;
    }

    /**
     * Clamps the index into the list; mouse selection passes adjustScroll false so the list does
     * not move under the cursor. The hint is refreshed either way.
     */
    @Unique
    private void baltika$setSelection(int index, boolean adjustScroll) {
        if (!baltika$hasCommandSuggestions()) {
            return;
        }

        List<CommandSuggestions.SuggestionEntry> entries = baltika$commandSuggestions.entries();
        if (entries.isEmpty()) {
            return;
        }

        baltika$commandSuggestionSelection = class_3532.method_15340(index, 0, entries.size() - 1);
        if (adjustScroll) {
            baltika$ensureSelectionVisible(entries.size());
        }
        baltika$updateSuggestionHint();
    }

    /**
     * Moves the first visible row by delta within 0..maxOffset and reports whether it changed:
     * with 8 entries and 6 rows maxOffset is 2, and at offset 2 a delta of 1 clamps to 2 and
     * returns false.
     */
    @Unique
    private boolean baltika$scrollSuggestions(int delta) {
        if (!baltika$hasCommandSuggestions()) {
            return false;
        }

        int totalEntries = baltika$getSuggestionCount();
        if (totalEntries <= 0) {
            return false;
        }

        int maxVisible = Math.max(1, COMMAND_SUGGESTION_MAX_VISIBLE);
        int maxOffset = Math.max(0, totalEntries - maxVisible);
        if (maxOffset == 0) {
            return false;
        }

        int newOffset = class_3532.method_15340(baltika$commandSuggestionScroll + delta, 0, maxOffset);
        if (newOffset == baltika$commandSuggestionScroll) {
            return false;
        }

        baltika$commandSuggestionScroll = newOffset;
        return true;
    }

    /**
     * Scrolls the least amount that brings the selection into view: 10 entries, 6 rows, scroll 0,
     * selection 8 gives 8 >= 6, so scroll becomes 3 and rows 3 to 8 show; maxOffset 4 leaves it as
     * is.
     */
    @Unique
    private void baltika$ensureSelectionVisible(int totalEntries) {
        int maxVisible = Math.max(1, COMMAND_SUGGESTION_MAX_VISIBLE);
        int visible = Math.min(totalEntries, maxVisible);
        if (visible <= 0) {
            baltika$commandSuggestionScroll = 0;
            return;
        }

        if (baltika$commandSuggestionSelection < baltika$commandSuggestionScroll) {
            baltika$commandSuggestionScroll = baltika$commandSuggestionSelection;
        } else if (baltika$commandSuggestionSelection >= baltika$commandSuggestionScroll + visible) {
            baltika$commandSuggestionScroll = baltika$commandSuggestionSelection - visible + 1;
        }

        int maxOffset = Math.max(0, totalEntries - visible);
        if (baltika$commandSuggestionScroll > maxOffset) {
            baltika$commandSuggestionScroll = maxOffset;
        }
        if (baltika$commandSuggestionScroll < 0) {
            baltika$commandSuggestionScroll = 0;
        }
    }

    /**
     * Inserts the selected suffix into field_2382 through method_1867; returning false on a null
     * or empty suffix lets Tab fall back to cycling.
     */
    @Unique
    private boolean baltika$applySelectedSuggestion() {
        String suffix = baltika$getSelectedSuffix();
        if (suffix == null || suffix.isEmpty()) {
            return false;
        }

        this.field_2382.method_1867(suffix);
        return true;
    }

    @Unique
    private int baltika$getSuggestionCount() {
        return baltika$hasCommandSuggestions() ? baltika$commandSuggestions.entries().size() : 0;
    }
}
