// Stand-in for Minecraft's sound event (SoundEvent): the sound's id.
package net.minecraft;

public record SoundEvent(class_2960 id) {
}
