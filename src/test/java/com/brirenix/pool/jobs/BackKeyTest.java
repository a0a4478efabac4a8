/*
 * Drives the app with simulated layer taps and BACK presses, then polls main's state after each
 * step with a time limit. The first test walks the settings, table choice, mode choice, the level
 * list and a game, then leaves the app. The second covers the buy-coins dialog, matching and the
 * lobby.
 */
package com.brirenix.pool.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brirenix.pool.scene.MenuScene;
import com.zentelio.model.ItemManager;
import com.zentelio.utils.Var;

import org.junit.Test;

/** Job 13: BACK from each scene and dialog, and leaving the game from the main menu. */
public class BackKeyTest extends JobTestBase {

	/**
	 * Each helper waits with a limit of 3000 for the state the action should reach.
	 */
	private void tapTo(float x, float y, int menuState) {
		tapLayer(x, y);
		until("menu state " + menuState, () -> main.menu_scene.state == menuState, 3000);
	}

	private void backTo(int menuState) {
		phone.back();
		until("menu state " + menuState, () -> main.menu_scene.state == menuState, 3000);
	}

	private void backToScene(int scene) {
		phone.back();
		until("scene " + scene, () -> main.getCurrentSceneId() == scene, 3000);
	}

	@Test
	public void backThroughMenuLevelsAndGameThenLeave() throws Exception {
		start(false);
		until("the main menu", () -> main.menu_scene.state == MenuScene.STATE_MAINMENU, 5000);
		tapTo(352, -202, MenuScene.STATE_SETTING);
		tapTo(-185, 156, MenuScene.STATE_TABLE_CHOOSE);
		backTo(MenuScene.STATE_SETTING);
		backTo(MenuScene.STATE_MAINMENU);
		tapTo(176, 72, MenuScene.STATE_VSAI_MODE);
		backTo(MenuScene.STATE_MAINMENU);

		// The levels button changes the whole scene rather than the menu state, so the wait checks
		// the current scene id.
		tapLayer(-176, 72); // levels
		until("the levels", () -> main.getCurrentSceneId() == Var.SCENE_LEVEL, 3000);
		backToScene(Var.SCENE_MENU);

		tapTo(176, 72, MenuScene.STATE_VSAI_MODE);
		tapLayer(-177, 44); // against the computer
		until("the game", () -> main.getCurrentSceneId() == Var.SCENE_GAME, 10000);
		// Inside a game, the first BACK pauses it and the second resumes it.
		phone.back();
		until("the pause", () -> main.game_scene.paused(), 3000);
		phone.back();
		until("the resume", () -> !main.game_scene.paused(), 3000);
		// The round is won directly through onLogic instead of being played out, so the end menu
		// appears.
		onLogic(() -> main.game_scene.rule.setWin(main.game_scene.table.roundstate));
		until("the end menu", () -> main.game_scene.gameEndMenu.isVisible(), 5000);
		backToScene(Var.SCENE_MENU);

		until("the main menu", () -> main.menu_scene.state == MenuScene.STATE_MAINMENU, 3000);
		// BACK from the main menu finishes the activity.
		phone.back();
		until("the app to finish", () -> main.isFinishing(), 3000);
	}

	@Test
	public void backFromDialogMatchingAndLobby() throws Exception {
		start(false);
		// A coin balance above zero is taken as the sign that login is done before the online
		// lobby opens.
		until("the login", () -> ItemManager.getInstance().getCoin() > 0, 5000);
		until("the main menu", () -> main.menu_scene.state == MenuScene.STATE_MAINMENU, 5000);
		tapTo(176, 72, MenuScene.STATE_VSAI_MODE);
		tapLayer(177, 44); // online
		until("the lobby", () -> main.getCurrentSceneId() == Var.SCENE_STAGE, 3000);

		tapLayer(300, -190); // buy coins
		until("the dialog", () -> main.isDialogShowing(Var.DIALOG_BUY_COINS), 3000);
		phone.back();
		until("the dialog to close", () -> !main.isDialogShowing(Var.DIALOG_BUY_COINS), 3000);
		assertEquals(Var.SCENE_STAGE, main.getCurrentSceneId());

		tapLayer(-230, 16); // the first stake
		until("the matching", () -> main.getCurrentSceneId() == Var.SCENE_MATCHING, 3000);
		backToScene(Var.SCENE_STAGE);
		backToScene(Var.SCENE_MENU);
		// BACK from the lobby leads to the menu and must not finish the app.
		assertFalse(main.isFinishing());
	}
}
