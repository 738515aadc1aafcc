/*
 * Draws a boxed list: a title line, then one line per Row with a left label, a right-aligned value
 * and an optional progress bar. Each render call first checks visibility, then sizes the panel
 * from the row count and asks DraggableManager for its position. The result is kept in panelX and
 * panelY, so the panel stays where it was dragged from one frame to the next. beginDrag and
 * endDrag bracket the drawing, and each pushAlpha is paired with a popAlpha in a finally block.
 * Rows are not stored; callers pass a fresh list each frame.
 */
package com.vallalor.module.client;

import com.vallalor.event.render.RenderEvent;
import com.vallalor.menu.MenuManager;
import com.vallalor.render.core.Renderer2D;
import com.vallalor.render.text.FontObject;
import com.vallalor.render.text.FontRegistry;
import com.vallalor.render.utils.Color;
import com.vallalor.ui.Colors;
import com.vallalor.ui.draggable.DraggableManager;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Draggable HUD panel with a title and label/value rows, drawn like the other HUD panels. Used by
 * the list-style HUD modules (Effects, Cooldown HUD, Armor HUD).
 */
@Environment(EnvType.CLIENT)
final class HudListPanel {
    private static final float PANEL_WIDTH = 170f;
    private static final float PANEL_PADDING = 10f;
    private static final float PANEL_CORNER_RADIUS = 8f;
    private static final float PANEL_BORDER_THICKNESS = 1f;
    private static final float TEXT_SIZE = 12f;
    private static final float ROW_SPACING = 6f;
    private static final float BAR_HEIGHT = 2f;
    private static final float SLIDE_DISTANCE = 10f;
    private static final float BLUR_STRENGTH = 5f;
    private static final int PANEL_BACKGROUND_COLOR = Color.getRGB(0x121010, 0.45);
    private static final int LABEL_TEXT_COLOR = Color.getRGB(0xCBD5E1, 0.9);
    private static final int BAR_BACKGROUND_COLOR = Color.getRGB(0xFFFFFF, 0.12);

    /**
     * Passed to DraggableManager on every frame to identify this panel, so each caller gives its
     * own id.
     */
    private final String dragHandleId;
    /**
     * Overwritten from the drag session each frame; the constructor values are only the starting
     * point.
     */
    private float panelX;
    private float panelY;

    HudListPanel(String dragHandleId, float x, float y) {
        this.dragHandleId = dragHandleId;
        this.panelX = x;
        this.panelY = y;
    }

    /**
     * Draws nothing without a player, behind vanilla screens other than chat, while the menu hides
     * the HUD, or with no rows.
     */
    void render(RenderEvent event, String title, List<Row> rows) {
        class_310 mc = class_310.method_1551();
        if (rows.isEmpty() || mc.field_1724 == null || HudScreenVisibility.shouldHide(mc)) {
            return;
        }
        float hudAlpha = MenuManager.getHudVisibilityAlpha();
        if (hudAlpha <= 0.001f) {
            return;
        }

        Renderer2D renderer = event.renderer();
        FontObject titleFont = FontRegistry.INTER_SEMIBOLD;
        FontObject rowFont = FontRegistry.INTER_MEDIUM;
        float lineHeight = renderer.measureText(rowFont, "Ag", TEXT_SIZE).height;
        // Title plus rows, each one line height plus spacing, minus the spacing after the last.
        // For example, a line height of 14 with 2 rows gives 20 + 3 * 20 - 6 = 74.
        float panelHeight = PANEL_PADDING * 2f + (rows.size() + 1) * (lineHeight + ROW_SPACING) - ROW_SPACING;

        DraggableManager draggableManager = DraggableManager.getInstance();
        // beginDrag may move the panel, so the position is read back from the session before
        // anything is drawn.
        DraggableManager.DragSession dragSession = draggableManager.beginDrag(dragHandleId, panelX, panelY, PANEL_WIDTH, panelHeight);
        panelX = dragSession.positionX();
        panelY = dragSession.positionY();
        float x = panelX;
        float y = panelY;

        renderer.pushAlpha(hudAlpha);
        try {
            if (shouldRenderBlur()) {
                // The blur is drawn before the translucent fill, so it shows through the fill.
                renderer.prepareBlur(HudBlurSupport.resolveStrength(event.viewportWidth(), event.viewportHeight(), BLUR_STRENGTH));
                renderer.blur(x, y, PANEL_WIDTH, panelHeight, PANEL_CORNER_RADIUS, 1f);
            }
            // The fill is inset by the border thickness, with its radius reduced to match, so it
            // sits inside the outline.
            renderer.rect(x + PANEL_BORDER_THICKNESS, y + PANEL_BORDER_THICKNESS, PANEL_WIDTH - PANEL_BORDER_THICKNESS * 2f,
                    panelHeight - PANEL_BORDER_THICKNESS * 2f, PANEL_CORNER_RADIUS - PANEL_BORDER_THICKNESS, PANEL_BACKGROUND_COLOR);
            renderer.rectOutline(x, y, PANEL_WIDTH, panelHeight, PANEL_CORNER_RADIUS, Color.getRGB(0x514F4D, 0.6f), PANEL_BORDER_THICKNESS);

            float left = x + PANEL_PADDING;
            float right = x + PANEL_WIDTH - PANEL_PADDING;
            // Baselines sit at 80% of the line height below each row top, as in the other panels.
            float baseline = y + PANEL_PADDING + lineHeight * 0.8f;
            renderer.text(titleFont, left, baseline, TEXT_SIZE, title, Color.getRGB(Colors.getClientPrimary(), 1.0), "l");

            for (Row row : rows) {
                // Each baseline is one line height plus spacing below the previous one, starting
                // from the title's.
                baseline += lineHeight + ROW_SPACING;
                // A row that is fading in also slides in from the right.
                float offset = (1f - row.alpha()) * SLIDE_DISTANCE;
                // For example, alpha 0.3 shifts the row 7 units right, and alpha 1 leaves it in
                // place.
                renderer.pushAlpha(row.alpha());
                try {
                    renderer.text(rowFont, left + offset, baseline, TEXT_SIZE, row.label(), LABEL_TEXT_COLOR, "l");
                    renderer.text(titleFont, right + offset, baseline, TEXT_SIZE, row.value(), row.valueColor(), "r");
                    if (row.progress() >= 0f) {
                        // The bar sits 0.2 of a line height plus one unit below the baseline.
                        float barY = baseline + lineHeight * 0.2f + 1f;
                        float barWidth = right - left;
                        renderer.rect(left + offset, barY, barWidth, BAR_HEIGHT, 1f, BAR_BACKGROUND_COLOR);
                        // Progress above 1 is capped at full width, and the fill uses the value
                        // colour.
                        renderer.rect(left + offset, barY, barWidth * Math.min(1f, row.progress()), BAR_HEIGHT, 1f, row.valueColor());
                    }
                } finally {
                    renderer.popAlpha();
                }
            }
        } finally {
            renderer.popAlpha();
        }

        // Closes the session opened by beginDrag once drawing is done.
        draggableManager.endDrag(dragSession);
    }

    private static boolean shouldRenderBlur() {
        MenuSettingsModule menuSettings = MenuSettingsModule.getInstanceIfAvailable();
        // Blur is on by default until a MenuSettingsModule has been constructed.
        return menuSettings == null || menuSettings.isHudBlurEnabled();
    }

    /**
     * One panel row. A negative progress draws no bar; alpha fades the row (1 = fully shown).
     */
    @Environment(EnvType.CLIENT)
    record Row(String label, String value, int valueColor, float progress, float alpha) {
    }
}
