/*
 * Queues draw callbacks in one static list and runs them in a single pass inside a pushed identity
 * matrix from method_51448, popped in finally, then empties the list so each queued task draws
 * once.
 */
package com.vallalor.render.utils;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public class OverlayRenderer {
  private static final List<RenderTask> renderTasks = new ArrayList<>();

  public static void addRenderTask(RenderTask task) {
    renderTasks.add(task);
  }

  public static void renderAll(class_332 context) {
    if (renderTasks.isEmpty()) {
      return;
    }

    context.method_51448().pushMatrix();
    context.method_51448().identity();
    try {
      for (RenderTask task : renderTasks) {
        task.render(context);
      }
    } finally {
      context.method_51448().popMatrix();
    }

    // Skipped when a task throws, so the queue then keeps its tasks until clear or the next
    // renderAll.
    renderTasks.clear();
  }

  @Environment(EnvType.CLIENT)
  public interface RenderTask {
    void render(class_332 drawContext);
  }

  /** Clears all queued render tasks. */
  public static void clear() {
    renderTasks.clear();
  }
}
