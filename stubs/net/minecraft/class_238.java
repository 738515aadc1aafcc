// Stand-in for Minecraft's axis-aligned box (Box): only the members this mod calls.
package net.minecraft;

import java.util.Optional;

public class class_238 {
	public final double field_1323;
	public final double field_1322;
	public final double field_1321;
	public final double field_1320;
	public final double field_1325;
	public final double field_1324;

	public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
		this.field_1323 = Math.min(x1, x2);
		this.field_1322 = Math.min(y1, y2);
		this.field_1321 = Math.min(z1, z2);
		this.field_1320 = Math.max(x1, x2);
		this.field_1325 = Math.max(y1, y2);
		this.field_1324 = Math.max(z1, z2);
	}

	public class_238(class_243 first, class_243 second) {
		this(first.field_1352, first.field_1351, first.field_1350, second.field_1352, second.field_1351, second.field_1350);
	}

	public class_243 method_1005() {
		return new class_243((field_1323 + field_1320) / 2.0, (field_1322 + field_1325) / 2.0, (field_1321 + field_1324) / 2.0);
	}

	public class_238 method_1009(double x, double y, double z) {
		return new class_238(field_1323 - x, field_1322 - y, field_1321 - z, field_1320 + x, field_1325 + y, field_1324 + z);
	}

	public class_238 method_1014(double amount) {
		return method_1009(amount, amount, amount);
	}

	/** Stretches the box towards the vector: each side the vector points to moves out by it. */
	public class_238 method_18804(class_243 vec) {
		double minX = field_1323, minY = field_1322, minZ = field_1321, maxX = field_1320, maxY = field_1325, maxZ = field_1324;
		if (vec.field_1352 < 0.0) minX += vec.field_1352; else maxX += vec.field_1352;
		if (vec.field_1351 < 0.0) minY += vec.field_1351; else maxY += vec.field_1351;
		if (vec.field_1350 < 0.0) minZ += vec.field_1350; else maxZ += vec.field_1350;
		return new class_238(minX, minY, minZ, maxX, maxY, maxZ);
	}

	/** Squared distance between the closest points of the two boxes (0 when they touch or overlap). */
	public double method_71490(class_238 other) {
		double dx = Math.max(0.0, Math.max(field_1323 - other.field_1320, other.field_1323 - field_1320));
		double dy = Math.max(0.0, Math.max(field_1322 - other.field_1325, other.field_1322 - field_1325));
		double dz = Math.max(0.0, Math.max(field_1321 - other.field_1324, other.field_1321 - field_1324));
		return dx * dx + dy * dy + dz * dz;
	}

	/** Point where the segment from..to enters the box; empty when it misses or starts inside. */
	public Optional<class_243> method_992(class_243 from, class_243 to) {
		double[] start = {from.field_1352, from.field_1351, from.field_1350};
		double[] delta = {to.field_1352 - from.field_1352, to.field_1351 - from.field_1351, to.field_1350 - from.field_1350};
		double[] min = {field_1323, field_1322, field_1321};
		double[] max = {field_1320, field_1325, field_1324};
		double enter = Double.NEGATIVE_INFINITY;
		double exit = Double.POSITIVE_INFINITY;
		for (int axis = 0; axis < 3; axis++) {
			if (delta[axis] == 0.0) {
				if (start[axis] < min[axis] || start[axis] > max[axis]) return Optional.empty();
				continue;
			}
			double t1 = (min[axis] - start[axis]) / delta[axis];
			double t2 = (max[axis] - start[axis]) / delta[axis];
			enter = Math.max(enter, Math.min(t1, t2));
			exit = Math.min(exit, Math.max(t1, t2));
		}
		if (enter > exit || enter < 0.0 || enter > 1.0) return Optional.empty();
		return Optional.of(new class_243(from.field_1352 + delta[0] * enter, from.field_1351 + delta[1] * enter, from.field_1350 + delta[2] * enter));
	}

	public boolean method_994(class_238 other) {
		return field_1323 < other.field_1320 && field_1320 > other.field_1323
			&& field_1322 < other.field_1325 && field_1325 > other.field_1322
			&& field_1321 < other.field_1324 && field_1324 > other.field_1321;
	}

	public class_238 method_997(class_243 offset) {
		return new class_238(field_1323 + offset.field_1352, field_1322 + offset.field_1351, field_1321 + offset.field_1350,
			field_1320 + offset.field_1352, field_1325 + offset.field_1351, field_1324 + offset.field_1350);
	}
}
