/*
 * Fades all four colour channels linearly between two fixed RGBA values over the duration. Unlike
 * AlphaAction, it does not read the target's current colour.
 */
package com.zentelio.actions;

/**
 * Sets the target's colour from one RGBA value to another; the from-values are set when it starts.
 */
public class ColorAction extends TimedAction {
	private final float r0, g0, b0, a0;
	private final float r1, g1, b1, a1;

	protected ColorAction(float r0, float g0, float b0, float a0, float r1, float g1, float b1,
			float a1, float duration) {
		super(duration);
		this.r0 = r0;
		this.g0 = g0;
		this.b0 = b0;
		this.a0 = a0;
		this.r1 = r1;
		this.g1 = g1;
		this.b1 = b1;
		this.a1 = a1;
	}

	public static ColorAction $(float r0, float g0, float b0, float a0, float r1, float g1,
			float b1, float a1, float duration) {
		return new ColorAction(r0, g0, b0, a0, r1, g1, b1, a1, duration);
	}

	@Override
	protected void begin() {
		// The target jumps to the from-colour on the first act, because TimedAction.act calls
		// begin and then update in that same call.
		target.setColor(r0, g0, b0, a0);
	}

	@Override
	protected void update(float percent) {
		// Each channel is start + (end - start) * percent. For example, r0 0.2, r1 1 and percent
		// 0.5 give 0.6.
		target.setColor(r0 + (r1 - r0) * percent, g0 + (g1 - g0) * percent,
				b0 + (b1 - b0) * percent, a0 + (a1 - a0) * percent);
	}
}
