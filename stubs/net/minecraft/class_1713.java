// Stand-in for Minecraft's slot action type (SlotActionType): the actions the stand-in screen and this mod send.
package net.minecraft;

/**
 * Lacks Minecraft's clone and quick-craft actions.
 */
public enum class_1713 {
	/** Pick up / put down with the cursor. */
	PICKUP,
	/** Pick up all: gather items like the cursor's into it (a double click). */
	field_7793,
	/** Move the stack to the other part of the inventory. */
	field_7794,
	/** Swap with the hotbar slot given as button. */
	field_7791,
	/** Throw one item (button 0) or the stack (button 1). */
	field_7795
}
