// Stand-in for Minecraft's sound instance (SoundInstance): what the sound manager plays.
package net.minecraft;

public interface class_1113 {
	class_2960 getId();

	float getVolume();

	float getPitch();

	enum class_1114 {
		field_5478
	}
}
