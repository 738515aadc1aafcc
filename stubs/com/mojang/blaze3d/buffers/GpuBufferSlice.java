// Stand-in for Mojang's GPU buffer slice: a plain value passed to the world renderer.
package com.mojang.blaze3d.buffers;

public final class GpuBufferSlice {
}
