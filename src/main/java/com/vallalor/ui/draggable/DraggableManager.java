package com.vallalor.ui.draggable;

import com.vallalor.config.ConfigManager;
import com.vallalor.event.Events;
import com.vallalor.event.input.MouseButtonEvent;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_408;

import org.lwjgl.glfw.GLFW;

/**
 * Moves HUD panels with the mouse while the chat screen is open. A left press on a panel drawn in
 * the last frame grabs it, the panel follows the cursor, and the release stores its position,
 * clamped to the screen, as a layout normalised to the viewport. Layouts are kept in the config
 * through ClientConfig; scrolling over a panel in chat changes its stored scale.
 */
@Environment(EnvType.CLIENT)
public final class DraggableManager {
    private static final float MIN_SCALE = 0.65f;
    private static final float MAX_SCALE = 1.75f;
    private static final float SCALE_STEP = 0.05f;
    /**
     * Built and subscribed during class initialisation, so the mouse handler is added once, on
     * first use.
     */
    private static final DraggableManager INSTANCE = createSubscribed();

    private final Map<String, PersistedLayout> layouts = new LinkedHashMap<>();
    /** Where each panel was last drawn, in framebuffer pixels. */
    private final Map<String, DragSession> drawnBounds = new LinkedHashMap<>();
    private String draggingId;
    private float grabOffsetX;
    private float grabOffsetY;

    /**
     * Package-private. Instances made directly are not subscribed to mouse events.
     */
    DraggableManager() {
    }

    public static DraggableManager getInstance() {
        return INSTANCE;
    }

    private static DraggableManager createSubscribed() {
        DraggableManager manager = new DraggableManager();
        Events.MOUSE_BUTTON.subscribe(manager::handleMouseButton);
        return manager;
    }

    /**
     * Called each frame with the panel's own position and drawn size; returns the position to draw
     * at: following an ongoing drag, else the stored layout, else the given one, clamped to the
     * screen.
     */
    public synchronized DragSession beginDrag(String id, float x, float y, float width, float height) {
        class_310 client = class_310.method_1551();
        // Without a window, the given position is returned unclamped and stored layouts are not
        // applied.
        if (client == null || client.method_22683() == null) {
            return new DragSession(id, x, y, width, height);
        }
        var window = client.method_22683();
        // The cursor is polled only for the panel being dragged.
        double[] cursor = id.equals(draggingId) ? pollCursor(client) : null;
        return place(id, x, y, width, height, window.method_4489(), window.method_4506(), cursor);
    }

    /** Records where the panel was drawn, so a press there grabs it. */
    public synchronized void endDrag(DragSession session) {
        if (session != null) {
            drawnBounds.put(session.id(), session);
        }
    }

    /** Mouse coordinates are GUI-scaled, as the chat screen reports them. */
    public synchronized boolean handleChatScroll(double mouseX, double mouseY, double verticalAmount) {
        class_310 client = class_310.method_1551();
        if (verticalAmount == 0.0 || client == null || client.method_22683() == null) {
            return false;
        }
        var window = client.method_22683();
        // Converts chat coordinates to framebuffer pixels, e.g. 1920 / 960 = 2.
        double ratio = window.method_4486() > 0 ? (double) window.method_4489() / window.method_4486() : 1.0;
        DragSession panel = panelAt(mouseX * ratio, mouseY * ratio);
        if (panel == null) {
            return false;
        }
        PersistedLayout previous = layouts.get(panel.id());
        // Each scroll event moves the scale by 0.05 whatever its amount, e.g. 1.0 becomes 1.05.
        // The result is kept within 0.65..1.75.
        float scale = (previous == null ? 1f : previous.scale()) + (verticalAmount > 0.0 ? SCALE_STEP : -SCALE_STEP);
        // Also stores the drawn position, so scrolling pins a panel with no stored layout where it
        // is drawn.
        store(panel.id(), panel.positionX(), panel.positionY(), clamp(scale, MIN_SCALE, MAX_SCALE),
                window.method_4489(), window.method_4506());
        return true;
    }

