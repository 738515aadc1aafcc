// Stand-in for Minecraft's lava fog modifier: a type only (the stand-in has no lava, so the fog renderer has none).
package net.minecraft;

public abstract class class_11401 extends class_11400 {
}
