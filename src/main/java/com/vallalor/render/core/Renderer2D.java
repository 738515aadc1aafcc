package com.vallalor.render.core;

import com.vallalor.render.text.FontObject;

import java.util.ArrayDeque;
import java.util.Deque;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * 2D drawing for one frame over the game's draw context, in framebuffer pixels. Text uses the
 * game's text renderer scaled to the requested pixel size, with y on the baseline. Alpha,
 * transforms and clips are tracked here: every colour is multiplied by the alpha stack, and
 * fills are trimmed to the clip (rounded clips clip as plain rectangles). Blur cannot be drawn
 * with plain fills, so blur is a translucent dark backdrop and shadows are a translucent fill.
 */
@Environment(EnvType.CLIENT)
public final class Renderer2D {
    /** Line height of the game's font at scale 1. */
    private static final float FONT_HEIGHT = 9f;
    /** Baseline below the top of a line, at scale 1. */
    private static final float FONT_ASCENT = 7f;

    private final class_332 context;
    private final class_327 textRenderer;
    private final Deque<Float> alphaStack = new ArrayDeque<>();
    private final Deque<float[]> transformStack = new ArrayDeque<>();
    private final Deque<float[]> clipStack = new ArrayDeque<>();
    private float alpha = 1f;
    /** Screen = local * scale + offset. */
    private float scale = 1f;
    private float offsetX;
    private float offsetY;
    /** Screen-space x0, y0, x1, y1, or null for no clip. */
    private float[] clip;
    /** Strength given to the latest prepareBlur or prepareBlurRegion. */
    private float blurStrength;

    /**
     * Starts a frame: the context's matrix is scaled by 1 / pixelScale (framebuffer pixels per GUI
     * unit) until {@link #end()}.
     */
    public Renderer2D(class_332 context, class_327 textRenderer, float pixelScale) {
        this.context = context;
        this.textRenderer = textRenderer;
        var matrices = context.method_51448();
        // Pushed here and popped in end(). Each renderer needs exactly one end() call to keep the
        // matrix stack balanced.
        matrices.pushMatrix();
        // A zero or negative pixel scale leaves the matrix unscaled instead of dividing by zero.
        float inverse = pixelScale > 0f ? 1f / pixelScale : 1f;
        matrices.scale(inverse, inverse);
    }

    /** Ends the frame, dropping whatever alpha, transform or clip was left pushed. */
    public void end() {
        alphaStack.clear();
        transformStack.clear();
        clipStack.clear();
        alpha = 1f;
        scale = 1f;
        offsetX = 0f;
        offsetY = 0f;
        clip = null;
        // Pops the matrix pushed in the constructor.
        context.method_51448().popMatrix();
    }

    public void text(FontObject font, float x, float y, float size, String text, int argb) {
        text(font, x, y, size, text, argb, "l");
    }

    /** Draws text with its baseline at y; align "r" puts the text's right edge at x. */
    public void text(FontObject font, float x, float y, float size, String text, int argb, String align) {
        int color = applyAlpha(argb);
        // Nothing is drawn for null or empty text, or once the alpha stack fades the colour to
        // zero.
        if (text == null || text.isEmpty() || (color >>> 24) == 0) {
            return;
        }
        // The font is drawn at size 9, so size 18 gives a text scale of 2.
        float textScale = size / FONT_HEIGHT;
        float width = textRenderer.method_1727(text) * textScale;
        float left = "r".equals(align) ? x - width : x;
        float screenX = left * scale + offsetX;
        // y is the baseline. At size 18 the top of the line is 7 * 2 = 14 units above it.
        float screenY = (y - FONT_ASCENT * textScale) * scale + offsetY;
        // Text entirely outside the clip is skipped. Text partly inside is drawn whole, since only
        // fill trims to the clip.
        if (clip != null && (screenX >= clip[2] || screenY >= clip[3]
                || screenX + width * scale <= clip[0] || screenY + size * scale <= clip[1])) {
            return;
        }
        var matrices = context.method_51448();
        matrices.pushMatrix();
        try {
            matrices.translate(screenX, screenY);
            matrices.scale(textScale * scale, textScale * scale);
            context.method_51433(textRenderer, text, 0, 0, color, false);
        } finally {
            // Popped in finally so a failed draw still leaves the matrix stack balanced.
            matrices.popMatrix();
        }
    }

    public TextMetrics measureText(FontObject font, String text, float size) {
        float textScale = size / FONT_HEIGHT;
        // Null or empty text has zero width but still a full line height.
        float width = text == null || text.isEmpty() ? 0f : textRenderer.method_1727(text) * textScale;
        return new TextMetrics(width, FONT_HEIGHT * textScale);
    }

