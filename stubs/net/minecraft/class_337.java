// Stand-in for Minecraft's boss bar HUD (BossBarHud): the shown boss bars by id.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_337 {
	private final Map<UUID, class_345> bossBars = new LinkedHashMap<>();

	/** The live map of boss bars, for the console to add and clear bars. */
	public Map<UUID, class_345> bars() {
		return bossBars;
	}
}
