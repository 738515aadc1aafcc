// Stand-in for Minecraft's dimension type (only a type argument).
package net.minecraft;

public class class_2874 {
}
