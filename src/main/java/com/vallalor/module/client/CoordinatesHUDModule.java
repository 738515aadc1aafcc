/*
 * Draws a draggable HUD panel on each render event while enabled. The panel always shows position
 * and, depending on switches, facing, dimension and local time. Each frame builds the rows, sizes
 * the panel from the row count, and asks DraggableManager for the dragged position. It then draws
 * optional blur, background, border and label/value text under a pushed HUD alpha, and finally
 * ends the drag session. The panel position is kept in fields between frames, so each drag session
 * starts from the last position.
 */
package com.vallalor.module.client;

import com.vallalor.event.Events;
import com.vallalor.event.render.RenderEvent;
import com.vallalor.menu.MenuManager;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.setting.SwitchSetting;
import com.vallalor.render.core.Renderer2D;
import com.vallalor.render.text.FontObject;
import com.vallalor.render.text.FontRegistry;
import com.vallalor.render.utils.Color;
import com.vallalor.ui.draggable.DraggableManager;

import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/**
 * Client-side HUD module that shows coordinates/direction/time in a separate panel.
 */
@Environment(EnvType.CLIENT)
public final class CoordinatesHUDModule extends com.vallalor.module.Module {
    /**
     * The inner fill is inset by the border thickness, so its corner radius is 8 - 1 = 7.
     */
    private static final float PANEL_MARGIN = 12.0f;
    private static final float PANEL_WIDTH = 180.0f;
    private static final float PANEL_PADDING = 10.0f;
    private static final float PANEL_CORNER_RADIUS = 8.0f;
    private static final float PANEL_BORDER_THICKNESS = 1.0f;

    private static final float ENTRY_TEXT_SIZE = 12.0f;
    private static final float ENTRY_SPACING = 2.0f;

    /**
     * Fixed colors; only the value text takes the client primary color from MenuSettingsModule.
     */
    private static final int PANEL_BACKGROUND_COLOR = Color.getRGB(0x121010, 0.45d);
    private static final int LABEL_TEXT_COLOR = Color.getRGB(0xCBD5E1, 0.9d);
    private static final float BLUR_STRENGTH = 5.0f;

    /**
     * One decimal place, so 12.34 formats as 12.3; the decimal separator comes from the default
     * locale.
     */
    private static final DecimalFormat COORDS_FORMAT = new DecimalFormat("0.0");
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm:ss");
    /**
     * Key under which DraggableManager tracks this panel's drag state.
     */
    private static final String DRAG_HANDLE_ID = "module.coordinates_hud";

    private final SwitchSetting showRealTime = addSetting(new SwitchSetting("Show Real Time", true));
    private final SwitchSetting showDirection = addSetting(new SwitchSetting("Show Direction", true));
    private final SwitchSetting showDimension = addSetting(new SwitchSetting("Show Dimension", true));

    private AutoCloseable renderSubscription;
    /**
     * Last position returned by the drag session; it is fed back into beginDrag next frame and
     * starts at the margin.
     */
    private float panelX = PANEL_MARGIN;
    private float panelY = PANEL_MARGIN;

    /**
     * Creates a coordinates HUD module with default settings.
     */
    public CoordinatesHUDModule() {
        super(
            "Coordinates HUD",
            "baltikavisuals:icons/module/coordinates_hud",
            "Shows your coordinates, direction and current time.",
            ModuleCategory.CLIENT,
            new KeyBinding(GLFW.GLFW_KEY_UNKNOWN)
        );
    }

    @Override
    protected void onEnable() {
        // Closes any earlier subscription first, so repeated enables leave a single render
        // handler.
        unsubscribe();
        renderSubscription = Events.RENDER.subscribe(this::handleRenderEvent, 0);
    }

    @Override
    protected void onDisable() {
        unsubscribe();
    }

    private void handleRenderEvent(RenderEvent event) {
        Objects.requireNonNull(event, "event");
        renderPanel(event);
    }

