// Stand-in for Minecraft's item entity render state (ItemEntityRenderState): a type only.
package net.minecraft;

public class class_10039 extends class_10017 {
}
