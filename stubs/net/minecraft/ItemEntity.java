// Stand-in for Minecraft's dropped item entity (ItemEntity): a stack lying in the world.
package net.minecraft;

public class ItemEntity extends class_1297 {
	private final class_1799 stack;

	public ItemEntity(class_1937 world, class_1799 stack) {
		super(world, stack.method_7909().getId());
		this.stack = stack;
		this.width = 0.25F;
		this.height = 0.25F;
	}

	public class_1799 getStack() {
		return stack;
	}
}
