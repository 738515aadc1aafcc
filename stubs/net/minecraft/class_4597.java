// Stand-in for Minecraft's vertex consumer provider (VertexConsumerProvider): records what is drawn per render layer.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;

public interface class_4597 {
	class_4588 getBuffer(class_1921 layer);

	static class_4598 method_22991(class_9799 allocator) {
		// The allocator is ignored here, unlike Minecraft, which buffers vertices in it.
		return new class_4598();
	}

	/** Immediate provider: counts vertices per layer until method_22993 adds them to the frame tally. */
	class class_4598 implements class_4597 {
		private static final Map<String, int[]> DRAWN = new LinkedHashMap<>();
		private static final List<String> NOTES = new ArrayList<>();
		private final Map<class_1921, Counter> pending = new LinkedHashMap<>();

		@Override
		public class_4588 getBuffer(class_1921 layer) {
			return pending.computeIfAbsent(layer, ignored -> new Counter());
		}

		/** Draws the buffered layers: their lines and quads join the frame tally. */
		public void method_22993() {
			pending.forEach((layer, counter) -> {
				int[] total = DRAWN.computeIfAbsent(layer.name, ignored -> new int[3]);
				total[0] += layer.mode.lines(counter.vertices);
				total[1] += layer.mode.quads(counter.vertices);
				total[2] = counter.color;
			});
			pending.clear();
		}

		/** Adds a non-geometry entry (name tag, hurt tint) to the frame tally. */
		public static void note(String entry) {
			NOTES.add(entry);
		}

		/** Returns the tally as "[world] layer lines=n quads=m color=#AARRGGBB; ..." (the last vertex colour; empty when nothing was drawn) and clears it. */
		public static String drainSummary() {
			List<String> parts = new ArrayList<>();
			DRAWN.forEach((name, total) -> {
				if (total[0] > 0 || total[1] > 0) {
					parts.add(name + " lines=" + total[0] + " quads=" + total[1] + String.format(" color=#%08X", total[2]));
				}
			});
			parts.addAll(NOTES);
			DRAWN.clear();
			NOTES.clear();
			return parts.isEmpty() ? "" : "[world] " + String.join("; ", parts);
		}

		private static final class Counter implements class_4588 {
			private int vertices;
			private int color;

			@Override
			public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
				vertices++;
				return this;
			}

			@Override
			public class_4588 method_1336(int red, int green, int blue, int alpha) {
				color = alpha << 24 | red << 16 | green << 8 | blue;
				return this;
			}

			@Override
			public class_4588 method_22915(float red, float green, float blue, float alpha) {
				return method_1336((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
			}

			@Override
			public class_4588 method_39415(int argb) {
				color = argb;
				return this;
			}

			@Override
			public class_4588 method_22913(float u, float v) {
				return this;
			}

			@Override
			public class_4588 method_22914(float x, float y, float z) {
				return this;
			}
		}
	}
}