    private void renderPanel(RenderEvent event) {
        class_310 mc = class_310.method_1551();
        // Nothing is drawn without field_1724, while HudScreenVisibility asks to hide, or when the
        // HUD alpha is 0.001 or below.
        if (mc.field_1724 == null) return;
        if (HudScreenVisibility.shouldHide(mc)) return;

        float hudAlpha = MenuManager.getHudVisibilityAlpha();
        if (hudAlpha <= 0.001f) return;

        Renderer2D renderer = event.renderer();

        FontObject headerFont = FontRegistry.INTER_SEMIBOLD;
        FontObject entryFont = FontRegistry.INTER_MEDIUM;
        // Row height is measured from Ag, so every row uses the same height whatever its text.
        float entryHeight = renderer.measureText(entryFont, "Ag", ENTRY_TEXT_SIZE).height;

        InfoEntry[] entries = buildEntries(mc);
        // The XYZ row is always present, so entries.length - 1 is never negative. For four rows of
        // height 14, the content is 14*4 + 2*3 = 62 and the panel height is 20 + 62 = 82.
        float contentHeight = entryHeight * entries.length + ENTRY_SPACING * (entries.length - 1);
        float panelHeight = PANEL_PADDING * 2f + contentHeight;

        DraggableManager draggableManager = DraggableManager.getInstance();
        // The session may move the panel. Its position is stored before drawing, so this frame and
        // the next both use it, and endDrag is called after drawing.
        DraggableManager.DragSession dragSession = draggableManager.beginDrag(
            DRAG_HANDLE_ID,
            this.panelX,
            this.panelY,
            PANEL_WIDTH,
            panelHeight
        );
        this.panelX = dragSession.positionX();
        this.panelY = dragSession.positionY();
        float panelX = this.panelX;
        float panelY = this.panelY;

        MenuSettingsModule menuSettings = MenuSettingsModule.getInstanceIfAvailable();
        // Falls back to opaque green when no MenuSettingsModule instance exists.
        int clientPrimary = menuSettings != null ? menuSettings.getClientPrimaryColor() : Color.getRGB(0x00FF00, 1.0d);

        float innerX = panelX + PANEL_BORDER_THICKNESS;
        float innerY = panelY + PANEL_BORDER_THICKNESS;
        float innerWidth = PANEL_WIDTH - PANEL_BORDER_THICKNESS * 2f;
        float innerHeight = panelHeight - PANEL_BORDER_THICKNESS * 2f;
        float innerRadius = Math.max(0.0f, PANEL_CORNER_RADIUS - PANEL_BORDER_THICKNESS);
        // Every draw below is multiplied by the HUD alpha; popAlpha in finally restores it even if
        // a draw throws.
        renderer.pushAlpha(hudAlpha);
        try {
            // Blur is on by default when no settings module exists, and otherwise follows its HUD
            // blur switch.
            if (shouldRenderBlur()) {
                renderer.prepareBlur(HudBlurSupport.resolveStrength(
                    event.viewportWidth(),
                    event.viewportHeight(),
                    BLUR_STRENGTH
                ));
                renderer.blur(
                    panelX,
                    panelY,
                    PANEL_WIDTH,
                    panelHeight,
                    PANEL_CORNER_RADIUS,
                    1.0f
                );
            }

            renderer.rect(
                innerX,
                innerY,
                innerWidth,
                innerHeight,
                innerRadius,
                PANEL_BACKGROUND_COLOR
            );

            int borderColor = Color.getRGB(0x514F4D, 0.6f);
            renderer.rectOutline(
                panelX,
                panelY,
                PANEL_WIDTH,
                panelHeight,
                PANEL_CORNER_RADIUS,
                borderColor,
                PANEL_BORDER_THICKNESS
            );

            int valueColor = Color.getRGB(clientPrimary, 1.0d);
            float textX = panelX + PANEL_PADDING;
            float valueX = panelX + PANEL_WIDTH - PANEL_PADDING;
            // The first baseline sits 0.8 of a row height below the top padding.
            float entryBaseline = panelY + PANEL_PADDING + entryHeight * 0.8f;

            for (int i = 0; i < entries.length; i++) {
                InfoEntry entry = entries[i];
                // Labels are left-aligned at the padding, and values are right-aligned against the
                // right padding with the header font.
                renderer.text(
                    entryFont,
                    textX,
                    entryBaseline,
                    ENTRY_TEXT_SIZE,
                    entry.label(),
                    LABEL_TEXT_COLOR,
                    "l"
                );

                renderer.text(
                    headerFont,
                    valueX,
                    entryBaseline,
                    ENTRY_TEXT_SIZE,
                    entry.value(),
                    valueColor,
                    "r"
                );

                // Each row moves down by one row height plus the spacing, matching the content
                // height computed earlier.
                entryBaseline += entryHeight + ENTRY_SPACING;
            }
        } finally {
            renderer.popAlpha();
        }

        draggableManager.endDrag(dragSession);
    }

