package com.zentelio.actions;

/**
 * Runs a Runnable once, on its first act (the engine thread), and is then done.
 */
public class RunnableAction extends Action {
	private final Runnable runnable;
	private boolean done = false;

	protected RunnableAction(Runnable runnable) {
		this.runnable = runnable;
	}

	public static RunnableAction $(Runnable runnable) {
		return new RunnableAction(runnable);
	}

	@Override
	public void act(float delta) {
		if (!done) {
			done = true;
			runnable.run();
		}
	}

	@Override
	public boolean isDone() {
		return done;
	}
}
