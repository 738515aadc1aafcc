// Stand-in for Minecraft's game menu (GameMenuScreen): "Back to Game" and "Disconnect" buttons.
package net.minecraft;

public class class_433 extends class_437 {
	public class_433() {
		super(class_2561.method_43471("menu.game"));
	}

	@Override
	public String screenName() {
		return "game_menu";
	}

	@Override
	protected void init() {
		buttons.add(new Button("Back to Game", width / 2 - 102, height / 4 + 8, 204, () -> client.method_1507(null)));
		buttons.add(new Button("Disconnect", width / 2 - 102, height / 4 + 104, 204, () -> disconnect(client, class_2561.method_43471("menu.disconnect"))));
	}

	public static void disconnect(class_310 client, class_2561 reason) {
		// Ignores the reason and opens no screen; the game shows the title or server list screen.
		client.method_18096(null, true);
	}
}
