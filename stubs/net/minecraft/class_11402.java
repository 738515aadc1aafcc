// Stand-in for Minecraft's powder snow fog modifier: a type only (the stand-in has no powder snow, so the fog renderer has none).
package net.minecraft;

public abstract class class_11402 extends class_11400 {
}
