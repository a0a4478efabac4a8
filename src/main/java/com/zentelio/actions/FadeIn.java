package com.zentelio.actions;

/**
 * Fades the target from its current alpha to 1.
 */
public class FadeIn extends AlphaAction {
	protected FadeIn(float duration) {
		super(1, duration);
	}

	public static FadeIn $(float duration) {
		return new FadeIn(duration);
	}
}
