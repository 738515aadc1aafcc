// Stand-in for Minecraft's sound category (SoundCategory): master and players.
package net.minecraft;

public enum class_3419 {
	field_15250,
	field_15248
}