    public void rect(float x, float y, float width, float height, int argb) {
        rect(x, y, width, height, 0f, argb);
    }

    public void rect(float x, float y, float width, float height, float radius, int argb) {
        int color = applyAlpha(argb);
        // Invisible colours and empty or negative boxes draw nothing.
        if ((color >>> 24) == 0 || width <= 0f || height <= 0f) {
            return;
        }
        float x0 = x * scale + offsetX;
        float y0 = y * scale + offsetY;
        float x1 = x0 + width * scale;
        float y1 = y0 + height * scale;
        // Radius is capped at half the shorter side, e.g. a 40 x 20 box with radius 30 gets r =
        // 10.
        float r = Math.min(radius * scale, Math.min(x1 - x0, y1 - y0) * 0.5f);
        if (r <= 0f) {
            fill(x0, y0, x1, y1, color);
            return;
        }
        // Corners are drawn as one-pixel rows, each inset by the circle's width at the row's
        // centre. With r = 4, row 0 has dy = 3.5 and an inset of about 2.06.
        for (int row = 0; row < Math.ceil(r); row++) {
            float inset = r - circleHalfWidth(r, r - row - 0.5f);
            // When r is not whole, the last corner row is only partly tall.
            float rowEnd = Math.min(row + 1f, r);
            fill(x0 + inset, y0 + row, x1 - inset, y0 + rowEnd, color);
            fill(x0 + inset, y1 - rowEnd, x1 - inset, y1 - row, color);
        }
        // The middle band fills between the top and bottom corner rows.
        fill(x0, y0 + r, x1, y1 - r, color);
    }

    public void rectOutline(float x, float y, float width, float height, float radius, int argb, float thickness) {
        int color = applyAlpha(argb);
        if ((color >>> 24) == 0 || width <= 0f || height <= 0f || thickness <= 0f) {
            return;
        }
        float x0 = x * scale + offsetX;
        float y0 = y * scale + offsetY;
        float x1 = x0 + width * scale;
        float y1 = y0 + height * scale;
        float t = thickness * scale;
        // A negative radius becomes 0, giving a plain rectangular outline.
        float r = Math.max(0f, Math.min(radius * scale, Math.min(x1 - x0, y1 - y0) * 0.5f));
        // Straight edges; with a radius the corner squares of side r are filled row by row below.
        float sideInset = r > 0f ? r : t;
        fill(x0 + r, y0, x1 - r, y0 + t, color);
        fill(x0 + r, y1 - t, x1 - r, y1, color);
        // Without a radius, the side bars start below the top and bottom bars, so translucent
        // corners are not filled twice and drawn darker.
        fill(x0, y0 + sideInset, x0 + t, y1 - sideInset, color);
        fill(x1 - t, y0 + sideInset, x1, y1 - sideInset, color);
        float innerRadius = r - t;
        for (int row = 0; row < Math.ceil(r); row++) {
            float dy = r - row - 0.5f;
            float outer = r - circleHalfWidth(r, dy);
            // Inside the inner circle the band ends at its edge. Rows above it, within the stroke
            // thickness, fill out to the corner square's inner edge.
            float inner = innerRadius > 0f && dy < innerRadius ? r - circleHalfWidth(innerRadius, dy) : r;
            float rowEnd = Math.min(row + 1f, r);
            fill(x0 + outer, y0 + row, x0 + inner, y0 + rowEnd, color);
            fill(x1 - inner, y0 + row, x1 - outer, y0 + rowEnd, color);
            fill(x0 + outer, y1 - rowEnd, x0 + inner, y1 - row, color);
            fill(x1 - inner, y1 - rowEnd, x1 - outer, y1 - row, color);
        }
    }

    /** A translucent fill grown by the softness around the box; the spread is not applied. */
    public void shadow(float x, float y, float width, float height, float radius, float softness, float spread, int argb) {
        // Softness grows the box and radius on every side, e.g. softness 4 turns a 10 x 10 box
        // into 18 x 18.
        rect(x - softness, y - softness, width + softness * 2f, height + softness * 2f, radius + softness, argb);
    }

    public void prepareBlur(float strength) {
        blurStrength = strength;
    }

    /** A dark backdrop over the box, half opaque at the prepared strength 25 and alpha 1, fainter below. */
    public void blur(float x, float y, float width, float height, float radius, float alpha) {
        // Strength 25 at alpha 1 gives alpha byte 0x80, and strength 12.5 gives 0x40. RGB is
        // black, and the alpha stack still applies in rect.
        float opacity = Math.max(0f, Math.min(1f, blurStrength / 25f)) * Math.max(0f, Math.min(1f, alpha));
        rect(x, y, width, height, radius, Math.round(opacity * 0x80) << 24);
    }

