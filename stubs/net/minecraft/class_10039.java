// Stand-in for Minecraft's item entity render state (ItemEntityRenderState): the dropped stack and where it is drawn.
package net.minecraft;

public class class_10039 extends class_10017 {
	public class_1799 stack = class_1799.field_8037;
	public class_243 pos;
}
