// Stand-in for Minecraft's chat message indicator (MessageIndicator).
package net.minecraft;

/**
 * Has no fields, unlike Minecraft's MessageIndicator.
 */
public class class_7591 {
}
