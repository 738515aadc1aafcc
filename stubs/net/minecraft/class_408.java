// Stand-in for Minecraft's chat screen (ChatScreen): the input field, sending and chat history.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_408 extends class_437 {
	private class_342 field_2382;
	private final String originalText;

	public class_408(String originalText) {
		super(class_2561.method_43473());
		this.originalText = originalText;
	}

	@Override
	public String screenName() {
		return "chat";
	}

	@Override
	protected void init() {
		// No length limit is set, unlike the game's chat field, which is capped at 256 characters.
		field_2382 = new class_342();
		field_2382.setChangedListener(this::onChatFieldUpdate);
		field_2382.method_1867(originalText);
	}

	@Override
	public void removed() {
	}

	/**
	 * Empty here; in the game each edit refreshes the command suggestions.
	 */
	private void onChatFieldUpdate(String chatText) {
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
			method_44056(field_2382.method_1882(), true);
			client.method_1507(null);
			return true;
		}
		return super.keyPressed(keyCode, scanCode, modifiers) || field_2382.keyPressed(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean charTyped(char chr, int modifiers) {
		return field_2382.charTyped(chr, modifiers);
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		return false;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
		return false;
	}

	@Override
	public void render(class_332 context, int mouseX, int mouseY, float delta) {
		context.method_25294(2, height - 14, width - 2, height - 2, 0x80000000);
		context.method_51433(client.field_1772, field_2382.method_1882(), 4, height - 12, 0xFFFFFFFF, true);
		String suggestion = field_2382.getSuggestion();
		if (suggestion != null) {
			context.method_51433(client.field_1772, suggestion, 4 + client.field_1772.method_1727(field_2382.method_1882()), height - 12, 0xFF808080, true);
		}
	}

	/** Sends the text as a chat message, or as a command when it starts with "/". */
	public void method_44056(String message, boolean addToHistory) {
		// Only trims; the game also collapses repeated whitespace and cuts the message to the chat
		// length limit.
		message = message.trim();
		if (message.isEmpty()) {
			return;
		}
		if (addToHistory) {
			client.field_1705.method_1743().method_1803(message);
		}
		class_634 network = client.method_1562();
		if (network == null) {
			return;
		}
		if (message.startsWith("/")) {
			network.method_45730(message.substring(1));
		} else {
			network.method_45729(message);
		}
	}
}
