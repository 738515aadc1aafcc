// Stand-in for Minecraft's client (MinecraftClient): the game state, the client tick and one frame.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayDeque;

public class class_310 {
	private static class_310 instance;

	public final GameOptions field_1690;
	public final class_309 field_1774;
	public final class_312 mouse;
	public final class_327 field_1772;
	public final class_329 field_1705;
	public final InteractionManager field_1761;
	public final class_757 field_1773;
	public class_638 field_1687;
	public class_746 field_1724;
	public class_437 field_1755;
	public class_239 field_1765;
	public class_1297 field_1692;
	/** The draw context of the last frame, with its recorded text and fills. */
	public class_332 lastFrame;
	private final Window window = new Window();
	private final SoundManager soundManager = new SoundManager();
	private final Session session = new Session("Player");
	private final class_9779 tickCounter = new class_9779();
	private final class_9919 fpsLimiter = new class_9919();
	private class_634 networkHandler = new class_634();
	private class_642 serverEntry;
	/** When each frame of the last second began (System.nanoTime), oldest first. */
	private final ArrayDeque<Long> frameTimes = new ArrayDeque<>();

	/** Builds the whole game: options, input, HUD, renderers and a world with the local player. */
	public class_310() {
		instance = this;
		field_1690 = new GameOptions();
		field_1774 = new class_309(this);
		mouse = new class_312(this);
		field_1772 = new class_327();
		field_1705 = new class_329(this);
		field_1761 = new InteractionManager();
		field_1773 = new class_757(this);
		field_1687 = new class_638();
		field_1724 = new class_746(field_1687, session.method_1676());
		field_1724.setPos(0.0, class_1937.GROUND_Y, 0.0);
		field_1724.field_3944 = networkHandler;
		field_1687.addEntity(field_1724);
		addToTabList(field_1724.method_7334());
	}

	public static class_310 method_1551() {
		return instance;
	}

	public void addToTabList(GameProfile profile) {
		networkHandler.playerList.put(profile.getId(), new class_640(profile, 20));
	}

	public void tick() {
		handleInputEvents();
		if (field_1755 != null) {
			field_1755.tick();
		}
		if (field_1724 != null && field_1687 != null) {
			field_1724.tickMovement();
			field_1687.tickEntities();
		}
	}

	/** Handles the key presses of the last tick: the drop key drops the selected item (the stack with Control) and swings the arm; tickMovement reads the held keys. */
	private void handleInputEvents() {
		while (field_1724 != null && field_1690.field_1869.wasPressed()) {
			if (field_1724.dropSelectedItem(class_437.method_25441())) {
				field_1724.swingHand();
			}
		}
	}

	/** Draws one frame: the world, the HUD and the open screen, then prints the drawn text. */
	public void renderFrame() {
		mouse.updateMouse(0.05);
		frameTimes.addLast(System.nanoTime());
		class_332 context = new class_332();
		lastFrame = context;
		if (field_1724 != null && field_1687 != null) {
			String summary = field_1773.renderWorld(tickCounter);
			if (!summary.isEmpty()) {
				System.out.println(summary);
			}
			field_1705.render(context, tickCounter);
		}
		if (field_1755 != null) {
			field_1755.render(context, (int) mouse.getX(), (int) mouse.getY(), tickCounter.method_60637(false));
		}
		for (String line : context.texts) {
			System.out.println(line);
		}
	}

	/** Sets or closes (null) the current screen; an open screen releases the key bindings and frees the cursor, closing it locks it again. */
	public void method_1507(class_437 screen) {
		class_437 previous = field_1755;
		if (previous != null) {
			previous.removed();
		}
		field_1755 = screen;
		if (screen != null) {
			for (GameKeyBinding binding : field_1690.allKeys()) {
				binding.method_23481(false);
			}
			mouse.unlockCursor();
			screen.open(window.method_4486(), window.method_4507());
		} else {
			mouse.lockCursor();
		}
		if (screen != previous) {
			System.out.println("[screen] " + (screen == null ? "none" : screen.screenName()));
		}
	}

	/** Leaves the server: the world, player and connection are dropped and the given screen is shown. */
	public void method_18096(class_437 screen, boolean showTitleScreen) {
		System.out.println("[disconnect]");
		field_1687 = null;
		field_1724 = null;
		field_1765 = null;
		field_1692 = null;
		networkHandler = null;
		serverEntry = null;
		method_1507(screen);
	}

	/** The entity gets a glow outline. */
	public boolean hasOutline(class_1297 entity) {
		// Only glowing counts here. Minecraft also outlines players while a spectator holds the
		// highlight key.
		return entity.isGlowing();
	}

	public boolean method_1493() {
		// Never paused here. Minecraft pauses singleplayer while a pausing screen is open.
		return false;
	}

	public boolean method_18854() {
		// Always true here. Minecraft checks that the caller is on the render thread.
		return true;
	}

	/** True when not connected to a server entry. */
	public boolean method_1542() {
		return serverEntry == null;
	}

	public class_642 method_1558() {
		return serverEntry;
	}

	public void setServerEntry(class_642 serverEntry) {
		this.serverEntry = serverEntry;
	}

	public Session method_1548() {
		return session;
	}

	public class_634 method_1562() {
		return networkHandler;
	}

	public Window method_22683() {
		return window;
	}

	public SoundManager method_1483() {
		return soundManager;
	}

	/** The FPS: the frames drawn in the last second, this one included. */
	public int method_47599() {
		while (!frameTimes.isEmpty() && System.nanoTime() - frameTimes.getFirst() > 1_000_000_000L) {
			frameTimes.removeFirst();
		}
		return frameTimes.size();
	}

	/** The frame limit the inactivity limiter sets: the option's, or the menus' cap. */
	public int frameCap() {
		return fpsLimiter.update();
	}

	public class_9779 method_61966() {
		return tickCounter;
	}
}
