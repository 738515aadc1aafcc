// Stand-in for the confirm screen's answer callback (BooleanConsumer).
package net.minecraft;

public interface BooleanCallback {
	void accept(boolean value);
}
