// Stand-in for Minecraft's client world (ClientWorld): its entities and players, time of day and sky colour.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
	private final List<class_1297> entities = new ArrayList<>();
	private final class_5271 properties;

	public class_638() {
		this(new class_5271());
	}

	private class_638(class_5271 properties) {
		super(properties, class_1937.OVERWORLD, null, null, true, false, 0L, 512);
		this.properties = properties;
	}

	public class_5271 getProperties() {
		return properties;
	}

	public void addEntity(class_1297 entity) {
		entities.add(entity);
	}

	/** Console: a named player standing at the position, added to the world. */
	public class_742 addPlayer(String name, double x, double y, double z) {
		class_742 player = new class_742(this, name);
		player.setPos(x, y, z);
		addEntity(player);
		return player;
	}

	/** Advances the time and ticks every entity but the local player (its tickMovement ticks it). */
	public void tickEntities() {
		properties.timeOfDay++;
		for (class_1297 entity : List.copyOf(entities)) {
			if (!(entity instanceof class_746)) {
				entity.tick();
			}
		}
	}

	public List<class_742> method_18456() {
		List<class_742> players = new ArrayList<>();
		for (class_1297 entity : entities) {
			if (entity instanceof class_742 player) {
				players.add(player);
			}
		}
		return players;
	}

	public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
		List<T> found = new ArrayList<>();
		for (class_1297 entity : entities) {
			if (type.isInstance(entity) && entity.method_5829().method_994(box)) {
				found.add(type.cast(entity));
			}
		}
		return found;
	}

	public int getSkyColor(class_243 cameraPos, float tickDelta) {
		// A fixed colour here; Minecraft derives the sky colour from biome, time and weather.
		return 0xFF6699DD;
	}

	public static class class_5271 implements class_5269 {
		private long timeOfDay = 1000L;

		public long getTimeOfDay() {
			return timeOfDay;
		}
	}
}
