package com.brirenix.pool.jobs;

import static org.junit.Assert.fail;

import com.brirenix.pool.Main;
import com.brirenix.pool.launch.Phone;
import com.zentelio.net.TcpClient;
import com.zentelio.server.PoolServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * A job's test drives the game as the launcher does: the stand-in server on a free loopback port,
 * Main on the Phone stand-in, touches in screen pixels and waits in frames.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	protected PoolServer server;
	protected Phone phone;
	protected Main main;

	/** Starts the server and the game; a player past the tutorial unless firstRun. */
	protected void start(boolean firstRun) throws Exception {
		server = new PoolServer();
		server.start(0);
		TcpClient.getInstance().host = "127.0.0.1";
		TcpClient.getInstance().port = server.getPort();
		if (!firstRun) {
			RuntimeEnvironment.getApplication().getSharedPreferences("MainPreference", 0).edit()
					.putBoolean("guideShowed", true).commit();
		}
		phone = new Phone();
		main = phone.main;
		until("the first scene", () -> main.getCurrentSceneId() >= 0, 10000);
	}

	@After
	public void stop() {
		if (phone != null) {
			phone.quit();
		}
		if (server != null) {
			server.stop();
		}
	}

	/** Runs frames until the condition holds, failing after maxMs of the game's time. */
	protected void until(String what, BooleanSupplier condition, long maxMs) {
		for (long t = 0; t < maxMs; t += Phone.FRAME_MS) {
			if (condition.getAsBoolean()) {
				return;
			}
			phone.frame();
		}
		if (!condition.getAsBoolean()) {
			fail("timed out waiting for " + what);
		}
	}

	/** Runs r on the logic thread, as the scenes' own handlers run, and waits for it. */
	protected void onLogic(Runnable r) {
		CountDownLatch done = new CountDownLatch(1);
		main.postRunnable(() -> {
			r.run();
			done.countDown();
		});
		until("the logic thread", () -> done.getCount() == 0, 5000);
	}

	/** A tap at a point of the 800x480 layer space (origin at the centre, y down). */
	protected void tapLayer(float x, float y) {
		phone.tap(x + Phone.WIDTH / 2f, y + Phone.HEIGHT / 2f);
	}
}
