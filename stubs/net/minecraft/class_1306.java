// Stand-in for Minecraft's arm enum (Arm): field_6183 is the main (right) arm.
package net.minecraft;

public enum class_1306 {
	LEFT,
	field_6183
}
