/*
 * Places a 90x38 panel through DraggableManager on each frame and checks that a drop far off the
 * 1280x720 screen is clamped back onto it, and that a press outside every panel grabs nothing and
 * leaves no persisted layout.
 */
package com.vallalor.ui.draggable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DraggableManagerTest {
    private static final int WIDTH = 1280;
    private static final int HEIGHT = 720;

    /** One frame of a 90x38 panel that wants to sit at (112, 62). */
    private static DraggableManager.DragSession frame(DraggableManager manager) {
        DraggableManager.DragSession session = manager.place("module.fps_hud", 112f, 62f, 90f, 38f, WIDTH, HEIGHT, null);
        manager.endDrag(session);
        return session;
    }

    @Test
    void droppedPanelIsClampedToTheScreen() {
        DraggableManager manager = new DraggableManager();
        frame(manager);
        // (120, 70) lies inside the panel spanning x 112 to 202 and y 62 to 100, so the press
        // grabs it.
        assertTrue(manager.press(120, 70));
        // Dropped at x 5000 and y −300; the next placement is clamped to x 1280 − 90 = 1190 and y
        // 0.
        manager.release(5000, -300, WIDTH, HEIGHT);

        DraggableManager.DragSession moved = frame(manager);
        assertEquals(WIDTH - 90f, moved.positionX());
        assertEquals(0f, moved.positionY());
    }

    @Test
    void pressOutsideEveryPanelGrabsNothing() {
        DraggableManager manager = new DraggableManager();
        frame(manager);
        // (600, 600) is outside the only panel, so nothing is grabbed.
        assertFalse(manager.press(600, 600));
        manager.release(700, 700, WIDTH, HEIGHT);
        // With no drag, the release must not record any layout to persist.
        assertTrue(manager.snapshotPersistedLayouts().isEmpty());
    }
}
