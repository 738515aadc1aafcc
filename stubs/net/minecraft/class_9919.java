// Stand-in for Minecraft's inactivity frame limiter (InactivityFpsLimiter): the frame limit option (120), menus are capped at 60 frames.
package net.minecraft;

public class class_9919 {
	private int field_52732 = 120;

	public int update() {
		return class_310.method_1551().field_1755 != null ? Math.min(field_52732, 60) : field_52732;
	}
}
