/*
 * Tests RenderQueueManager's hand-over between a side that builds frames and a render side that
 * calls Swap. frame plays the building side, and Recorder keeps each data object passed back
 * through releaseData in order, so the tests see exactly when each snapshot returns and which
 * frame Swap makes current.
 */
package com.privalor.basket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.privalor.basket.interfaces.Drawable;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class RenderQueueManagerTest {

	/** Records the snapshots handed back to it. */
	static class Recorder implements Drawable {
		final List<Object> released = new ArrayList<Object>();
		public void tick(long tick_span) {}
		public void commit(Engine engine, RenderQueueManager renderManager) {}
		public void render(GL10 gl, Object data) {}
		public void render(GL20 gl, Object data) {}
		public void releaseData(Object data) { released.add(data); }
		public boolean onTouchDown(int pos) { return false; }
		public boolean onTouchUp(int pos) { return false; }
		public boolean onKeyEvent(int keycode, KeyEvent event) { return false; }
	}

	private static void frame(RenderQueueManager rqm, Drawable d, Object... data) {
		// The lock is needed because notifyAll throws IllegalMonitorStateException unless the
		// caller holds the manager's monitor; it also wakes a Swap waiting for a frame.
		synchronized (rqm) {
			rqm.Clear();
			for (Object o : data) {
				rqm.add(d, o);
			}
			rqm.notifyAll();
		}
	}

	@Test
	public void framesAreHandedOverAndSnapshotsReleasedAfterTheyWereDrawn() {
		RenderQueueManager rqm = new RenderQueueManager();
		Recorder d = new Recorder();
		Object[] many = new Object[100];
		for (int i = 0; i < many.length; i++) {
			many[i] = "a" + i;
		}

		frame(rqm, d, many);
		assertTrue(rqm.Swap());
		assertEquals(100, rqm.getRenderingCount());
		assertSame(d, rqm.getRenderingList()[99]);
		assertEquals("a99", rqm.getRenderingData()[99]);

		// the next frame releases nothing: frame a is being drawn
		frame(rqm, d, "b", null);
		assertTrue(d.released.isEmpty());
		assertTrue(rqm.Swap());
		assertEquals(2, rqm.getRenderingCount());
		assertEquals("b", rqm.getRenderingData()[0]);

		// once b is on screen, the frame drawn before (a) goes back, every entry once
		frame(rqm, d, "c");
		// Building c hands back all 100 entries of a, in order from a0 to a99.
		assertEquals(100, d.released.size());
		assertEquals("a0", d.released.get(0));
		assertEquals("a99", d.released.get(99));

		// a frame built but never drawn is released by the next Clear
		frame(rqm, d, "d");
		// d is built over c, which was never swapped in, so Clear hands c back at index 100.
		assertEquals("c", d.released.get(100));
		assertTrue(rqm.Swap());
		assertEquals("d", rqm.getRenderingData()[0]);
		frame(rqm, d);
		// An empty frame cleared over b hands back both of its entries, the null one too, in
		// order.
		assertEquals(java.util.Arrays.asList("b", null), d.released.subList(101, 103));
	}

	@Test
	public void swapWithoutNewFrameReturnsFalseAndKeepsLastFrame() {
		RenderQueueManager rqm = new RenderQueueManager();
		Recorder d = new Recorder();
		frame(rqm, d, "a");
		assertTrue(rqm.Swap());
		// With no new frame, Swap returns false and the last frame stays current.
		assertFalse(rqm.Swap());
		assertEquals(1, rqm.getRenderingCount());
		assertEquals("a", rqm.getRenderingData()[0]);
	}

	@Test(timeout = 5000)
	public void waitingSwapReturnsOnPauseOrOnFrame() throws Exception {
		final RenderQueueManager rqm = new RenderQueueManager();
		final boolean[] result = new boolean[1];

		Thread render = new Thread(new Runnable() {
			public void run() {
				result[0] = rqm.Swap();
			}
		});
		render.start();
		// The 20 ms sleep gives the render thread time to be waiting inside Swap before pause is
		// set and it is woken.
		Thread.sleep(20);
		rqm.paused = true;
		synchronized (rqm) {
			// notify must be called holding the monitor; it wakes the waiting Swap, which returns
			// false while paused.
			rqm.notify();
		}
		render.join();
		assertFalse(result[0]);

		rqm.paused = false;
		render = new Thread(new Runnable() {
			public void run() {
				result[0] = rqm.Swap();
			}
		});
		render.start();
		Thread.sleep(20);
		// Publishing a frame wakes the waiting Swap, which then returns true; the 5000 ms timeout
		// fails the test if it never returns.
		frame(rqm, new Recorder(), "a");
		render.join();
		assertTrue(result[0]);
	}
}