    /**
     * Row order is fixed as XYZ, Facing, Dimension, Time, and rows whose switch is off are left
     * out.
     */
    private InfoEntry[] buildEntries(class_310 mc) {
        double x = mc.field_1724.method_23317();
        double y = mc.field_1724.method_23318();
        double z = mc.field_1724.method_23321();

        List<InfoEntry> entries = new ArrayList<>();
        entries.add(new InfoEntry("XYZ", formatCoords(x, y, z)));

        if (showDirection.getValue()) {
            entries.add(new InfoEntry("Facing", getDirection(mc.field_1724.method_36454())));
        }

        if (showDimension.getValue()) {
            entries.add(new InfoEntry("Dimension", getDimensionName(mc)));
        }

        if (showRealTime.getValue()) {
            entries.add(new InfoEntry("Time", LocalDateTime.now().format(TIME_FORMATTER)));
        }

        return entries.toArray(new InfoEntry[0]);
    }

    private static String formatCoords(double x, double y, double z) {
        return COORDS_FORMAT.format(x) + ", " + COORDS_FORMAT.format(y) + ", " + COORDS_FORMAT.format(z);
    }

    /**
     * Yaw is wrapped into the range 0 to 360, so -90 becomes 270 and returns East. The sectors are
     * 45 degrees wide, centered on 0 South, 90 West, 180 North and 270 East. NaN fails every range
     * and returns Unknown.
     */
    private String getDirection(float yaw) {
        yaw = yaw % 360;
        if (yaw < 0) yaw += 360;

        if (yaw >= 337.5 || yaw < 22.5) return "South";
        if (yaw >= 22.5 && yaw < 67.5) return "South-West";
        if (yaw >= 67.5 && yaw < 112.5) return "West";
        if (yaw >= 112.5 && yaw < 157.5) return "North-West";
        if (yaw >= 157.5 && yaw < 202.5) return "North";
        if (yaw >= 202.5 && yaw < 247.5) return "North-East";
        if (yaw >= 247.5 && yaw < 292.5) return "East";
        if (yaw >= 292.5 && yaw < 337.5) return "South-East";
        return "Unknown";
    }

    /**
     * Three known keys map to fixed names. Any other key drops minecraft: and turns underscores
     * into spaces, so minecraft:foo_bar reads foo bar, while mod:x_y keeps its namespace as mod:x
     * y.
     */
    private String getDimensionName(class_310 mc) {
        if (mc.field_1687 == null) return "Unknown";

        String dimensionKey = mc.field_1687.method_27983().method_29177().toString();
        return switch (dimensionKey) {
            case "minecraft:overworld" -> "Overworld";
            case "minecraft:the_nether" -> "Nether";
            case "minecraft:the_end" -> "The End";
            default -> dimensionKey.replace("minecraft:", "").replace("_", " ");
        };
    }

    /**
     * Close errors are ignored and the field is cleared either way, so enable and disable can
     * always reuse it.
     */
    private void unsubscribe() {
        if (renderSubscription == null) return;
        try {
            renderSubscription.close();
        } catch (Exception ignored) {
        }
        renderSubscription = null;
    }

    private boolean shouldRenderBlur() {
        MenuSettingsModule menuSettings = MenuSettingsModule.getInstanceIfAvailable();
        return menuSettings == null || menuSettings.isHudBlurEnabled();
    }

    /**
     * One label and value row of the panel.
     */
    @Environment(EnvType.CLIENT)
    private record InfoEntry(String label, String value) {}
}
