package com.brirenix.pool.jobs;

import static org.junit.Assert.fail;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.brirenix.pool.Main;
import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.launch.Phone;
import com.brirenix.pool.scene.GameScene;
import com.brirenix.pool.scene.MenuScene;
import com.zentelio.model.ItemManager;
import com.zentelio.net.NetManager;
import com.zentelio.net.TcpClient;
import com.zentelio.server.PoolServer;
import com.zentelio.utils.Var;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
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

	/** Starts the game past the tutorial and level 1 of stage 1, and waits for its table at rest. */
	protected GameScene level1AtRest() throws Exception {
		start(false);
		onLogic(() -> main.startGameInArcadeMode(0, 1));
		until("level 1", () -> main.getCurrentSceneId() == Var.SCENE_GAME, 5000);
		GameScene g = main.game_scene;
		until("the table at rest", () -> g.table.roundstate.state == 1, 5000);
		return g;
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

	/** One touch event at a layer point. */
	protected void touch(int action, float lx, float ly) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, lx + Phone.WIDTH / 2f, ly + Phone.HEIGHT / 2f, 0);
		main.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Press at a layer point, move to another in steps of two frames, release. */
	protected void drag(float x1, float y1, float x2, float y2, int steps) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		phone.run(4 * Phone.FRAME_MS);
		for (int i = 1; i <= steps; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
			phone.run(2 * Phone.FRAME_MS);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		phone.run(4 * Phone.FRAME_MS);
	}

	/** The cue ball's place in layer space. */
	protected static float[] cue(GameScene g) {
		PoolBall b = g.table.balls[0];
		return new float[] {g.table.x + b.x * g.table.scalex, g.table.y + b.y * g.table.scaley};
	}

	/** A ball put at rest on a table point. */
	protected static void place(PoolBall b, float x, float y) {
		b.x = x;
		b.y = y;
		b.vx = b.vy = b.rvx = b.rvy = b.w = 0;
	}

	/** A private field of the game's code, read as the screen shows it. */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Menu: VS, then the online button, once logged in. */
	protected void toLobby() {
		until("the main menu", () -> main.menu_scene.state == MenuScene.STATE_MAINMENU, 5000);
		until("the login", () -> ItemManager.getInstance().getUniqueId() != null && NetManager.getInstance().getStatus(), 5000);
		tapLayer(176, 72); // btvs
		until("the vs menu", () -> main.menu_scene.state == MenuScene.STATE_VSAI_MODE, 2000);
		tapLayer(177, 44); // btpvp
		until("the lobby", () -> main.getCurrentSceneId() == Var.SCENE_STAGE, 2000);
	}
}
