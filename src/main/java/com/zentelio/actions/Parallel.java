/*
 * Advances every unfinished child action once per act call. It calls finish on each child as soon
 * as that child reports done, and counts down until no child is still running.
 */
package com.zentelio.actions;

import com.privalor.basket.DrawableObject;

/**
 * Runs its actions side by side on the same target; done when all of them are done.
 */
public class Parallel extends Action {
	private final Action[] actions;
	/**
	 * The finished flags keep a done child from being acted on or finished a second time.
	 */
	private final boolean[] finished;
	private int running;

	protected Parallel(Action... actions) {
		this.actions = actions;
		this.finished = new boolean[actions.length];
		// With an empty actions array, running starts at 0, so isDone is already true before any
		// act.
		this.running = actions.length;
	}

	public static Parallel $(Action... actions) {
		return new Parallel(actions);
	}

	@Override
	public void setTarget(DrawableObject target) {
		super.setTarget(target);
		for (Action action : actions) {
			action.setTarget(target);
		}
	}

	@Override
	public void act(float delta) {
		for (int i = 0; i < actions.length; i++) {
			if (finished[i]) {
				continue;
			}
			actions[i].act(delta);
			if (actions[i].isDone()) {
				actions[i].finish();
				finished[i] = true;
				// The count drops exactly once per child because finished[i] is set in the same
				// step.
				running--;
			}
		}
	}

	@Override
	public boolean isDone() {
		return running <= 0;
	}
}
