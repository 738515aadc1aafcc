/*
 * Builds and hands out render layers for world shapes, each in a depth-tested and a no-depth-test
 * variant chosen by throughWalls. The two quad layers are created once at class load; line layers
 * are created on demand, one per rounded width and depth mode, and kept in two concurrent maps so
 * later calls with a matching width reuse the same instance.
 */
package com.vallalor.render.world;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_4668;

/** Central registry for render layers used when rendering in-world shapes. */
@Environment(EnvType.CLIENT)
public final class WorldRenderLayers {

  /**
   * Differs from POSITION_COLOR_QUADS_DEPTH only in name, pipeline location and
   * DepthTestFunction.NO_DEPTH_TEST, so quads draw regardless of geometry in front; culling and
   * depth writes stay on.
   */
  private static final class_1921 POSITION_COLOR_QUADS_NO_DEPTH =
      class_1921.method_24049(
          "baltikavisuals/world_pos_color_quads_no_depth",
          1024,
          false,
          true,
          class_10799.method_67887(
              RenderPipeline.builder(class_10799.field_56860)
                  .withLocation(class_2960.method_60655("baltikavisuals", "pipeline/world/pos_color_quads_no_depth"))
                  .withVertexFormat(class_290.field_1576, VertexFormat.class_5596.field_27382)
                  .withCull(true)
                  .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
                  .withDepthWrite(true)
                  .withBlend(BlendFunction.LIGHTNING)
                  .build()),
          class_1921.class_4688.method_23598().method_23617(false));

  private static final class_1921 POSITION_COLOR_QUADS_DEPTH =
      class_1921.method_24049(
          "baltikavisuals/world_pos_color_quads_depth",
          1024,
          false,
          true,
          class_10799.method_67887(
              RenderPipeline.builder(class_10799.field_56860)
                  .withLocation(class_2960.method_60655("baltikavisuals", "pipeline/world/pos_color_quads_depth"))
                  .withVertexFormat(class_290.field_1576, VertexFormat.class_5596.field_27382)
                  .withCull(true)
                  .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
                  .withDepthWrite(true)
                  .withBlend(BlendFunction.LIGHTNING)
                  .build()),
          class_1921.class_4688.method_23598().method_23617(false));

  /**
   * Line pipelines use a different base pipeline and vertex format from the quad layers and make
   * no withCull call; the two differ only in location and depth test.
   */
  private static final RenderPipeline LINES_NO_DEPTH_PIPELINE =
      class_10799.method_67887(
          RenderPipeline.builder(class_10799.field_56859)
              .withLocation(class_2960.method_60655("baltikavisuals", "pipeline/world/lines_no_depth"))
              .withVertexFormat(class_290.field_29337, VertexFormat.class_5596.field_27377)
              .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
              .withDepthWrite(true)
              .withBlend(BlendFunction.LIGHTNING)
              .build());

  private static final RenderPipeline LINES_DEPTH_PIPELINE =
      class_10799.method_67887(
          RenderPipeline.builder(class_10799.field_56859)
              .withLocation(class_2960.method_60655("baltikavisuals", "pipeline/world/lines_depth"))
              .withVertexFormat(class_290.field_29337, VertexFormat.class_5596.field_27377)
              .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
              .withDepthWrite(true)
              .withBlend(BlendFunction.LIGHTNING)
              .build());

  /**
   * Keyed by width times 100, rounded and floored at zero; one map per depth mode so both variants
   * of a width can exist.
   */
  private static final ConcurrentMap<Integer, class_1921> LINES_CACHE = new ConcurrentHashMap<>();
  private static final ConcurrentMap<Integer, class_1921> LINES_NO_DEPTH_CACHE = new ConcurrentHashMap<>();

  private WorldRenderLayers() {}

  /** Returns a layer suitable for drawing solid color quads in world space. */
  public static class_1921 getPositionColorQuads(boolean throughWalls) {
    return throughWalls ? POSITION_COLOR_QUADS_NO_DEPTH : POSITION_COLOR_QUADS_DEPTH;
  }

  /**
   * Returns a layer capable of drawing lines with the requested thickness. Values are cached based
   * on 1/100th of a pixel precision so the layer instance can be reused across frames.
   */
  public static class_1921 getLines(float width, boolean throughWalls) {
    // For width 1.5 the key is 150, and 1.504 rounds to the same key and gets the layer already
    // built for 1.5; any negative width maps to key 0.
    int key = Math.max(0, Math.round(width * 100f));
    ConcurrentMap<Integer, class_1921> cache = throughWalls ? LINES_NO_DEPTH_CACHE : LINES_CACHE;
    // computeIfAbsent builds at most one layer per key in this map, and the width of the first
    // call to reach a key decides that layer's line width.
    return cache.computeIfAbsent(key, ignored -> createLineLayer(width, throughWalls));
  }

  private static class_1921 createLineLayer(float width, boolean throughWalls) {
    // A width at or below zero passes OptionalDouble.empty() to class_4677; a small positive width
    // such as 0.003 still passes its own value though its key is 0.
    boolean defaultWidth = width <= 0f;
    // The name ends with the same rounded key the cache uses, so width 1.5 without throughWalls is
    // named baltikavisuals/world_lines_depth_150.
    return class_1921.method_24049(
        throughWalls
            ? "baltikavisuals/world_lines_no_depth_" + Math.max(0, Math.round(width * 100f))
            : "baltikavisuals/world_lines_depth_" + Math.max(0, Math.round(width * 100f)),
        1024,
        false,
        true,
        throughWalls ? LINES_NO_DEPTH_PIPELINE : LINES_DEPTH_PIPELINE,
        class_1921.class_4688.method_23598()
            .method_23609(
                new class_4668.class_4677(
                    defaultWidth ? OptionalDouble.empty() : OptionalDouble.of(width)))
            .method_23617(false));
  }
}
