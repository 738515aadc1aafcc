// Stand-in for Minecraft's play network handler (ClientPlayNetworkHandler): tab list and chat sending.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_634 {
	/** Tab-list entries by profile id. */
	public final Map<UUID, class_640> playerList = new LinkedHashMap<>();

	public class_640 method_2871(UUID id) {
		return playerList.get(id);
	}

	public Collection<class_640> method_2880() {
		return playerList.values();
	}

	public void method_45729(String message) {
		// Printed here, not sent to the server as Minecraft does.
		System.out.println("[send] " + message);
	}

	public void method_45730(String command) {
		System.out.println("[send] /" + command);
	}
}
