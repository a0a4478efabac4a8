package com.zentelio.actions;

import com.zentelio.actions.interpolator.Interpolator;

/**
 * Base of the actions that run for a duration in seconds. Start values are taken on the first act,
 * so steps of a Sequence start where the earlier ones left the target. The last step lands on the
 * exact end value; a duration of 0 or less ends on the first act.
 */
public abstract class TimedAction extends Action {
	protected final float duration;
	protected float elapsed = 0;
	protected Interpolator interpolator;
	private boolean started = false;
	private boolean done = false;

	protected TimedAction(float duration) {
		this.duration = duration;
	}

	public Action setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
		return this;
	}

	@Override
	public void act(float delta) {
		if (done) {
			return;
		}
		if (!started) {
			started = true;
			begin();
		}
		elapsed += delta;
		if (duration <= 0 || elapsed >= duration) {
			done = true;
			update(1);
			return;
		}
		float percent = elapsed / duration;
		update(interpolator == null ? percent : interpolator.getInterpolation(percent));
	}

	@Override
	public boolean isDone() {
		return done;
	}

	/**
	 * Reads the start values from the target.
	 */
	protected void begin() {
	}

	/**
	 * Applies the eased progress: 0 is the start, 1 the end (Back easing goes past 1).
	 */
	protected abstract void update(float percent);
}
