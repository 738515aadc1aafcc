// Stand-in for Minecraft's registry entry of a sound event: comp_349() is the sound event.
package net.minecraft;

public record SoundEventEntry(SoundEvent comp_349) {
}
