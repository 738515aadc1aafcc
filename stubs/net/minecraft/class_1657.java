// Stand-in for Minecraft's player (PlayerEntity): inventory, cooldowns, profile and fall distance.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1309 {
	private final class_1661 inventory = new class_1661();
	private final class_1796 cooldowns = new class_1796();
	private final GameProfile profile;
	public double field_6017;

	public class_1657(class_1937 world, String name) {
		super(world, name);
		this.profile = new GameProfile(method_5667(), name);
	}

	/** Also advances the item cooldowns. */
	@Override
	public void tick() {
		super.tick();
		cooldowns.update();
	}

	public class_1661 method_31548() {
		return inventory;
	}

	public class_1796 method_7357() {
		return cooldowns;
	}

	public GameProfile method_7334() {
		return profile;
	}

	/**
	 * Always false here; Minecraft gives true for a player in spectator mode.
	 */
	public boolean method_7325() {
		return false;
	}

	public boolean method_6086() {
		return true;
	}

	public boolean method_6101() {
		return false;
	}

	/** The stack in the selected hotbar slot. */
	@Override
	public class_1799 method_6047() {
		return inventory.method_5438(inventory.method_67532());
	}

	/** Armour lives in inventory indices 36 (feet) .. 39 (head). */
	@Override
	public class_1799 getArmorStack(int slot) {
		return inventory.method_5438(36 + slot);
	}

	public void setArmorStack(int slot, class_1799 stack) {
		inventory.setStack(36 + slot, stack);
	}
}
