package com.brirenix.pool.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

import com.brirenix.pool.rules.Vsai8Ball;
import com.brirenix.pool.scene.MenuScene;
import com.privalor.basket.audio.SoundManager;
import com.zentelio.utils.Var;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 5: the settings screen, its table and stick choosers and the high scores. */
public class SettingsTest extends JobTestBase {
	private final boolean music = SoundManager.isMusicOn();
	private final boolean sound = SoundManager.isSoundOn();

	/** SoundManager's switches are statics: leave them as they were. */
	@After
	public void restoreSound() {
		SoundManager.setMusicOn(music);
		SoundManager.setSoundOn(sound);
	}

	private SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	/** Taps a point (layer space) and waits until the menu shows the state. */
	private void tapTo(float x, float y, int state) {
		tapLayer(x, y);
		until("menu state " + state, () -> main.menu_scene.state == state, 3000);
	}

	private void openSettings() throws Exception {
		start(false);
		until("the main menu", () -> main.menu_scene.state == MenuScene.STATE_MAINMENU, 5000);
		tapTo(352, -202, MenuScene.STATE_SETTING);
	}

	@Test
	public void switchesAreAppliedSavedAndUsed() throws Exception {
		SoundManager.setMusicOn(false);
		SoundManager.setSoundOn(true);
		openSettings();
		// the centres of the touch rectangles (MenuScene.touchArea)
		tapLayer(72, 50); // music on
		tapLayer(187, 0); // sound off
		tapLayer(187, -47); // difficulty 2
		tapLayer(72, 95); // aim rebound line on
		tapLayer(72, -99); // auto rotation on
		phone.run(100);
		assertTrue(SoundManager.isMusicOn());
		assertFalse(SoundManager.isSoundOn());
		assertEquals(2, main.menu_scene.difficulty);
		assertTrue(main.menu_scene.show_aim_out_line);
		assertTrue(main.menu_scene.auto_rotation);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());

		// the next game against the computer plays at the chosen difficulty
		tapTo(-352, -202, MenuScene.STATE_MAINMENU); // back
		tapTo(176, 72, MenuScene.STATE_VSAI_MODE);
		tapLayer(-177, 44);
		until("the game", () -> main.getCurrentSceneId() == Var.SCENE_GAME, 10000);
		assertEquals(2, ((Vsai8Ball) main.game_scene.rule).difficulty);

		// all of them are kept when the app goes to the background
		phone.controller.pause();
		SharedPreferences sp = prefs("MainPreference");
		assertTrue(sp.getBoolean("music", false));
		assertFalse(sp.getBoolean("sound", true));
		assertEquals(2, sp.getInt("difficulty", 0));
		assertTrue(sp.getBoolean("show_aim_out_line", false));
		assertTrue(sp.getBoolean("auto_rotation", false));
		phone.controller.resume();
	}

	@Test
	public void tableStickAndHighScores() throws Exception {
		prefs("Highscore").edit().putInt("HS0", 1234).putInt("HS6", 3).putInt("HS12", 1).commit();
		openSettings();

		tapTo(-185, 156, MenuScene.STATE_TABLE_CHOOSE);
		tapLayer(65, 20); // the third table
		tapTo(-352, -202, MenuScene.STATE_SETTING); // back
		tapTo(193, 156, MenuScene.STATE_STICK_CHOOSE);
		tapLayer(-85, 3 * 52 - 100); // the fourth stick
		tapTo(-352, -202, MenuScene.STATE_SETTING);
		assertEquals(2, prefs("Highscore").getInt("TABLE", 0));
		assertEquals(3, prefs("Highscore").getInt("STICK", 0));

		tapTo(4, 156, MenuScene.STATE_HIGHSCORE);
		assertEquals(1234, main.menu_scene.highscoreValue[0]);
		assertEquals(3, main.menu_scene.highscoreValue[6]);
		assertEquals(1, main.menu_scene.highscoreValue[12]);
		tapLayer(212, -138); // reset
		phone.run(100);
		for (int i = 0; i < 18; i++) {
			assertEquals(0, main.menu_scene.highscoreValue[i]);
			assertEquals(0, prefs("Highscore").getInt("HS" + i, -1));
		}
	}
}
