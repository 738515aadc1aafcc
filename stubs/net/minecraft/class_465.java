// Stand-in for Minecraft's container screen (HandledScreen): slots drawn and clicked through the interaction manager.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_465 extends class_437 {
	protected class_1735 field_2787;
	protected final class_1703 field_2797;
	/** Top-left corner of the 176x166 container area. */
	protected int x;
	protected int y;
	private class_1735 lastClickedSlot;
	private int lastClickedButton;
	private long lastClickTime;

	public class_465(class_1703 handler, class_2561 title) {
		super(title);
		this.field_2797 = handler;
	}

	@Override
	public String screenName() {
		return "inventory";
	}

	@Override
	protected void init() {
		x = (width - 176) / 2;
		y = (height - 166) / 2;
	}

	@Override
	public void render(class_332 context, int mouseX, int mouseY, float delta) {
		context.method_51448().pushMatrix();
		context.method_51448().translate(x, y);
		for (class_1735 slot : field_2797.field_7761) {
			drawSlot(context, slot);
		}
		context.method_51448().popMatrix();
	}

	private void drawSlot(class_332 context, class_1735 slot) {
		class_1799 stack = slot.method_7677();
		if (!stack.method_7960()) {
			context.drawItem(client.field_1724, client.field_1687, stack, slot.field_7873, slot.field_7872, slot.field_7874);
			context.drawStackOverlay(client.field_1772, stack, slot.field_7873, slot.field_7872, null);
		}
	}

	protected boolean method_2387(class_1735 slot, double mouseX, double mouseY) {
		double left = x + slot.field_7873;
		double top = y + slot.field_7872;
		return mouseX >= left - 1 && mouseX < left + 17 && mouseY >= top - 1 && mouseY < top + 17;
	}

	/** Screen position of the centre of the slot with this id (console). */
	public double[] slotCenter(int slotId) {
		class_1735 slot = field_2797.field_7761.get(slotId);
		return new double[] {x + slot.field_7873 + 8, y + slot.field_7872 + 8};
	}

	private class_1735 slotAt(double mouseX, double mouseY) {
		for (class_1735 slot : field_2797.field_7761) {
			if (method_2387(slot, mouseX, mouseY)) {
				return slot;
			}
		}
		return null;
	}

	@Override
	public void mouseMoved(double mouseX, double mouseY) {
		field_2787 = slotAt(mouseX, mouseY);
	}

	/** A shift-click moves the stack; a second click of the same button on the same slot within 250 ms picks up all; any other click picks up. */
	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		class_1735 slot = slotAt(mouseX, mouseY);
		long now = System.currentTimeMillis();
		boolean doubleClick = slot != null && slot == lastClickedSlot && button == lastClickedButton && now - lastClickTime < 250L;
		lastClickedSlot = slot;
		lastClickedButton = button;
		lastClickTime = doubleClick ? 0L : now;
		if (slot != null) {
			method_2383(slot, slot.field_7874, button, class_437.method_25442() ? class_1713.field_7794 : doubleClick ? class_1713.field_7793 : class_1713.PICKUP);
		}
		return slot != null;
	}

	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		// Dragging does nothing here; Minecraft spreads the held stack across the dragged-over
		// slots.
		return false;
	}

	/** Sends a click on a slot. */
	protected void method_2383(class_1735 slot, int slotId, int button, class_1713 actionType) {
		client.field_1761.method_2906(field_2797.field_7763, slotId, button, actionType, client.field_1724);
	}

	/** A hotbar key over a slot swaps that slot with the hotbar slot; false when no hotbar key matched. */
	private boolean handleHotbarKeyPressed(int keyCode, int scanCode) {
		if (field_2787 != null) {
			for (int i = 0; i < 9; i++) {
				if (client.field_1690.field_1852[i].method_1417(keyCode, scanCode)) {
					method_2383(field_2787, field_2787.field_7874, i, class_1713.field_7791);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// Only the E key closes here; Minecraft closes on whatever key the inventory is bound to.
		if (keyCode == GLFW.GLFW_KEY_E) {
			client.method_1507(null);
			return true;
		}
		if (super.keyPressed(keyCode, scanCode, modifiers)) {
			return true;
		}
		if (!handleHotbarKeyPressed(keyCode, scanCode) && field_2787 != null && field_2787.method_7681()
				&& client.field_1690.field_1869.method_1417(keyCode, scanCode)) {
			method_2383(field_2787, field_2787.field_7874, class_437.method_25441() ? 1 : 0, class_1713.field_7795);
		}
		return true;
	}
}
