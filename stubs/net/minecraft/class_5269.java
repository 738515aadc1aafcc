// Stand-in for Minecraft's world properties type (only a constructor parameter of class_1937).
package net.minecraft;

public interface class_5269 {
}
