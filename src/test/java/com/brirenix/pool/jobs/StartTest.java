/*
 * Launching through the base class's start, with the first-run flag deciding the path: set, it
 * ends in a game scene run by the tutorial rule; cleared, it stays on the menu scene. The last
 * test looks for threads running SoundManager code and checks that quitting the phone lets them
 * finish.
 */
package com.brirenix.pool.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirenix.pool.launch.Phone;
import com.brirenix.pool.rules.TutorialRule;
import com.brirenix.pool.scene.MenuScene;
import com.privalor.basket.audio.SoundManager;
import com.zentelio.model.ItemManager;
import com.zentelio.utils.Var;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Job 1: the game starts; the tutorial on a first run, else the menu (and the player logs in). */
public class StartTest extends JobTestBase {

	@Test
	public void firstRunStartsTheTutorial() throws Exception {
		start(true);
		until("the tutorial", () -> main.getCurrentSceneId() == Var.SCENE_GAME, 5000);
		assertTrue(main.game_scene.rule instanceof TutorialRule);
	}

	@Test
	public void laterRunsShowTheMenuAndLogIn() throws Exception {
		start(false);
		// Checked at once, before any waiting: the menu scene is current straight after start,
		// while its state reaches the main menu only later.
		assertEquals(Var.SCENE_MENU, main.getCurrentSceneId());
		until("the main menu", () -> main.menu_scene.state == MenuScene.STATE_MAINMENU, 5000);
		// Login counts as done once the item manager has a self and a coin count above zero;
		// either alone is not enough.
		until("the login", () -> ItemManager.getInstance().getSelf() != null && ItemManager.getInstance().getCoin() > 0, 5000);
	}

	@Test
	public void quitEndsTheSoundWorker() throws Exception {
		start(false);
		// Calling getInstance and then running five frames gives any SoundManager worker time to
		// be running before the thread scan below.
		SoundManager.getInstance();
		phone.run(5 * Phone.FRAME_MS);
		List<Thread> workers = new ArrayList<>();
		// A thread counts as a worker when any frame of its stack belongs to a class whose name
		// starts with SoundManager's, so nested classes match too; the break adds each thread
		// once.
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement f : e.getValue()) {
				if (f.getClassName().startsWith(SoundManager.class.getName())) {
					workers.add(e.getKey());
					break;
				}
			}
		}
		// Without this, the join loop would pass with nothing to check.
		assertFalse(workers.isEmpty());
		phone.quit();
		phone = null;
		for (Thread t : workers) {
			// Each worker gets up to 2000 ms to end after the quit; one still alive fails the
			// test.
			t.join(2000);
			assertFalse("sound worker still waiting after quit", t.isAlive());
		}
	}
}
