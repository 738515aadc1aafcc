// Stand-in for Minecraft's water fog modifier: a type only (the stand-in player never touches water, so the fog renderer has none).
package net.minecraft;

public abstract class class_11403 extends class_11400 {
}
