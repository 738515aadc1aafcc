package com.vallalor.render.utils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/** Shared panel rendering helpers for background/shadow/border/progress rendering. */
@Environment(EnvType.CLIENT)
public class PanelRenderer {

  /** Draws a simple rounded-like rect by filling three rectangles. */
  public static void drawRoundedRect(
      class_332 drawContext,
      int x,
      int y,
      int width,
      int height,
      int radius,
      int color) {
    // Fill main body
    drawContext.method_25294(x + radius, y, x + width - radius, y + height, color);
    // Left/Right side fills
    drawContext.method_25294(x, y + radius, x + width, y + height - radius, color);
    // Center fill
    drawContext.method_25294(x + radius, y + radius, x + width - radius, y + height - radius, color);
  }

  /**
   * Draws a panel with a soft shadow behind it. The shadow is drawn as a translucent fill slightly
   * offset to the right/bottom.
   */
  public static void drawPanelWithShadow(
      class_332 drawContext,
      int x,
      int y,
      int width,
      int height,
      int bgColor,
      int shadowColor) {
    // Shadow layer (offset)
    int offset = 2;
    // Semi-transparent version of the shadow color
    int alpha = (shadowColor >> 24) & 0xFF;
    // The & 0xFF above undoes the sign extension of >> 24 for colors with the top bit set. Halving
    // then gives, e.g., alpha 0xFF to 127 and 0x80 to 64.
    alpha = alpha / 2; // Make shadow less opaque
    // Keeps the original RGB with the halved alpha. The panel is drawn after the shadow, so only
    // the 2-pixel strip to the right and bottom stays visible.
    int transparentShadow = (alpha << 24) | (shadowColor & 0x00FFFFFF);

    // Simple drop shadow effect
    drawContext.method_25294(
        x + offset, y + offset, x + width + offset, y + height + offset, transparentShadow);

    // Main panel
    drawContext.method_25294(x, y, x + width, y + height, bgColor);
  }

  /** Draws a bordered panel by rendering a border rectangle and filling the inner area. */
  public static void drawBorderedPanel(
      class_332 drawContext,
      int x,
      int y,
      int width,
      int height,
      int bgColor,
      int borderColor,
      int borderWidth) {
    // Draw border rectangle
    drawContext.method_25294(x, y, x + width, y + height, borderColor);
    // Fill the center to create a border effect
    drawContext.method_25294(
        x + borderWidth,
        y + borderWidth,
        x + width - borderWidth,
        y + height - borderWidth,
        bgColor);
  }

  /* Draw horizontal progress bar (background + foreground). */
  public static void drawProgressBar(
      class_332 drawContext,
      int x,
      int y,
      int width,
      int height,
      float progress,
      int bgColor,
      int fgColor) {
    // Background spans the full width whatever the progress.
    drawContext.method_25294(x, y, x + width, y + height, bgColor);
    // The cast truncates toward zero, e.g. width 100 and progress 0.456 fill 45 pixels. Progress
    // is not clamped, so values above 1 extend the fill past the background.
    int fillWidth = (int) (width * progress);
    // Progress at or below zero, or below 1 / width, draws the background alone.
    if (fillWidth > 0) {
      drawContext.method_25294(x, y, x + fillWidth, y + height, fgColor);
    }
  }
}
