// Stand-in for Minecraft's projectile (PersistentProjectileEntity): only the critical flag this mod reads.
package net.minecraft;

public class class_1665 extends class_1297 {
	private final boolean critical;

	public class_1665(class_1937 world, boolean critical) {
		super(world, "Arrow");
		this.critical = critical;
		this.width = 0.5F;
		this.height = 0.5F;
	}

	public boolean method_7443() {
		return critical;
	}
}
