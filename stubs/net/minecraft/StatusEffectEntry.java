// Stand-in for Minecraft's status effect reference (never named by the mod, which keys it as a registry entry): a name and whether it helps.
package net.minecraft;

public class StatusEffectEntry implements class_6880<StatusEffectEntry> {
	private final String name;
	private final boolean beneficial;

	public StatusEffectEntry(String name, boolean beneficial) {
		this.name = name;
		this.beneficial = beneficial;
	}

	/** e.g. "Speed". */
	public String getName() {
		return name;
	}

	public boolean isBeneficial() {
		return beneficial;
	}
}
