// Stand-in for Minecraft's mutable text (MutableText): content and appended siblings (a style is ignored).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
	private final TextContent content;
	private final List<class_2561> siblings = new ArrayList<>();

	public class_5250(TextContent content) {
		this.content = content;
	}

	public class_5250 method_10852(class_2561 sibling) {
		siblings.add(sibling);
		return this;
	}

	/**
	 * Ignores the style, unlike Minecraft's MutableText, which stores it on the text.
	 */
	public class_5250 method_10862(class_2583 style) {
		return this;
	}

	@Override
	public String getString() {
		StringBuilder text = new StringBuilder(content.getString());
		for (class_2561 sibling : siblings) {
			text.append(sibling.getString());
		}
		return text.toString();
	}

	@Override
	public TextContent method_10851() {
		return content;
	}

	@Override
	public class_2561 method_27661() {
		class_5250 copy = new class_5250(content);
		copy.siblings.addAll(siblings);
		return copy;
	}
}
