// Stand-in for Minecraft's holder of the fire sprite id (ModelBaker): only the member this mod uses.
package net.minecraft;

public class class_1088 {
	public static final class_1058.Id field_5370 = new class_1058.Id(class_2960.method_60655("minecraft", "fire"));
}
