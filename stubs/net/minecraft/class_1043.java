// Stand-in for Minecraft's texture backed by a CPU-side image (NativeImageBackedTexture): only the members this mod calls.
package net.minecraft;

public class class_1043 {
	private final class_1011 image;

	public class_1043(class_1011 image) {
		this.image = image;
	}

	public class_1011 method_4525() {
		return image;
	}

	/** Uploads the image to the GPU: nothing to do here. */
	public void method_4524() {
	}
}
