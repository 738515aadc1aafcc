// Stand-in for Minecraft's projectile (PersistentProjectileEntity): only the critical flag this mod reads; the stand-in world has no projectiles.
package net.minecraft;

public abstract class class_1665 extends class_1297 {
	protected class_1665(class_1937 world) {
		super(world, "Arrow");
	}

	public abstract boolean method_7443();
}
