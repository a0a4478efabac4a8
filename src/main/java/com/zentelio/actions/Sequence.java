package com.zentelio.actions;

import com.privalor.basket.DrawableObject;

/**
 * Runs its actions one after another on the same target. A finished step gets finish() and the
 * next one starts on the following act.
 */
public class Sequence extends Action {
	private final Action[] actions;
	private int current = 0;

	protected Sequence(Action... actions) {
		this.actions = actions;
	}

	public static Sequence $(Action... actions) {
		return new Sequence(actions);
	}

	@Override
	public void setTarget(DrawableObject target) {
		super.setTarget(target);
		// Each step reads its start values on its own first act, so all can get the target now.
		for (Action action : actions) {
			action.setTarget(target);
		}
	}

	@Override
	public void act(float delta) {
		if (current >= actions.length) {
			return;
		}
		Action action = actions[current];
		action.act(delta);
		if (action.isDone()) {
			action.finish();
			current++;
		}
	}

	@Override
	public boolean isDone() {
		return current >= actions.length;
	}
}
