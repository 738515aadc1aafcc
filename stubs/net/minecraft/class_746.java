// Stand-in for Minecraft's local player (ClientPlayerEntity): movement from the option keys, drops, own chat lines.
package net.minecraft;

public class class_746 extends class_742 {
	public class_634 field_3944;
	private double fallSpeed;

	public class_746(class_638 world, String name) {
		super(world, name);
	}

	/** Client tick: saves previous state, ticks effects and cooldowns, falls while above the ground, follows the sneak key, then moves 0.2 blocks (0.28 sprinting) along the yaw. */
	public void tickMovement() {
		tick();
		fallSpeed = method_24828() ? 0.0 : (fallSpeed + 0.08) * 0.98;
		moveTo(method_23317(), Math.max(class_1937.GROUND_Y, method_23318() - fallSpeed), method_23321());
		GameOptions options = class_310.method_1551().field_1690;
		setSneaking(options.field_1832.method_1434());
		boolean forwardPressed = options.forwardKey.method_1434();
		if (!forwardPressed) {
			setSprinting(false);
		} else if (options.sprintKey.method_1434()) {
			setSprinting(true);
		}
		double forward = (forwardPressed ? 1 : 0) - (options.backKey.method_1434() ? 1 : 0);
		double strafe = (options.leftKey.method_1434() ? 1 : 0) - (options.rightKey.method_1434() ? 1 : 0);
		double length = Math.sqrt(forward * forward + strafe * strafe);
		if (length == 0.0) {
			return;
		}
		double speed = (method_5624() ? 0.28 : 0.2) / length;
		double yaw = Math.toRadians(method_36454());
		double sin = Math.sin(yaw);
		double cos = Math.cos(yaw);
		moveTo(method_23317() + (strafe * cos - forward * sin) * speed, method_23318(), method_23321() + (forward * cos + strafe * sin) * speed);
	}

	/** Drops one item (or the stack) from the selected slot; false when it is empty. */
	public boolean dropSelectedItem(boolean dropEntireStack) {
		class_1661 inventory = method_31548();
		class_1799 stack = method_6047();
		boolean dropped = !stack.method_7960();
		// Only changes the stack here; Minecraft sends a drop action to the server.
		if (dropped) {
			if (dropEntireStack || stack.getCount() <= 1) {
				inventory.setStack(inventory.method_67532(), class_1799.field_8037);
			} else {
				stack.setCount(stack.getCount() - 1);
			}
		}
		return dropped;
	}

	/** A line in the player's own chat HUD (overlay lines are not shown). */
	public void method_7353(class_2561 message, boolean overlay) {
		// Overlay lines are dropped here; Minecraft shows them above the hotbar.
		if (!overlay) {
			class_310.method_1551().field_1705.method_1743().addMessage(message);
		}
	}
}
