/*
 * Power-curve easing whose steepness at the start grows with factor.
 */
package com.zentelio.actions.interpolator;

/**
 * Starts fast and slows down: 1 - (1 - t)^(2 * factor).
 */
public class DecelerateInterpolator implements Interpolator {
	private final float factor;

	protected DecelerateInterpolator(float factor) {
		this.factor = factor;
	}

	public static DecelerateInterpolator $(float factor) {
		return new DecelerateInterpolator(factor);
	}

	@Override
	public float getInterpolation(float t) {
		// With factor 1 and t 0.5, this gives 1 - 0.5² = 0.75.
		return (float) (1 - Math.pow(1 - t, 2 * factor));
	}
}
