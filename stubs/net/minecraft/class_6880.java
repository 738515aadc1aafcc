// Stand-in for Minecraft's registry entry (only a constructor parameter type of class_1937).
package net.minecraft;

public interface class_6880<T> {
}
