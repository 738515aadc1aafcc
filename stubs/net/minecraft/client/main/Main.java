// Stand-in for Minecraft's main class: a console that drives the game with typed commands, one a line.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ItemEntity;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_345;
import net.minecraft.class_3675;
import net.minecraft.class_3959;
import net.minecraft.class_3966;
import net.minecraft.class_408;
import net.minecraft.class_4184;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_4603;
import net.minecraft.class_640;
import net.minecraft.class_642;
import net.minecraft.class_742;
import net.minecraft.class_746;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/**
 * Drives the game from standard input, one command a line, instead of launching the client from
 * command-line options as Minecraft's main class does. Each line is split on whitespace, and its
 * first word picks an action. An action ticks the client, feeds keys, characters, mouse moves and
 * clicks through the keyboard and mouse handlers, renders a frame, or sets and prints player,
 * world and screen state on tagged lines such as [status] or [fill].
 */
public final class Main {
	private Main() {
	}

	/**
	 * The args array is ignored here, unlike Minecraft, whose main parses launch options. Blank
	 * lines are skipped, and quit or end of input stops the loop. A failing command prints [error]
	 * with its stack trace and still gets its [ok] line, so each command other than quit ends with
	 * one [ok].
	 */
	public static void main(String[] args) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		System.out.println("[ready]");
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			if (line.equals("quit")) {
				break;
			}
			try {
				run(line);
			} catch (Throwable e) {
				System.out.println("[error] " + e);
				e.printStackTrace();
			}
			System.out.println("[ok] " + line);
		}
	}

	private static void run(String line) {
		class_310 client = class_310.method_1551();
		long window = client.method_22683().method_4490();
		String[] words = line.split("\\s+");
		// rest is the text after the first space, or empty when there is none; for "say bob hi",
		// words[1] is bob and rest is "bob hi", from which the name is cut to give "<bob> hi".
		String rest = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1);
		class_746 player = client.field_1724;
		switch (words[0]) {
			case "tick" -> {
				int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
				for (int i = 0; i < count; i++) {
					client.tick();
				}
			}
			case "key" -> key(client, window, keyCode(words[1]), words.length > 2 ? words[2] : "tap");
			case "char", "type" -> type(client, window, rest);
			case "mouse" -> moveCursor(client, window, Double.parseDouble(words[1]), Double.parseDouble(words[2]));
			case "click" -> click(client, window, words.length > 1 ? Integer.parseInt(words[1]) : 0, words.length > 2 ? words[2] : "tap");
			case "scroll" -> client.mouse.onMouseScroll(window, 0.0, Double.parseDouble(words[1]));
			case "chat" -> {
				client.method_1507(new class_408(""));
				type(client, window, rest);
				key(client, window, GLFW.GLFW_KEY_ENTER, "tap");
			}
			case "render" -> client.renderFrame();
			case "fills" -> {
				for (int[] fill : client.lastFrame.fills) {
					System.out.printf("[fill] x1=%d y1=%d x2=%d y2=%d color=#%08X%n", fill[0], fill[1], fill[2], fill[3], fill[4]);
				}
			}
			case "clipboard" -> {
				if (rest.isEmpty()) {
					System.out.println("[clipboard] " + client.field_1774.method_1460());
				} else {
					client.field_1774.method_1455(rest);
				}
			}
			case "screen" -> System.out.println("[screen] " + (client.field_1755 == null ? "none" : client.field_1755.screenName()));
			case "pos" -> player.setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
			case "status" -> System.out.printf(Locale.ROOT, "[status] pos=%.2f,%.2f,%.2f yaw=%.1f pitch=%.1f sprinting=%b sneaking=%b%n", player.method_23317(), player.method_23318(), player.method_23321(),
					player.method_36454(), player.method_36455(), player.method_5624(), player.isSneaking());
			case "gamma" -> System.out.println("[gamma] " + client.field_1690.method_42473().method_41753());
			case "projection" -> {
				Matrix4f projection = client.field_1773.getBasicProjectionMatrix(70.0F);
				System.out.printf(Locale.ROOT, "[projection] aspect=%.3f%n", projection.m11() / projection.m00());
			}
			case "camera" -> {
				class_4184 camera = client.field_1773.method_19418();
				System.out.printf(Locale.ROOT, "[camera] yaw=%.1f pitch=%.1f distance=%.2f%n", camera.yaw, camera.pitch, Math.sqrt(camera.method_19326().method_1025(player.method_33571())));
			}
			case "look" -> {
				player.setYaw(Float.parseFloat(words[1]));
				player.setPitch(Float.parseFloat(words[2]));
			}
			case "health" -> player.setHealth(Float.parseFloat(words[1]));
			case "damage" -> {
				class_1297 attacker = words.length > 2 ? findPlayer(client, words[2]) : null;
				player.damage(new class_3218(), new class_1282(attacker, attacker, attacker == null ? null : attacker.method_19538()), Float.parseFloat(words[1]));
			}
			case "hurt" -> findPlayer(client, words[1]).damage(new class_3218(), new class_1282(player, player, player.method_19538()), Float.parseFloat(words[2]));
			case "player" -> {
				class_742 other = client.field_1687.addPlayer(words[1], Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
				client.addToTabList(other.method_7334());
			}
			case "target" -> {
				if (words[1].equals("block")) {
					// The block within 5 blocks along the player's view, or a miss.
					double yaw = Math.toRadians(player.method_36454());
					double pitch = Math.toRadians(player.method_36455());
					class_243 eye = player.method_33571();
					class_243 end = eye.method_1031(-Math.sin(yaw) * Math.cos(pitch) * 5.0, -Math.sin(pitch) * 5.0, Math.cos(yaw) * Math.cos(pitch) * 5.0);
					client.field_1765 = client.field_1687.method_17742(new class_3959(eye, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
					client.field_1692 = null;
				} else {
					class_742 target = findPlayer(client, words[1]);
					client.field_1765 = new class_3966(target, target.method_19538());
					client.field_1692 = target;
				}
			}
			case "item" -> {
				class_1799 stack = new class_1799(item(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1);
				if (words.length > 4) {
					stack.setDamage(Integer.parseInt(words[4]));
				}
				switch (words[1]) {
					case "offhand" -> player.method_31548().setStack(40, stack);
					case "head" -> player.setArmorStack(3, stack);
					case "chest" -> player.setArmorStack(2, stack);
					case "legs" -> player.setArmorStack(1, stack);
					case "feet" -> player.setArmorStack(0, stack);
					default -> player.method_31548().setStack(Integer.parseInt(words[1]), stack);
				}
			}
			case "select" -> player.method_31548().setSelectedSlot(Integer.parseInt(words[1]));
			case "effect" -> {
				int amplifier = words.length > 3 ? Integer.parseInt(words[3]) : 0;
				if (!player.addEffect(words[1], Integer.parseInt(words[2]) * 20, amplifier)) {
					throw new IllegalArgumentException("unknown effect: " + words[1]);
				}
			}
			case "cooldown" -> player.method_7357().set(new class_1799(item(words[1]), 1), Integer.parseInt(words[2]));
			case "inventory" -> {
				class_1661 inventory = player.method_31548();
				client.method_1507(new class_465(class_1703.ofPlayerInventory(inventory), class_2561.method_43471("container.inventory")));
			}
			case "menu" -> client.method_1507(new class_433());
			case "slot" -> {
				if (!(client.field_1755 instanceof class_465 screen)) {
					throw new IllegalStateException("no container screen is open");
				}
				double[] at = screen.slotCenter(Integer.parseInt(words[1]));
				moveCursor(client, window, at[0], at[1]);
				click(client, window, words.length > 2 ? Integer.parseInt(words[2]) : 0, "tap");
			}
			case "bossbar" -> {
				if (rest.equals("clear")) {
					client.field_1705.getBossBarHud().bars().clear();
				} else {
					client.field_1705.getBossBarHud().bars().put(UUID.randomUUID(), new class_345(class_2561.method_43470(rest)));
				}
			}
			case "say" -> client.field_1705.method_1743().addMessage(class_2561.method_43470("<" + words[1] + "> " + rest.substring(words[1].length()).trim()));
			case "server" -> client.setServerEntry(new class_642(words[1]));
			case "ping" -> client.method_1562().playerList.put(player.method_5667(), new class_640(player.method_7334(), Integer.parseInt(words[1])));
			case "wait" -> sleep(Long.parseLong(words[1]));
			case "fire" -> class_4603.playerOnFire = words[1].equals("on");
			case "in" -> player.setIn(words[1]);
			case "dimension" -> client.field_1687.setDimension(switch (words[1]) {
				case "overworld" -> class_1937.OVERWORLD;
				case "nether" -> class_1937.field_25180;
				case "end" -> class_1937.field_25181;
				default -> throw new IllegalArgumentException("unknown dimension: " + words[1]);
			});
			case "drop" -> {
				ItemEntity dropped = new ItemEntity(client.field_1687, new class_1799(item(words[1]), 1));
				dropped.setPos(player.method_23317(), player.method_23318(), player.method_23321() + 2.0);
				client.field_1687.addEntity(dropped);
			}
			case "glow" -> findPlayer(client, words[1]).setGlowing(true);
			case "scoreboard" -> client.field_1705.sidebarTitle = rest.equals("clear") ? null : rest;
			case "fps" -> System.out.println("[fps] " + client.frameCap());
			default -> System.out.println("[error] unknown command: " + line);
		}
	}

	/** Console: lets the given milliseconds pass, as a person does between typed commands. */
	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The cursor moves in the GLFW window, which then reports it to the mouse handler. */
	private static void moveCursor(class_310 client, long window, double x, double y) {
		GLFW.glfwSetCursorPos(window, x, y);
		client.mouse.onCursorPos(window, x, y);
	}

	private static void type(class_310 client, long window, String text) {
		text.codePoints().forEach(codePoint -> client.field_1774.onChar(window, codePoint, mods(client)));
	}

	private static void key(class_310 client, long window, int key, String action) {
		if (!action.equals("release")) {
			client.field_1774.onKey(window, key, 0, action.equals("repeat") ? GLFW.GLFW_REPEAT : GLFW.GLFW_PRESS, mods(client));
		}
		if (action.equals("release") || action.equals("tap")) {
			client.field_1774.onKey(window, key, 0, GLFW.GLFW_RELEASE, mods(client));
		}
	}

	private static void click(class_310 client, long window, int button, String action) {
		if (!action.equals("release")) {
			client.mouse.onMouseButton(window, button, GLFW.GLFW_PRESS, mods(client));
		}
		if (action.equals("release") || action.equals("tap")) {
			client.mouse.onMouseButton(window, button, GLFW.GLFW_RELEASE, mods(client));
		}
	}

	private static class_1792 item(String id) {
		class_1792 item = class_1802.byId(id);
		if (item == null) {
			throw new IllegalArgumentException("unknown item: " + id);
		}
		return item;
	}

	/** A GLFW key code, given as a number or a name such as R or RIGHT_SHIFT. */
	private static int keyCode(String word) {
		if (word.matches("-?\\d{2,}")) {
			return Integer.parseInt(word);
		}
		Integer code = class_3675.KEYS.get(word.toUpperCase(Locale.ROOT));
		if (code == null) {
			throw new IllegalArgumentException("unknown key: " + word);
		}
		return code;
	}

	/** Modifier bits of the held Shift, Control and Alt keys. */
	private static int mods(class_310 client) {
		int mods = 0;
		if (class_437.method_25442()) {
			mods |= GLFW.GLFW_MOD_SHIFT;
		}
		if (class_437.method_25441()) {
			mods |= GLFW.GLFW_MOD_CONTROL;
		}
		if (client.field_1774.isHeld(GLFW.GLFW_KEY_LEFT_ALT) || client.field_1774.isHeld(GLFW.GLFW_KEY_RIGHT_ALT)) {
			mods |= GLFW.GLFW_MOD_ALT;
		}
		return mods;
	}

	private static class_742 findPlayer(class_310 client, String name) {
		for (class_742 other : client.field_1687.method_18456()) {
			if (other.method_7334().getName().equals(name)) {
				return other;
			}
		}
		throw new IllegalArgumentException("no player named " + name);
	}
}
