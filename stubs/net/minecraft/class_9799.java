// Stand-in for Minecraft's buffer allocator (BufferAllocator): only the members this mod calls.
package net.minecraft;

public class class_9799 implements AutoCloseable {
	/**
	 * Allocates nothing, unlike Minecraft's BufferAllocator, which reserves native memory of the
	 * given size.
	 */
	public class_9799(int size) {
	}

	@Override
	public void close() {
	}
}
