/*
 * Keeps one shared picker state, reached through getInstance. open converts the setting's ARGB
 * into hue, saturation and brightness (each 0..1) plus alpha, and each later click edits one of
 * those four floats and rebuilds the ARGB through currentArgb. The edited colour lives only in
 * these floats: each accepted click writes it back to the setting, and render draws both the
 * controls and their markers from them. handleMouseClick and render share fixed positions for the
 * square (x+12, 160 px), the hue bar (x+184, 20 wide) and the alpha bar (x+12, y+182, 192 by 16).
 */
package com.vallalor.menu.settings;

import com.vallalor.module.setting.ColorSetting;
import com.vallalor.render.core.Renderer2D;
import com.vallalor.render.text.FontRegistry;
import com.vallalor.render.utils.Color;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Colour picker popup for a ColorSetting: a saturation/brightness square, a hue bar and an alpha
 * bar. A click sets the value under the cursor and writes it to the setting at once; a click
 * outside closes the popup.
 */
@Environment(EnvType.CLIENT)
public final class ColorPickerPopupManager {
    private static final ColorPickerPopupManager INSTANCE = new ColorPickerPopupManager();
    private static final float WIDTH = 216f;
    private static final float HEIGHT = 244f;
    private static final float SQUARE = 160f;
    private static final int CELLS = 16;
    private static final int HUE_STEPS = 32;

    /**
     * Null whenever the picker is closed; it is only dereferenced while open is true.
     */
    private ColorSetting setting;
    private boolean open;
    private float x;
    private float y;
    private float hue;
    private float saturation;
    private float brightness;
    private float alpha;

    private ColorPickerPopupManager() {
    }

    public static ColorPickerPopupManager getInstance() {
        return INSTANCE;
    }

    public void open(ColorSetting setting, double anchorX, double anchorY) {
        int argb = setting.getValue().argb();
        // RGBtoHSB returns hue, saturation and brightness, each in 0..1, matching the ranges the
        // click handlers write.
        float[] hsb = java.awt.Color.RGBtoHSB(Color.red(argb), Color.green(argb), Color.blue(argb), null);
        this.setting = setting;
        this.hue = hsb[0];
        this.saturation = hsb[1];
        this.brightness = hsb[2];
        // Alpha scaled to 0..1, e.g. 128 becomes about 0.502.
        this.alpha = Color.alpha(argb) / 255f;
        this.open = true;
        float maxX = 1280f;
        float maxY = 720f;
        class_310 client = class_310.method_1551();
        if (client != null && client.method_22683() != null) {
            maxX = client.method_22683().method_4489();
            maxY = client.method_22683().method_4506();
        }
        // Unlike the anchor, the popup is kept 8 px inside the bounds. For example, anchorX 1100
        // with maxX 1280 gives min(1100, 1056) = 1056.
        this.x = (float) Math.max(8.0, Math.min(anchorX, maxX - WIDTH - 8.0));
        this.y = (float) Math.max(8.0, Math.min(anchorY, maxY - HEIGHT - 8.0));
    }

    public void close() {
        open = false;
        setting = null;
    }

    public boolean handleMouseClick(double mouseX, double mouseY, int button) {
        if (!open) {
            return false;
        }
        if (!contains(x, y, WIDTH, HEIGHT, mouseX, mouseY)) {
            close();
            return true;
        }
        // Any mouse button edits the colour. A click 80 px right of and 40 px below the square's
        // corner gives saturation 0.5 and brightness 0.75, since brightness runs from 1 at the top
        // down.
        if (contains(x + 12f, y + 12f, SQUARE, SQUARE, mouseX, mouseY)) {
            saturation = clamp01((float) (mouseX - x - 12f) / SQUARE);
            brightness = 1f - clamp01((float) (mouseY - y - 12f) / SQUARE);
        } else if (contains(x + 184f, y + 12f, 20f, SQUARE, mouseX, mouseY)) {
            // Hue runs 0 at the top to 1 at the bottom; both ends are red.
            hue = clamp01((float) (mouseY - y - 12f) / SQUARE);
        } else if (contains(x + 12f, y + 182f, 192f, 16f, mouseX, mouseY)) {
            alpha = clamp01((float) (mouseX - x - 12f) / 192f);
        } else {
            // Clicks on gaps, the swatch or the hex text are consumed without changing the
            // setting.
            return true;
        }
        // Written on every accepted click, so the setting changes immediately with no cancel step.
        setting.setValue(ColorSetting.ColorValue.fromArgb(currentArgb()));
        return true;
    }

