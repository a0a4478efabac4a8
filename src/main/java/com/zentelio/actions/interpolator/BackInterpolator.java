package com.zentelio.actions.interpolator;

/**
 * Back easing: goes past the end (out) or back before the start (in) by an amount set by tension.
 * Type: 0 = in, 1 = out, 2 = in-out.
 */
public class BackInterpolator implements Interpolator {
	private final int type;
	private final float s;

	protected BackInterpolator(int type, float tension) {
		this.type = type;
		this.s = 1.70158f * tension;
	}

	public static BackInterpolator $(int type, float tension) {
		return new BackInterpolator(type, tension);
	}

	@Override
	public float getInterpolation(float t) {
		switch (type) {
		case 0:
			return in(t);
		case 1:
			return out(t);
		default:
			return t < 0.5f ? in(t * 2) * 0.5f : out(t * 2 - 1) * 0.5f + 0.5f;
		}
	}

	private float in(float t) {
		return t * t * ((s + 1) * t - s);
	}

	private float out(float t) {
		t -= 1;
		return t * t * ((s + 1) * t + s) + 1;
	}
}
