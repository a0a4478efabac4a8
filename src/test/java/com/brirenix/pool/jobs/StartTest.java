package com.brirenix.pool.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirenix.pool.rules.TutorialRule;
import com.brirenix.pool.scene.MenuScene;
import com.zentelio.model.ItemManager;
import com.zentelio.utils.Var;

import org.junit.Test;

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
		assertEquals(Var.SCENE_MENU, main.getCurrentSceneId());
		until("the main menu", () -> main.menu_scene.state == MenuScene.STATE_MAINMENU, 5000);
		until("the login", () -> ItemManager.getInstance().getSelf() != null && ItemManager.getInstance().getCoin() > 0, 5000);
	}
}