    public boolean handleMouseScroll(double mouseX, double mouseY, double horizontal, double vertical) {
        // Unlike clicks, scrolls are consumed only when the cursor is over the popup.
        return open && contains(x, y, WIDTH, HEIGHT, mouseX, mouseY);
    }

    public void render(Renderer2D renderer) {
        if (!open) {
            return;
        }
        renderer.shadow(x, y, WIDTH, HEIGHT, 12f, 6f, 1f, 0x44000000);
        renderer.rect(x, y, WIDTH, HEIGHT, 12f, 0xFF1B1B1B);
        renderer.rectOutline(x, y, WIDTH, HEIGHT, 12f, 0xFF3A3A3A, 1f);
        // Each cell is 10 px and is coloured at its centre, so column 0 uses saturation 0.03125
        // rather than 0.
        float cell = SQUARE / CELLS;
        for (int column = 0; column < CELLS; column++) {
            for (int row = 0; row < CELLS; row++) {
                int rgb = java.awt.Color.HSBtoRGB(hue, (column + 0.5f) / CELLS, 1f - (row + 0.5f) / CELLS);
                renderer.rect(x + 12f + column * cell, y + 12f + row * cell, cell, cell, rgb);
            }
        }
        // 160 / 32 = 5 px per hue band, each sampled at its centre.
        float step = SQUARE / HUE_STEPS;
        for (int index = 0; index < HUE_STEPS; index++) {
            renderer.rect(x + 184f, y + 12f + index * step, 20f, step, java.awt.Color.HSBtoRGB((index + 0.5f) / HUE_STEPS, 1f, 1f));
        }
        int color = currentArgb();
        // 16 cells of 12 px fill the 192 px alpha bar; each passes its centre fraction to
        // Color.getRGB along with the current colour.
        for (int index = 0; index < CELLS; index++) {
            renderer.rect(x + 12f + index * 12f, y + 182f, 12f, 16f, Color.getRGB(color, (index + 0.5f) / CELLS));
        }
        // Markers use the same mappings as handleMouseClick, so a click lands the marker under the
        // cursor.
        renderer.rectOutline(x + 12f + saturation * SQUARE - 3f, y + 12f + (1f - brightness) * SQUARE - 3f, 6f, 6f, 3f, 0xFFFFFFFF, 1f);
        renderer.rectOutline(x + 182f, y + 12f + hue * SQUARE - 2f, 24f, 4f, 1f, 0xFFFFFFFF, 1f);
        renderer.rectOutline(x + 12f + alpha * 192f - 2f, y + 180f, 4f, 20f, 1f, 0xFFFFFFFF, 1f);
        renderer.rect(x + 12f, y + 208f, 24f, 24f, 6f, color);
        // %08X prints all eight hex digits, so a zero alpha byte still shows.
        renderer.text(FontRegistry.INTER_SEMIBOLD, x + 44f, y + 225f, 14f, String.format(Locale.ROOT, "#%08X", color), 0xFFF3F3F3);
    }

    private int currentArgb() {
        // HSBtoRGB yields an opaque RGB value, and Color.getRGB then combines it with the alpha
        // fraction.
        return Color.getRGB(java.awt.Color.HSBtoRGB(hue, saturation, brightness), alpha);
    }

    private static float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private static boolean contains(float bx, float by, float width, float height, double px, double py) {
        // Edges are inclusive, so a click exactly on a control's border still counts as inside.
        return px >= bx && px <= bx + width && py >= by && py <= by + height;
    }
}
