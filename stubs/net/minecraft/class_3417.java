// Stand-in for Minecraft's sound events (SoundEvents): the one the low-health alert plays.
package net.minecraft;

public class class_3417 {
	public static final SoundEventEntry field_14793 = new SoundEventEntry(new SoundEvent(class_2960.method_60655("minecraft", "alert")));
}
