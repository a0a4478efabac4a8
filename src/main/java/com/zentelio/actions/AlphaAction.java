package com.zentelio.actions;

/**
 * Fades the target's alpha from its value when the action starts to a fixed end value.
 */
abstract class AlphaAction extends TimedAction {
	private final float end_alpha;
	private float start_alpha;

	AlphaAction(float end_alpha, float duration) {
		super(duration);
		this.end_alpha = end_alpha;
	}

	@Override
	protected void begin() {
		start_alpha = target.alpha;
	}

	@Override
	protected void update(float percent) {
		target.setAlpha(start_alpha + (end_alpha - start_alpha) * percent);
	}
}
