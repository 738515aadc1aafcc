/*
 * Emits world-space quads, boxes and lines into buffers fetched per call, holding only the camera
 * position and the vertexConsumers provider. Each draw method takes its buffer from the layer, its
 * matrix from stack.method_23760().method_23761(), shifts its input by cameraPos and passes float
 * coordinates to emitQuad or emitLine, with field_1352, field_1351 and field_1350 read as x, y and
 * z.
 */
package com.vallalor.render.world;

import com.vallalor.event.render.WorldRenderEvent;
import com.vallalor.render.utils.Color;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Matrix4f;

/**
 * Helper for emitting 3D primitives during world rendering hooks. Instances do not own buffers;
 * they simply wrap the supplied vertex consumer provider and translate positions by the active
 * camera.
 */
@Environment(EnvType.CLIENT)
public record WorldRenderContext(class_243 cameraPos, class_4597 vertexConsumers) {

  /**
   * Reads the camera position from the client through field_1773.method_19418().method_19326(),
   * for callers that have a client but no event.
   */
  public WorldRenderContext(class_310 client, class_4597 vertexConsumers) {
    this(client.field_1773.method_19418().method_19326(), vertexConsumers);
  }

  /**
   * Copies the camera position and consumers straight from the event, so shapes are offset by the
   * camera that the event reports.
   */
  public static WorldRenderContext from(WorldRenderEvent event) {
    return new WorldRenderContext(event.cameraPos(), event.consumers());
  }

  /** Draws a filled quad starting at the world {@code position} with the given size. */
  public void drawFilledQuad(
      class_4587 stack, class_1921 layer, class_243 position, float width, float height, int argb) {

    class_4588 buffer = vertexConsumers.getBuffer(layer);
    Matrix4f matrix = stack.method_23760().method_23761();

    class_243 root = position.method_1020(cameraPos);
    // The quad lies in a plane of constant z, stretching width along x and height along y from
    // root; for root (1, 2, 3), width 2 and height 1 the corners are (1,2,3), (3,2,3), (3,3,3),
    // (1,3,3).
    emitQuad(buffer, matrix, (float) root.field_1352, (float) root.field_1351, (float) root.field_1350, width, height, argb);
  }

  /** Draws a filled axis aligned box. */
  public void drawFilledBox(
      class_4587 stack, class_1921 layer, class_243 min, float sizeX, float sizeY, float sizeZ, int argb) {
    // Turns min plus sizes into a class_238 and delegates; min (0, 64, 0) with sizes 1, 2, 1 gives
    // corners (0, 64, 0) and (1, 66, 1).
    drawFilledBox(stack, layer, new class_238(min.field_1352, min.field_1351, min.field_1350, min.field_1352 + sizeX, min.field_1351 + sizeY, min.field_1350 + sizeZ), argb);
  }

  /** Draws a filled axis aligned box. */
  public void drawFilledBox(class_4587 stack, class_1921 layer, class_238 box, int argb) {
    // Six faces of four vertices each are emitted, 24 vertices in all; the corner order within
    // each face sets its winding, which matters for layers with culling on, such as those from
    // WorldRenderLayers.getPositionColorQuads.
    class_4588 buffer = vertexConsumers.getBuffer(layer);
    Matrix4f matrix = stack.method_23760().method_23761();

    // Subtracting in double before the float cast keeps precision at large world coordinates,
    // where a float could not hold small offsets.
    float x1 = (float) (box.field_1323 - cameraPos.field_1352);
    float y1 = (float) (box.field_1322 - cameraPos.field_1351);
    float z1 = (float) (box.field_1321 - cameraPos.field_1350);
    float x2 = (float) (box.field_1320 - cameraPos.field_1352);
    float y2 = (float) (box.field_1325 - cameraPos.field_1351);
    float z2 = (float) (box.field_1324 - cameraPos.field_1350);

    // Front (-Z)
    emitQuad(buffer, matrix, x1, y1, z1, x2, y1, z1, x2, y2, z1, x1, y2, z1, argb);
    // Back (+Z)
    emitQuad(buffer, matrix, x2, y1, z2, x1, y1, z2, x1, y2, z2, x2, y2, z2, argb);
    // Left (-X)
    emitQuad(buffer, matrix, x1, y1, z2, x1, y1, z1, x1, y2, z1, x1, y2, z2, argb);
    // Right (+X)
    emitQuad(buffer, matrix, x2, y1, z1, x2, y1, z2, x2, y2, z2, x2, y2, z1, argb);
    // Top (+Y)
    emitQuad(buffer, matrix, x1, y2, z1, x2, y2, z1, x2, y2, z2, x1, y2, z2, argb);
    // Bottom (-Y)
    emitQuad(buffer, matrix, x1, y1, z2, x2, y1, z2, x2, y1, z1, x1, y1, z1, argb);
  }

