/*
 * Bounce easing built from four parabola segments in out. Type 0 mirrors out, and any type other
 * than 0 or 1 joins two half-size curves.
 */
package com.zentelio.actions.interpolator;

/**
 * Bounce easing. Type: 0 = in, 1 = out (bounces against the end), 2 = in-out.
 */
public class BounceInterpolator implements Interpolator {
	private final int type;

	protected BounceInterpolator(int type) {
		this.type = type;
	}

	public static BounceInterpolator $(int type) {
		return new BounceInterpolator(type);
	}

	@Override
	public float getInterpolation(float t) {
		switch (type) {
		case 0:
			// The mirror keeps the end points fixed: t 0 gives 1 - out(1) = 0.
			return 1 - out(1 - t);
		case 1:
			return out(t);
		default:
			// At t 0.5 the second half starts at out(0) * 0.5 + 0.5 = 0.5, so the halves meet.
			return t < 0.5f ? (1 - out(1 - t * 2)) * 0.5f : out(t * 2 - 1) * 0.5f + 0.5f;
		}
	}

	private static float out(float t) {
		// Every segment has curvature 7.5625, which is 2.75². The first segment therefore reaches
		// exactly 1 at t = 1/2.75.
		if (t < 1 / 2.75f) {
			return 7.5625f * t * t;
		} else if (t < 2 / 2.75f) {
			t -= 1.5f / 2.75f;
			return 7.5625f * t * t + 0.75f;
		} else if (t < 2.5f / 2.75f) {
			t -= 2.25f / 2.75f;
			return 7.5625f * t * t + 0.9375f;
		}
		t -= 2.625f / 2.75f;
		return 7.5625f * t * t + 0.984375f;
	}
}
