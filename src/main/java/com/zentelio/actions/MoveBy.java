package com.zentelio.actions;

/**
 * Moves the target by (dx, dy) from where it is when the action starts.
 */
public class MoveBy extends MoveTo {
	private final float dx, dy;

	protected MoveBy(float dx, float dy, float duration) {
		super(0, 0, duration);
		this.dx = dx;
		this.dy = dy;
	}

	public static MoveBy $(float dx, float dy, float duration) {
		return new MoveBy(dx, dy, duration);
	}

	@Override
	protected void begin() {
		super.begin();
		end_x = start_x + dx;
		end_y = start_y + dy;
	}
}
