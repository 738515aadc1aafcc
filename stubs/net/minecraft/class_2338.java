// Stand-in for Minecraft's block position (only a parameter type).
package net.minecraft;

public class class_2338 {
}
