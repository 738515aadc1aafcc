// Stand-in for Minecraft's entity render state (EntityRenderState): a type only.
package net.minecraft;

public class class_10017 {
}