    public synchronized Map<String, PersistedLayout> snapshotPersistedLayouts() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(layouts));
    }

    /** Replaces every stored layout. */
    public synchronized void loadPersistedLayouts(Map<String, PersistedLayout> loaded) {
        // Copies the entries. A null map throws from putAll after the old layouts are already
        // cleared.
        layouts.clear();
        layouts.putAll(loaded);
    }

    synchronized DragSession place(String id, float x, float y, float width, float height,
            int viewportWidth, int viewportHeight, double[] cursor) {
        float positionX = x;
        float positionY = y;
        PersistedLayout layout = layouts.get(id);
        // An ongoing drag overrides the stored layout.
        if (id.equals(draggingId) && cursor != null) {
            positionX = (float) cursor[0] - grabOffsetX;
            positionY = (float) cursor[1] - grabOffsetY;
        } else if (layout != null) {
            // A stored x of 0.25 at 1920 pixels wide places the panel at 480.
            positionX = layout.position().x() * viewportWidth;
            positionY = layout.position().y() * viewportHeight;
        }
        // Keeps the whole panel on screen. A panel larger than the viewport is pinned to 0.
        return new DragSession(id,
                clamp(positionX, 0f, viewportWidth - width),
                clamp(positionY, 0f, viewportHeight - height),
                width, height);
    }

    /** Grabs the panel under the point (framebuffer pixels); true when one was grabbed. */
    synchronized boolean press(double x, double y) {
        DragSession panel = panelAt(x, y);
        if (panel == null) {
            return false;
        }
        draggingId = panel.id();
        // The grab offset keeps the grabbed point under the cursor instead of jumping to the
        // panel's corner.
        grabOffsetX = (float) x - panel.positionX();
        grabOffsetY = (float) y - panel.positionY();
        return true;
    }

    /** Drops the grabbed panel with the cursor at the point and stores its layout. */
    synchronized void release(double x, double y, int viewportWidth, int viewportHeight) {
        String id = draggingId;
        // Cleared first, so a release always ends the drag, even without drawn bounds.
        draggingId = null;
        DragSession drawn = id == null ? null : drawnBounds.get(id);
        if (drawn == null) {
            return;
        }
        float positionX = clamp((float) x - grabOffsetX, 0f, viewportWidth - drawn.width());
        float positionY = clamp((float) y - grabOffsetY, 0f, viewportHeight - drawn.height());
        // Updated now so a press before the next frame finds the panel at its new place.
        drawnBounds.put(id, new DragSession(id, positionX, positionY, drawn.width(), drawn.height()));
        PersistedLayout previous = layouts.get(id);
        // Moving keeps the stored scale, or 1 if none was stored.
        store(id, positionX, positionY, previous == null ? 1f : previous.scale(), viewportWidth, viewportHeight);
    }

    private void handleMouseButton(MouseButtonEvent event) {
        class_310 client = class_310.method_1551();
        if (event.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT || client == null || client.method_22683() == null) {
            return;
        }
        var window = client.method_22683();
        int viewportWidth = window.method_4489();
        int viewportHeight = window.method_4506();
        // Window coordinates can differ from framebuffer pixels, e.g. window 960 and framebuffer
        // 1920 doubles x.
        double x = toFramebuffer(event.cursorX(), window.method_4480(), viewportWidth);
        double y = toFramebuffer(event.cursorY(), window.method_4507(), viewportHeight);
        if (event.isPress()) {
            // A press grabs only while the current screen is a class_408. The event is cancelled
            // only when a panel was grabbed.
            if (client.field_1755 instanceof class_408 && press(x, y)) {
                event.cancel();
            }
        } else if (event.action() == GLFW.GLFW_RELEASE) {
            // Releases are handled on any screen, so a drag still ends if the chat closes first.
            release(x, y, viewportWidth, viewportHeight);
        }
    }

    private DragSession panelAt(double x, double y) {
        DragSession found = null;
        for (DragSession panel : drawnBounds.values()) {
            // Bounds are half-open, so a point on the right or bottom edge is outside.
            if (x >= panel.positionX() && x < panel.positionX() + panel.width()
                    && y >= panel.positionY() && y < panel.positionY() + panel.height()) {
                found = panel;
            }
        }
        return found;
    }

    private void store(String id, float x, float y, float scale, int viewportWidth, int viewportHeight) {
        NormalizedPosition position = new NormalizedPosition(
                viewportWidth > 0 ? x / viewportWidth : 0f,
                viewportHeight > 0 ? y / viewportHeight : 0f);
        layouts.put(id, new PersistedLayout(position, scale));
        // Every store reports a config change, one for each scroll event or release.
        ConfigManager.getInstance().notifyConfigChanged();
    }

    /** The cursor in framebuffer pixels, read from the window. */
    private static double[] pollCursor(class_310 client) {
        var window = client.method_22683();
        double[] windowX = new double[1];
        double[] windowY = new double[1];
        GLFW.glfwGetCursorPos(window.method_4490(), windowX, windowY);
        return new double[]{
                toFramebuffer(windowX[0], window.method_4480(), window.method_4489()),
                toFramebuffer(windowY[0], window.method_4507(), window.method_4506())};
    }

    private static double toFramebuffer(double windowCoordinate, int windowSize, int framebufferSize) {
        // A zero window size leaves the coordinate unchanged.
        return windowSize > 0 ? windowCoordinate * framebufferSize / windowSize : windowCoordinate;
    }

    private static float clamp(float value, float min, float max) {
        // max(min, max) handles an inverted range, giving min whenever max is below it.
        return Math.max(min, Math.min(Math.max(min, max), value));
    }

    /** A panel's position for this frame and the size it is drawn with. */
    @Environment(EnvType.CLIENT)
    public record DragSession(String id, float positionX, float positionY, float width, float height) {
    }

    /** A stored panel layout: position normalised to the viewport and a scale. */
    @Environment(EnvType.CLIENT)
    public record PersistedLayout(NormalizedPosition position, float scale) {
    }

    /** A position as fractions of the viewport width and height. */
    @Environment(EnvType.CLIENT)
    public record NormalizedPosition(float x, float y) {
    }
}
