// Stand-in for Minecraft's screen slot (Slot): a view of one inventory index at a screen position.
package net.minecraft;

public class class_1735 {
	public final class_1263 field_7871;
	private final int field_7875;
	public final int field_7873;
	public final int field_7872;
	/** Id of the slot within its screen handler. */
	public int field_7874;

	public class_1735(class_1263 inventory, int index, int x, int y) {
		this.field_7871 = inventory;
		this.field_7875 = index;
		this.field_7873 = x;
		this.field_7872 = y;
	}

	public int method_34266() {
		return field_7875;
	}

	public class_1799 method_7677() {
		return field_7871.method_5438(field_7875);
	}

	public boolean method_7681() {
		return !method_7677().method_7960();
	}

	public boolean method_7682() {
		return true;
	}

	public void setStack(class_1799 stack) {
		field_7871.setStack(field_7875, stack);
	}

	public boolean canInsert(class_1799 stack) {
		return true;
	}

	public boolean canTakeItems(class_1657 player) {
		return true;
	}
}
