// Stand-in for Minecraft's yes/no confirm screen (ConfirmScreen): title, message and two buttons.
package net.minecraft;

public class class_410 extends class_437 {
	private final BooleanCallback callback;
	private final class_2561 title;
	private final class_2561 message;
	private final class_2561 yes;
	private final class_2561 no;

	public class_410(BooleanCallback callback, class_2561 title, class_2561 message, class_2561 yes, class_2561 no) {
		super(title);
		this.callback = callback;
		this.title = title;
		this.message = message;
		this.yes = yes;
		this.no = no;
	}

	@Override
	public String screenName() {
		return "confirm";
	}

	@Override
	protected void init() {
		buttons.add(new Button(yes.getString(), width / 2 - 155, height / 6 + 96, 150, () -> callback.accept(true)));
		buttons.add(new Button(no.getString(), width / 2 + 5, height / 6 + 96, 150, () -> callback.accept(false)));
	}

	@Override
	public void render(class_332 context, int mouseX, int mouseY, float delta) {
		class_327 font = client.field_1772;
		context.method_51433(font, title.getString(), (width - font.method_1727(title.getString())) / 2, 70, 0xFFFFFFFF, true);
		// Drawn as one line; the game wraps the message to the screen width.
		context.method_51433(font, message.getString(), (width - font.method_1727(message.getString())) / 2, 90, 0xFFFFFFFF, true);
		super.render(context, mouseX, mouseY, delta);
	}
}
