// Stand-in for Minecraft's interaction manager (ClientPlayerInteractionManager): slot clicks.
package net.minecraft;

public class InteractionManager {
	/** Applies a slot click to the open container's handler and prints it as sent to the server. */
	public void method_2906(int syncId, int slotId, int button, class_1713 action, class_1657 player) {
		if (class_310.method_1551().field_1755 instanceof class_465 screen && screen.field_2797.field_7763 == syncId) {
			screen.field_2797.onSlotClick(slotId, button, action, player);
		}
		System.out.println("[click] slot=" + slotId + " button=" + button + " action=" + action);
	}
}
