/*
 * Draws command suggestions above the chat field. render clamps a visible window of entries, sizes
 * a box to the widest label and places it over the start of the current word. It then draws the
 * box and returns its geometry as a Layout. Callers keep that Layout to map mouse positions back
 * to entry indexes; a null result means nothing was drawn.
 */
package com.vallalor.commands.suggestions;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;

/**
 * Draws the suggestion list just above the chat field, starting under the word being typed.
 */
@Environment(EnvType.CLIENT)
public final class CommandSuggestionOverlay {
    private static final int ROW_HEIGHT = 12;
    private static final int PADDING = 3;
    /** The chat field sits 4 px from the left and 14 px from the bottom of the screen. */
    private static final int FIELD_X = 4;
    private static final int FIELD_TOP_OFFSET = 14;

    private CommandSuggestionOverlay() {
    }

    public static Layout render(class_332 context, class_327 textRenderer, class_342 chatField, int screenWidth,
            List<CommandSuggestions.SuggestionEntry> entries, int selectedIndex, int scrollOffset, int maxVisible,
            int mouseX, int mouseY) {
        class_310 client = class_310.method_1551();
        if (entries.isEmpty() || client == null || screenWidth <= 0) {
            return null;
        }

        // Example: 10 entries, maxVisible 5 and scrollOffset 8 give 5 rows starting at offset 5,
        // the last full page; a maxVisible of 0 still shows one row.
        int visible = Math.min(entries.size(), Math.max(1, maxVisible));
        int offset = Math.max(0, Math.min(scrollOffset, entries.size() - visible));

        // Measured over all entries, not only the visible ones, so the width stays fixed while
        // scrolling.
        int width = 0;
        for (CommandSuggestions.SuggestionEntry entry : entries) {
            width = Math.max(width, textRenderer.method_1727(label(entry)));
        }
        width += PADDING * 2;

        // The scaled height follows from the scaled width and the framebuffer's aspect.
        var window = client.method_22683();
        // e.g. a 1920x1080 framebuffer with a scaled width of 480 gives 1080 * 480 / 1920 = 270; a
        // framebuffer width of zero gives a height of 0.
        int screenHeight = window.method_4489() <= 0 ? 0 : window.method_4506() * screenWidth / window.method_4489();

        String text = chatField.method_1882();
        // The text up to and including the last space; with no space it is empty, and the box
        // starts at the field's left edge.
        String typedWords = text.substring(0, Math.max(text.lastIndexOf(' ') + 1, 0));
        // Clamped to keep the box on screen; a box wider than the screen starts at 0.
        int x = Math.max(0, Math.min(FIELD_X + textRenderer.method_1727(typedWords), screenWidth - width));
        // e.g. a height of 270 with 5 rows gives 270 - 14 - 60 = 196, so the box ends 14 px above
        // the bottom edge.
        int y = screenHeight - FIELD_TOP_OFFSET - visible * ROW_HEIGHT;
        Layout layout = new Layout(x, y, width, visible, offset);

        context.method_25294(x, y, x + width, y + visible * ROW_HEIGHT, 0xD0000000);
        for (int row = 0; row < visible; row++) {
            int index = offset + row;
            int rowY = y + row * ROW_HEIGHT;
            CommandSuggestions.SuggestionEntry entry = entries.get(index);
            boolean selected = index == selectedIndex;
            if (selected) {
                context.method_25294(x, rowY, x + width, rowY + ROW_HEIGHT, 0x40FFFFFF);
            }
            context.method_51433(textRenderer, entry.text(), x + PADDING, rowY + 2, selected ? 0xFFFFFF55 : 0xFFAAAAAA, true);
            if (!entry.description().isEmpty()) {
                // Starts after the text plus two spaces, the same spacing that label uses when
                // measuring the width.
                int descriptionX = x + PADDING + textRenderer.method_1727(entry.text() + "  ");
                context.method_51433(textRenderer, entry.description(), descriptionX, rowY + 2, 0xFF777777, true);
            }
        }
        return layout;
    }

    private static String label(CommandSuggestions.SuggestionEntry entry) {
        return entry.description().isEmpty() ? entry.text() : entry.text() + "  " + entry.description();
    }

    /**
     * Where the list was drawn, for hit-testing in GUI-scaled screen coordinates.
     */
    @Environment(EnvType.CLIENT)
    public record Layout(int x, int y, int width, int visibleRows, int scrollOffset) {
        public boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + visibleRows * ROW_HEIGHT;
        }

        public int entryIndexAt(double mouseX, double mouseY) {
            // e.g. with y 196, mouseY 210 falls in row 1, which is entry scrollOffset + 1; outside
            // the box the result is -1.
            return contains(mouseX, mouseY) ? scrollOffset + (int) ((mouseY - y) / ROW_HEIGHT) : -1;
        }
    }
}