    public void prepareBlurRegion(float x, float y, float width, float height, float strength) {
        // Only the strength is kept. The region is used only when blurRegion draws.
        prepareBlur(strength);
    }

    public void blurRegion(float x, float y, float width, float height, float radius, float alpha) {
        blur(x, y, width, height, radius, alpha);
    }

    public void invalidateScreenBlur() {
    }

    /** Multiplies every later colour's alpha by the given factor until the matching pop. */
    public void pushAlpha(float factor) {
        alphaStack.push(alpha);
        // Factor is clamped to 0..1, and pushes multiply, so 0.5 inside 0.5 gives 0.25.
        alpha *= Math.max(0f, Math.min(1f, factor));
    }

    public void popAlpha() {
        // A pop with nothing pushed is ignored. The same holds for popTransform and popClipRect.
        if (!alphaStack.isEmpty()) {
            alpha = alphaStack.pop();
        }
    }

    /** Scales later drawing about the pivot. */
    public void pushScale(float factor, float pivotX, float pivotY) {
        transformStack.push(new float[]{scale, offsetX, offsetY});
        // Keeps the pivot fixed on screen. With scale 1, pivot 100 and factor 2, the offset drops
        // by 100 and the point 100 still maps to 100.
        offsetX += scale * pivotX * (1f - factor);
        offsetY += scale * pivotY * (1f - factor);
        scale *= factor;
    }

    public void pushTranslation(float dx, float dy) {
        transformStack.push(new float[]{scale, offsetX, offsetY});
        offsetX += scale * dx;
        offsetY += scale * dy;
    }

    /** Pops the latest scale or translation. */
    public void popTransform() {
        if (!transformStack.isEmpty()) {
            float[] saved = transformStack.pop();
            scale = saved[0];
            offsetX = saved[1];
            offsetY = saved[2];
        }
    }

    /** Restricts later drawing to the box, inside any clip already pushed. */
    public void pushClipRect(float x, float y, float width, float height) {
        // An empty array marks "no clip" because ArrayDeque does not accept null elements.
        clipStack.push(clip == null ? new float[0] : clip);
        float x0 = x * scale + offsetX;
        float y0 = y * scale + offsetY;
        // A negative width or height is treated as zero.
        float[] next = {x0, y0, x0 + Math.max(0f, width) * scale, y0 + Math.max(0f, height) * scale};
        if (clip != null) {
            // The intersection can be empty (x1 below x0), and fill then draws nothing.
            next = new float[]{Math.max(next[0], clip[0]), Math.max(next[1], clip[1]),
                    Math.min(next[2], clip[2]), Math.min(next[3], clip[3])};
        }
        clip = next;
    }

    /** Clips to the box; the corner radii are not applied. */
    public void pushRoundedClipRect(float x, float y, float width, float height,
            float topLeft, float topRight, float bottomRight, float bottomLeft) {
        pushClipRect(x, y, width, height);
    }

    /** Pops the latest clip of either kind. */
    public void popClipRect() {
        if (!clipStack.isEmpty()) {
            float[] saved = clipStack.pop();
            clip = saved.length == 0 ? null : saved;
        }
    }

    private int applyAlpha(int argb) {
        // Alpha 0x80 under a stacked alpha of 0.5 becomes 64.
        int a = Math.round(((argb >>> 24) & 0xFF) * alpha);
        return (a << 24) | (argb & 0xFFFFFF);
    }

    /** Fills a screen-space box, trimmed to the clip and rounded to whole pixels. */
    private void fill(float x0, float y0, float x1, float y1, int color) {
        if (clip != null) {
            x0 = Math.max(x0, clip[0]);
            y0 = Math.max(y0, clip[1]);
            x1 = Math.min(x1, clip[2]);
            y1 = Math.min(y1, clip[3]);
        }
        // Each edge is rounded on its own, so boxes sharing an edge meet on the same pixel with no
        // gap or overlap.
        int left = Math.round(x0);
        int top = Math.round(y0);
        int right = Math.round(x1);
        int bottom = Math.round(y1);
        // Also drops boxes that clipping or rounding emptied.
        if (right > left && bottom > top) {
            context.method_25294(left, top, right, bottom, color);
        }
    }

    /** Half the width of a circle of the radius at the distance from its centre line. */
    private static float circleHalfWidth(float radius, float distance) {
        // A distance beyond the radius gives 0 rather than the square root of a negative.
        return (float) Math.sqrt(Math.max(0f, radius * radius - distance * distance));
    }

    /** Size of a piece of text in renderer units. */
    @Environment(EnvType.CLIENT)
    public static final class TextMetrics {
        public final float width;
        public final float height;

        public TextMetrics(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }
}
