// Stand-in for Minecraft's item tag constants (ItemTags): only the tag this mod reads.
package net.minecraft;

public class class_3489 {
	/** Items that get the custom swing: the swords. */
	public static final ItemTag field_42611 = new ItemTag(class_1802.DIAMOND_SWORD);
}
