// Stand-in for Minecraft's in-game HUD (InGameHud): pumpkin overlay, crosshair, status effects, hotbar and sidebar, with the chat and boss bar HUDs.
package net.minecraft;

public class class_329 {
	private final class_310 client;
	private final class_338 chatHud;
	private final class_337 bossBarHud = new class_337();
	/** Title of the scoreboard sidebar the server shows; null for none (console: scoreboard TITLE|clear). */
	public String sidebarTitle;

	public class_329(class_310 client) {
		this.client = client;
		this.chatHud = new class_338(client);
	}

	public class_338 method_1743() {
		return chatHud;
	}

	public class_337 getBossBarHud() {
		return bossBarHud;
	}

	public void render(class_332 context, class_9779 tickCounter) {
		// Drawn in every view here. Minecraft draws it only in first person.
		if (client.field_1724.getArmorStack(3).method_31574(class_1802.CARVED_PUMPKIN)) {
			renderPumpkinOverlay(context);
		}
		renderCrosshair(context, tickCounter);
		renderStatusEffectOverlay(context, tickCounter);
		renderHotbar(context, tickCounter);
		if (sidebarTitle != null) {
			renderScoreboardSidebar(context, sidebarTitle);
		}
	}

	private void renderPumpkinOverlay(class_332 context) {
		context.drawSprite("pumpkin_overlay", 0, 0, client.method_22683().method_4486(), client.method_22683().method_4507());
	}

	private void renderCrosshair(class_332 context, class_9779 tickCounter) {
		context.drawSprite("crosshair", (client.method_22683().method_4486() - 15) / 2, (client.method_22683().method_4507() - 15) / 2, 15, 15);
	}

	/** The sidebar's title at the right edge, vertically centred. */
	private void renderScoreboardSidebar(class_332 context, String title) {
		int width = client.field_1772.method_1727(title);
		context.method_51433(client.field_1772, title, client.method_22683().method_4486() - width - 3, client.method_22683().method_4507() / 2, 0xFFFFFFFF, false);
	}

	/** One 24x24 icon per active status effect in the top right corner. */
	private void renderStatusEffectOverlay(class_332 context, class_9779 tickCounter) {
		int x = client.method_22683().method_4486();
		// All effects share one row here. Minecraft puts harmful effects in a second row.
		for (class_1293 effect : client.field_1724.getStatusEffects()) {
			x -= 25;
			context.method_25294(x, 1, x + 24, 25, 0x7F000000);
			context.drawSprite(getEffectTexture(effect.getEffectType()), x + 3, 4, 18, 18);
		}
	}

	/** The sprite id of an effect's icon. */
	public static String getEffectTexture(StatusEffectEntry effect) {
		return "effect/" + effect.getName();
	}

	/** Draws the nine hotbar slots in order, then the offhand when it holds something. */
	private void renderHotbar(class_332 context, class_9779 tickCounter) {
		class_746 player = client.field_1724;
		class_1661 inventory = player.method_31548();
		int left = client.method_22683().method_4486() / 2 - 90;
		int y = client.method_22683().method_4507() - 19;
		for (int i = 0; i < 9; i++) {
			renderHotbarItem(context, left + i * 20 + 2, y, tickCounter, player, inventory.method_5438(i), i + 1);
		}
		if (inventory.method_5439() > 40 && !inventory.method_5438(40).method_7960()) {
			renderHotbarItem(context, left - 26, y, tickCounter, player, inventory.method_5438(40), 10);
		}
	}

	private void renderHotbarItem(class_332 context, int x, int y, class_9779 tickCounter, class_1657 player, class_1799 stack, int seed) {
		if (!stack.method_7960()) {
			context.drawItem(player, client.field_1687, stack, x, y, seed);
			context.drawStackOverlay(client.field_1772, stack, x, y, null);
		}
	}
}
