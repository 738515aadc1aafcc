// Stand-in for Minecraft's sound manager (SoundManager): prints each sound played.
package net.minecraft;

public class SoundManager {
	public void method_4873(class_1113 sound) {
		System.out.println("[sound] " + sound.getId() + " volume=" + sound.getVolume() + " pitch=" + sound.getPitch());
	}
}
