// Stand-in for Minecraft's overlay texture (OverlayTexture): the 16x16 hurt/flash image and its packing helpers.
package net.minecraft;

public class class_4608 {
	private final class_1043 field_21013 = new class_1043(new class_1011(16, 16));

	/** Rows 0-7 hold the hurt tint, rows 8-15 white fading across the columns. */
	public class_4608() {
		class_1011 image = field_21013.method_4525();
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				int alpha = (int) ((1.0F - x / 15.0F * 0.75F) * 255.0F);
				image.method_61941(x, y, y < 8 ? 0xB2FF0000 : alpha << 24 | 0xFFFFFF);
			}
		}
		field_21013.method_4524();
	}

	/** Column (u) for a flash progress of 0..1. */
	public static int method_23210(float progress) {
		return (int) (progress * 15.0F);
	}

	/** Row (v): a hurt row when true, a plain row otherwise. */
	public static int method_23212(boolean hurt) {
		return hurt ? 3 : 10;
	}

	public static int method_23625(int u, int v) {
		return u | v << 16;
	}

	/** The image colour a packed overlay value samples. */
	public int getColor(int overlay) {
		return field_21013.method_4525().getColor(overlay & 0xFFFF, overlay >>> 16);
	}
}
