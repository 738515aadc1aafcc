package com.vallalor.menu;

import com.vallalor.mixin.MouseAccessor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/**
 * Frees the cursor while the menu is open and gives it back to the game when it closes. Holds no
 * state, so several instances may exist.
 */
@Environment(EnvType.CLIENT)
public final class MenuInputController {

    public void handleMenuOpening(class_310 client) {
        if (client != null) {
            // Runs on every opening, whatever screen is shown.
            client.mouse.unlockCursor();
        }
    }

    /**
     * Locks the cursor again only when no screen is open; a screen keeps its free cursor.
     */
    public void handleMenuClosing(class_310 client) {
        if (client != null && client.field_1755 == null) {
            client.mouse.lockCursor();
        }
    }

    /**
     * Shows the cursor whenever the mouse is not locked, e.g. while chat or the menu is open.
     */
    public void ensureCursorVisible(class_310 client) {
        if (client == null) {
            return;
        }
        // Read through the mouse accessor mixin.
        if (!((MouseAccessor) client.mouse).baltika$getCursorLocked()) {
            // This only sets the normal cursor mode. Nothing here hides the cursor.
            GLFW.glfwSetInputMode(client.method_22683().method_4490(), GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
        }
    }
}
