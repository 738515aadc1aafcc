// Stand-in for Minecraft's option value (SimpleOption): a named value with get and set.
package net.minecraft;

public class class_7172<T> {
	final class_2561 field_38280;
	private T value;

	public class_7172(class_2561 name, T value) {
		this.field_38280 = name;
		this.value = value;
	}

	public T method_41753() {
		return value;
	}

	public void method_41748(T value) {
		// No validation or change callback here, unlike Minecraft's option.
		this.value = value;
	}
}
