// Stand-in for Minecraft's default list type (DefaultedList): a plain list.
package net.minecraft;

import java.util.ArrayList;

/**
 * Accepts null elements, unlike Minecraft's list, which rejects them.
 */
public class class_2371<E> extends ArrayList<E> {
}
