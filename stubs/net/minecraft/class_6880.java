// Stand-in for Minecraft's registry entry (a constructor parameter type of class_1937; the type of a status effect).
package net.minecraft;

public interface class_6880<T> {
}
