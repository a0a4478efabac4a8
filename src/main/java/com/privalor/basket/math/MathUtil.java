package com.privalor.basket.math;

/**
 * Float maths with angles in degrees.
 */
public class MathUtil {

	private static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
	private static final float RAD_TO_DEG = (float) (180.0 / Math.PI);

	public static float sin(float deg) {
		return (float) Math.sin(deg * DEG_TO_RAD);
	}

	public static float cos(float deg) {
		return (float) Math.cos(deg * DEG_TO_RAD);
	}

	public static float tan(float deg) {
		return (float) Math.tan(deg * DEG_TO_RAD);
	}

	public static float sqrt(float v) {
		return (float) Math.sqrt(v);
	}

	/**
	 * The angle of (x, y) in degrees, in (-180, 180].
	 */
	public static float atan2(float y, float x) {
		return (float) Math.atan2(y, x) * RAD_TO_DEG;
	}
}
