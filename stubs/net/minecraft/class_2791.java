// Stand-in for Minecraft's chunk (only a return type; the stand-in world has no chunks).
package net.minecraft;

public class class_2791 {
}
