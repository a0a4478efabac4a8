/*
 * Runs actions on a DrawableObject by calling tick a fixed number of times with a fixed step in
 * milliseconds, while action durations are given in seconds. The tests check three things:
 * sequence steps start where the previous one ended, a parallel group stays until its longest part
 * finishes, and a runnable run during a tick may clear the list and queue a new action that then
 * runs.
 */
package com.zentelio.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.privalor.basket.DrawableObject;

public class ActionsTest {

	private static void run(DrawableObject target, int frames, long ms) {
		for (int i = 0; i < frames; i++) {
			target.tick(ms);
		}
	}

	@Test
	public void sequenceStepsStartWhereThePreviousEnded() {
		DrawableObject target = new DrawableObject();
		target.setPosition(10, 20);
		target.setAlpha(0);
		final boolean[] ran = new boolean[1];
		target.action(Sequence.$(FadeIn.$(0.5f), MoveTo.$(100, 50, 0.5f), MoveBy.$(-40, 10, 0.3f),
				FadeOut.$(0.2f), RunnableAction.$(new Runnable() {
					public void run() {
						ran[0] = true;
					}
				})));

		// 20 ticks of 16 ms make 320 ms, short of the 0.5 s fade.
		run(target, 20, 16);
		// Still fading in; the move has not begun.
		assertEquals(10, target.x, 0);
		assertTrue(target.alpha > 0 && target.alpha < 1);

		run(target, 200, 16);
		// MoveTo reaches (100, 50), then MoveBy adds (-40, 10), giving (60, 60).
		assertEquals(60, target.x, 0);
		assertEquals(60, target.y, 0);
		assertEquals(0, target.alpha, 0);
		assertTrue(ran[0]);
		assertFalse(target.hasActions());
	}

	@Test
	public void parallelEndsWhenItsLongestPartEnds() {
		DrawableObject target = new DrawableObject();
		target.setPosition(0, 0);
		target.action(Parallel.$(MoveBy.$(0, -250, 1), FadeOut.$(0.5f)));

		// After 750 ms the 0.5 s fade has finished but the 1 s move has not, so the group is still
		// queued.
		run(target, 3, 250);
		assertEquals(0, target.alpha, 0);
		assertTrue(target.hasActions());

		// At 1000 ms the move ends at y = -250 and the group is gone.
		run(target, 1, 250);
		assertEquals(-250, target.y, 0);
		assertFalse(target.hasActions());
	}

	@Test
	public void clearingFromInsideARunningActionKeepsTheNewOne() {
		final DrawableObject target = new DrawableObject();
		target.action(Sequence.$(Delay.$(0.1f), RunnableAction.$(new Runnable() {
			public void run() {
				// As the chat bubble does: clear the list being ticked and queue a new action.
				target.clearActions();
				target.setAlpha(0);
				target.action(FadeIn.$(1));
			}
		})));

		// Two 100 ms ticks cover the 0.1 s delay and run the runnable, which swaps in the fade.
		run(target, 2, 100);
		assertTrue(target.hasActions());
		run(target, 1, 500);
		// 500 ms into the 1 s fade gives alpha 0.5. The next 600 ms passes the end, and alpha ends
		// at exactly 1.
		assertEquals(0.5f, target.alpha, 1e-4);
		run(target, 1, 600);
		assertEquals(1, target.alpha, 0);
		assertFalse(target.hasActions());
	}
}
