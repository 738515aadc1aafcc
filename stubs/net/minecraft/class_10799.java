// Stand-in for Minecraft's render pipeline registry (RenderPipelines): only the members this mod uses.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public class class_10799 {
	/** Base snippet for line pipelines. */
	public static final RenderPipeline.Snippet field_56859 = new RenderPipeline.Snippet();
	/** Base snippet for position-colour pipelines. */
	public static final RenderPipeline.Snippet field_56860 = new RenderPipeline.Snippet();

	public static RenderPipeline method_67887(RenderPipeline pipeline) {
		return pipeline;
	}
}
