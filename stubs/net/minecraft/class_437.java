// Stand-in for Minecraft's screen (Screen): size, simple buttons and the input methods the game forwards.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public abstract class class_437 {
	protected final class_310 client = class_310.method_1551();
	protected int width;
	protected int height;
	protected final List<Button> buttons = new ArrayList<>();

	/**
	 * The title is dropped here; the game's Screen keeps it for getTitle and narration.
	 */
	protected class_437(class_2561 title) {
	}

	/** A 200x20 (or narrower) button drawn as its label. */
	protected record Button(String label, int x, int y, int width, Runnable onPress) {
	}

	/** The short name the game prints when this screen opens. */
	public abstract String screenName();

	public static boolean method_25442() {
		class_309 keyboard = class_310.method_1551().field_1774;
		return keyboard.isHeld(GLFW.GLFW_KEY_LEFT_SHIFT) || keyboard.isHeld(GLFW.GLFW_KEY_RIGHT_SHIFT);
	}

	public static boolean method_25441() {
		class_309 keyboard = class_310.method_1551().field_1774;
		return keyboard.isHeld(GLFW.GLFW_KEY_LEFT_CONTROL) || keyboard.isHeld(GLFW.GLFW_KEY_RIGHT_CONTROL);
	}

	/** Called by the client when the screen becomes the current one. */
	public void open(int width, int height) {
		this.width = width;
		this.height = height;
		buttons.clear();
		init();
	}

	protected void init() {
	}

	public void removed() {
	}

	public void tick() {
	}

	public void render(class_332 context, int mouseX, int mouseY, float delta) {
		class_327 font = client.field_1772;
		for (Button button : buttons) {
			context.method_51433(font, button.label(), button.x() + (button.width() - font.method_1727(button.label())) / 2, button.y() + 6, 0xFFFFFFFF, true);
		}
	}

	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// Always closes on Escape; the game first asks shouldCloseOnEsc, which a screen can turn
		// off.
		if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
			client.method_1507(null);
			return true;
		}
		return false;
	}

	public boolean charTyped(char chr, int modifiers) {
		return false;
	}

	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		for (Button b : buttons) {
			if (button == 0 && mouseX >= b.x() && mouseX < b.x() + b.width() && mouseY >= b.y() && mouseY < b.y() + 20) {
				b.onPress().run();
				return true;
			}
		}
		return false;
	}

	public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
		return false;
	}

	public void mouseMoved(double mouseX, double mouseY) {
	}

	public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		return false;
	}
}
