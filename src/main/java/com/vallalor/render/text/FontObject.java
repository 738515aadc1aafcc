package com.vallalor.render.text;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Handle of a named font passed to the renderer. No font files ship with the client, so every
 * handle draws with the game's own text renderer, scaled to the requested size.
 */
@Environment(EnvType.CLIENT)
public record FontObject(String name) {
}