  /** Draws the outline of an axis aligned box using GL lines. */
  public void drawBoxOutline(class_4587 stack, class_1921 layer, class_238 box, int argb) {
    class_4588 buffer = vertexConsumers.getBuffer(layer);
    Matrix4f matrix = stack.method_23760().method_23761();

    // Same camera shift as drawFilledBox; the twelve edges below go out as 24 separate endpoints,
    // two per emitLine call, with no shared vertices.
    float x1 = (float) (box.field_1323 - cameraPos.field_1352);
    float y1 = (float) (box.field_1322 - cameraPos.field_1351);
    float z1 = (float) (box.field_1321 - cameraPos.field_1350);
    float x2 = (float) (box.field_1320 - cameraPos.field_1352);
    float y2 = (float) (box.field_1325 - cameraPos.field_1351);
    float z2 = (float) (box.field_1324 - cameraPos.field_1350);

    // Bottom
    emitLine(buffer, matrix, x1, y1, z1, x2, y1, z1, argb);
    emitLine(buffer, matrix, x2, y1, z1, x2, y1, z2, argb);
    emitLine(buffer, matrix, x2, y1, z2, x1, y1, z2, argb);
    emitLine(buffer, matrix, x1, y1, z2, x1, y1, z1, argb);

    // Top
    emitLine(buffer, matrix, x1, y2, z1, x2, y2, z1, argb);
    emitLine(buffer, matrix, x2, y2, z1, x2, y2, z2, argb);
    emitLine(buffer, matrix, x2, y2, z2, x1, y2, z2, argb);
    emitLine(buffer, matrix, x1, y2, z2, x1, y2, z1, argb);

    // Verticals
    emitLine(buffer, matrix, x1, y1, z1, x1, y2, z1, argb);
    emitLine(buffer, matrix, x2, y1, z1, x2, y2, z1, argb);
    emitLine(buffer, matrix, x2, y1, z2, x2, y2, z2, argb);
    emitLine(buffer, matrix, x1, y1, z2, x1, y2, z2, argb);
  }

  /** Draws a single line segment from {@code start} to {@code end}. */
  public void drawLine(class_4587 stack, class_1921 layer, class_243 start, class_243 end, int argb) {
    class_4588 buffer = vertexConsumers.getBuffer(layer);
    Matrix4f matrix = stack.method_23760().method_23761();

    // Both endpoints are made relative to cameraPos through method_1020 before narrowing to float.
    class_243 origin = start.method_1020(cameraPos);
    class_243 target = end.method_1020(cameraPos);

    emitLine(buffer, matrix, (float) origin.field_1352, (float) origin.field_1351, (float) origin.field_1350,
        (float) target.field_1352, (float) target.field_1351, (float) target.field_1350, argb);
  }

  /**
   * Expands origin and size into corners (x, y), (x+width, y), (x+width, y+height), (x, y+height),
   * all at the same z.
   */
  private static void emitQuad(
      class_4588 buffer,
      Matrix4f matrix,
      float x,
      float y,
      float z,
      float width,
      float height,
      int argb) {

    emitQuad(
        buffer,
        matrix,
        x,
        y,
        z,
        x + width,
        y,
        z,
        x + width,
        y + height,
        z,
        x,
        y + height,
        z,
        argb);
  }

  /**
   * Writes one quad as four vertices in the given order, each transformed with matrix and given
   * the same color channels, split once from argb through Color; no normal is written, unlike
   * emitLine.
   */
  private static void emitQuad(
      class_4588 buffer,
      Matrix4f matrix,
      float x1,
      float y1,
      float z1,
      float x2,
      float y2,
      float z2,
      float x3,
      float y3,
      float z3,
      float x4,
      float y4,
      float z4,
      int argb) {

    final int r = Color.red(argb);
    final int g = Color.green(argb);
    final int b = Color.blue(argb);
    final int a = Color.alpha(argb);

    buffer.method_22918(matrix, x1, y1, z1).method_1336(r, g, b, a);
    buffer.method_22918(matrix, x2, y2, z2).method_1336(r, g, b, a);
    buffer.method_22918(matrix, x3, y3, z3).method_1336(r, g, b, a);
    buffer.method_22918(matrix, x4, y4, z4).method_1336(r, g, b, a);
  }

  /**
   * Writes one line segment as two vertices that both carry the same direction from the first
   * point toward the second.
   */
  private static void emitLine(
      class_4588 buffer,
      Matrix4f matrix,
      float x1,
      float y1,
      float z1,
      float x2,
      float y2,
      float z2,
      int argb) {

    // direction is the vector from (x1, y1, z1) to (x2, y2, z2) passed through method_1029; it
    // goes to method_22914 on both endpoints.
    class_243 direction = new class_243(x2 - x1, y2 - y1, z2 - z1).method_1029();
    float nx = (float) direction.field_1352;
    float ny = (float) direction.field_1351;
    float nz = (float) direction.field_1350;

    final int r = Color.red(argb);
    final int g = Color.green(argb);
    final int b = Color.blue(argb);
    final int a = Color.alpha(argb);

    buffer
        .method_22918(matrix, x1, y1, z1)
        .method_1336(r, g, b, a)
        .method_22914(nx, ny, nz);
    buffer
        .method_22918(matrix, x2, y2, z2)
        .method_1336(r, g, b, a)
        .method_22914(nx, ny, nz);
  }
}
