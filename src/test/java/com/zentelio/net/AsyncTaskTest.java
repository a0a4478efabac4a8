/*
 * Replaces Main.app with a Main that queues posted runnables instead of running them, so the test
 * decides when each AsyncTask result is delivered, and restores the original Main.app afterwards.
 * When one task runs twice, postTask must receive each run's own result, in order.
 */
package com.zentelio.net;

import static org.junit.Assert.assertEquals;

import com.brirenix.pool.Main;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AsyncTask with a Main whose posted work the test runs itself. */
@RunWith(RobolectricTestRunner.class)
public class AsyncTaskTest {

	@Test
	public void eachRunPostsItsOwnResult() throws Exception {
		final BlockingQueue<Runnable> posted = new LinkedBlockingQueue<Runnable>();
		final List<Object> results = new ArrayList<Object>();
		Main app = Main.app;
		// Main.app is static, so the finally block puts the original back even when an assertion
		// fails.
		Main.app = new Main() {
			@Override
			public void postRunnable(Runnable r) {
				posted.add(r);
			}
		};
		try {
			AsyncTask task = new AsyncTask() {
				protected Object preTask(Object param) {
					return param;
				}

				protected Object processTask(Object param) {
					return param;
				}

				protected void postTask(Object obj) {
					results.add(obj);
				}
			};
			// the same task run twice; the second run ends before the first posted work runs
			task.execute("a");
			// poll waits up to 5 s for the first run's work. On a timeout it gives null, and
			// first.run() then throws.
			Runnable first = posted.poll(5, TimeUnit.SECONDS);
			task.execute("b");
			Runnable second = posted.poll(5, TimeUnit.SECONDS);
			// Both runs have posted before either runnable runs, so each must carry its own result
			// for the list to read a, then b.
			first.run();
			second.run();
			assertEquals(Arrays.asList("a", "b"), results);
		} finally {
			Main.app = app;
		}
	}
}
