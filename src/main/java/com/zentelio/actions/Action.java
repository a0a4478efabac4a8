package com.zentelio.actions;

import com.privalor.basket.DrawableObject;

/**
 * A step of animation run by a sprite: DrawableObject.tick calls act with the seconds passed, and
 * once isDone is true it calls finish and drops the action.
 */
public abstract class Action {
	protected DrawableObject target;

	public void setTarget(DrawableObject target) {
		this.target = target;
	}

	public abstract void act(float delta);

	public abstract boolean isDone();

	/**
	 * Called once after isDone turns true (not by DrawableObject.clearActions).
	 */
	public void finish() {
	}
}
