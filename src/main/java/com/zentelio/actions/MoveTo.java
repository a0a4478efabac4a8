package com.zentelio.actions;

/**
 * Moves the target from where it is when the action starts to (x, y).
 */
public class MoveTo extends TimedAction {
	protected float start_x, start_y;
	protected float end_x, end_y;

	protected MoveTo(float x, float y, float duration) {
		super(duration);
		this.end_x = x;
		this.end_y = y;
	}

	public static MoveTo $(float x, float y, float duration) {
		return new MoveTo(x, y, duration);
	}

	@Override
	protected void begin() {
		start_x = target.getX();
		start_y = target.getY();
	}

	@Override
	protected void update(float percent) {
		target.setPosition(start_x + (end_x - start_x) * percent,
				start_y + (end_y - start_y) * percent);
	}
}
