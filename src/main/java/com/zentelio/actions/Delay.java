package com.zentelio.actions;

/**
 * Waits for a duration in seconds and changes nothing.
 */
public class Delay extends TimedAction {
	protected Delay(float duration) {
		super(duration);
	}

	public static Delay $(float duration) {
		return new Delay(duration);
	}

	@Override
	protected void update(float percent) {
	}
}
