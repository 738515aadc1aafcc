// Stand-in for Minecraft's inventory interface (Inventory): only the members this mod and the stand-in call.
package net.minecraft;

public interface class_1263 {
	class_1799 method_5438(int slot);

	int method_5439();

	void setStack(int slot, class_1799 stack);
}
