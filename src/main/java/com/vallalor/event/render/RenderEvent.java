package com.vallalor.event.render;

import com.vallalor.event.Event;
import com.vallalor.render.core.Renderer2D;
import com.vallalor.render.text.FontObject;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Published once per frame after the game's HUD is drawn. The renderer and the viewport size are
 * in framebuffer pixels.
 */
@Environment(EnvType.CLIENT)
public record RenderEvent(Renderer2D renderer, FontObject defaultFont, int viewportWidth, int viewportHeight)
        implements Event {
}
