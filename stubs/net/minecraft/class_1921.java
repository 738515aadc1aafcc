// Stand-in for Minecraft's render layer (RenderLayer): a name and a draw mode, for the frame summary.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;

public class class_1921 {
	public final String name;
	public final VertexFormat.class_5596 mode;

	public class_1921(String name, VertexFormat.class_5596 mode) {
		this.name = name;
		this.mode = mode;
	}

	/**
	 * Keeps only the name and the pipeline's draw mode; the size, flags and parameters are
	 * ignored.
	 */
	public static class_1921 method_24049(String name, int bufferSize, boolean crumbling, boolean translucent, RenderPipeline pipeline, class_4688 parameters) {
		return new class_1921(name, pipeline.mode);
	}

	/** Layer drawing textured quads with the given texture. */
	public static class_1921 method_65217(class_2960 texture) {
		return new class_1921("textured(" + texture + ")", VertexFormat.class_5596.field_27382);
	}

	/** Layer parameters. */
	public static class class_4688 {
		public static Builder method_23598() {
			return new Builder();
		}

		public static class Builder {
			public Builder method_23609(class_4668.class_4677 lineWidth) {
				return this;
			}

			public class_4688 method_23617(boolean outline) {
				return new class_4688();
			}
		}
	}
}
