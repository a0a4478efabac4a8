package com.brirenix.pool.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brirenix.pool.Main;
import com.brirenix.pool.scene.MenuScene;
import com.brirenix.pool.zgutils.ZGDataUtils;
import com.zentelio.utils.Var;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 11: the rating prompt at a game's end once level 10 is reached; "rate" opens the store page. */
public class RatingTest extends JobTestBase {

	/** From the main menu, a game against the computer that the rule ends at once. */
	private void playAGame() {
		until("the main menu", () -> main.menu_scene.state == MenuScene.STATE_MAINMENU, 5000);
		tapLayer(176, 72);
		until("the vs menu", () -> main.menu_scene.state == MenuScene.STATE_VSAI_MODE, 3000);
		tapLayer(-177, 44);
		until("the game", () -> main.getCurrentSceneId() == Var.SCENE_GAME, 10000);
		onLogic(() -> main.game_scene.rule.setWin(main.game_scene.table.roundstate));
		until("the end menu", () -> main.game_scene.gameEndMenu.isVisible(), 5000);
	}

	@Test
	public void rateOpensTheStoreAndThePromptComesOnce() throws Exception {
		start(false);
		ZGDataUtils.LevelData.setLastShowLevel(10); // the player has reached level 10
		Main.rated = false;
		playAGame();
		until("the rating prompt", () -> main.isDialogShowing(Var.DIALOG_RATING), 3000);
		assertTrue(Main.rated);
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("MainPreference", 0)
				.getBoolean("rated", false));

		phone.run(400);
		tapLayer(102, 93); // rate
		until("the prompt to close", () -> !main.isDialogShowing(Var.DIALOG_RATING), 3000);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertNotNull("the store page", store);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());

		phone.back(); // from the end menu to the main menu
		playAGame();
		phone.run(500);
		assertFalse(main.isDialogShowing(Var.DIALOG_RATING));
	}
}
