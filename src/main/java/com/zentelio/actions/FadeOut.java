package com.zentelio.actions;

/**
 * Fades the target from its current alpha to 0.
 */
public class FadeOut extends AlphaAction {
	protected FadeOut(float duration) {
		super(0, duration);
	}

	public static FadeOut $(float duration) {
		return new FadeOut(duration);
	}
}
