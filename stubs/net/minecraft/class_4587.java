// Stand-in for Minecraft's 3D matrix stack (MatrixStack): only the members this mod calls, on JOML matrices.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
	private final Deque<Entry> stack = new ArrayDeque<>();

	public class_4587() {
		stack.push(new Entry(new Matrix4f()));
	}

	public void method_22903() {
		stack.push(new Entry(new Matrix4f(stack.peek().position)));
	}

	public void method_22909() {
		stack.pop();
	}

	public Entry method_23760() {
		return stack.peek();
	}

	public void method_22904(double x, double y, double z) {
		method_46416((float) x, (float) y, (float) z);
	}

	public void method_46416(float x, float y, float z) {
		stack.peek().position.translate(x, y, z);
	}

	public void method_22905(float x, float y, float z) {
		stack.peek().position.scale(x, y, z);
	}

	public void method_22907(Quaternionf rotation) {
		stack.peek().position.rotate(rotation);
	}

	/** A stack entry. */
	public static final class Entry {
		/**
		 * Holds only a position matrix; Minecraft's entries also carry a normal matrix that scale
		 * and rotation update.
		 */
		private final Matrix4f position;

		Entry(Matrix4f position) {
			this.position = position;
		}

		public Matrix4f method_23761() {
			return position;
		}
	}
}
