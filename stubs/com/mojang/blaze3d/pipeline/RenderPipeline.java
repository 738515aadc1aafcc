// Stand-in for Mojang's GPU render pipeline: only the members this mod calls, plus the draw mode the recorder needs.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_2960;

public class RenderPipeline {
	public final VertexFormat.class_5596 mode;

	RenderPipeline(VertexFormat.class_5596 mode) {
		this.mode = mode;
	}

	public static Builder builder(Snippet... snippets) {
		return new Builder();
	}

	/** A shared set of pipeline defaults. */
	public static final class Snippet {
	}

	/**
	 * This stub keeps only the draw mode; Minecraft's builder records every setting.
	 */
	public static class Builder {
		private VertexFormat.class_5596 mode = VertexFormat.class_5596.field_27382;

		public Builder withLocation(class_2960 location) {
			return this;
		}

		public Builder withVertexFormat(VertexFormat format, VertexFormat.class_5596 mode) {
			this.mode = mode;
			return this;
		}

		public Builder withCull(boolean cull) {
			return this;
		}

		public Builder withDepthTestFunction(DepthTestFunction function) {
			return this;
		}

		public Builder withDepthWrite(boolean write) {
			return this;
		}

		public Builder withBlend(BlendFunction blend) {
			return this;
		}

		public RenderPipeline build() {
			return new RenderPipeline(mode);
		}
	}
}
