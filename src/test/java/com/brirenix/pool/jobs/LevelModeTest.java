package com.brirenix.pool.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.brirenix.pool.engine.PoolTable;
import com.brirenix.pool.rules.LevelRule;
import com.brirenix.pool.scene.GameScene;
import com.brirenix.pool.scene.MenuScene;
import com.brirenix.pool.zgutils.ZGDataUtils;
import com.zentelio.utils.Var;

import org.junit.Test;

/**
 * Job 4: level mode. From the menu to the level list, level 1 (the only unlocked one) is won with
 * one shot at a ball the test moved in front of the top middle pocket: score and stars saved,
 * level 2 unlocked; "continue" starts level 2, which is lost when its last cue misses.
 */
public class LevelModeTest extends JobTestBase {

	@Test
	public void winALevelContinueAndLoseTheNextWhenTheCuesRunOut() throws Exception {
		start(false);
		until("the main menu", () -> main.menu_scene.state == MenuScene.STATE_MAINMENU, 5000);
		assertEquals(0, ZGDataUtils.LevelData.getLastShowLevel());
		tapLayer(-176, 72); // "btarcade"
		until("the level list", () -> main.getCurrentSceneId() == Var.SCENE_LEVEL, 2000);

		tapLayer(-99, -65); // level 2: locked
		phone.run(200);
		assertEquals(Var.SCENE_LEVEL, main.getCurrentSceneId());
		tapLayer(-197, -65); // level 1
		until("level 1", () -> main.getCurrentSceneId() == Var.SCENE_GAME, 2000);
		LevelRule rule = (LevelRule) main.game_scene.rule;
		assertEquals(0, rule.arcade_stage);
		assertEquals(1, rule.arcade_level);

		// level 1 has one object ball, 13: put it straight below the top middle pocket
		PoolTable t = main.game_scene.table;
		onLogic(() -> {
			place(t.balls[0], 0, -250);
			place(t.balls[13], 0, -450);
		});
		tapLayer(t.balls[13].x * t.scalex + t.x, t.balls[13].y * t.scaley + t.y); // aim at it
		shoot(-58); // about 1000 of 4000
		until("the level's end", () -> main.game_scene.gameEndMenu.isVisible(), 10000);
		assertEquals(0, t.roundstate.winner);
		// one pot (1000) and 6 cues left (6 x 10000) make 61000: 3 stars (41000 or more)
		assertEquals(3 * 100000000 + 61000, levelData().getInt("SCORE_0", -1));
		assertEquals(1, ZGDataUtils.LevelData.getLastShowLevel());

		// the stars are revealed, then the buttons show: "continue" starts the next level
		for (int i = 0; i < 10 && !isLevel(0, 2); i++) {
			tapLayer(0, 89);
			phone.run(300);
		}
		assertTrue(isLevel(0, 2));
		assertEquals(1, main.game_scene.table.roundstate.state);

		// the last cue: a soft shot along the default aim that reaches no ball
		onLogic(() -> main.game_scene.table.roundstate.restTime = 1);
		shoot(-103); // about 400
		until("the level's end", () -> main.game_scene.gameEndMenu.isVisible(), 10000);
		PoolTable t2 = main.game_scene.table;
		assertEquals(1, t2.roundstate.winner);
		assertEquals(0, t2.roundstate.restTime);
		assertEquals(-1, levelData().getInt("SCORE_1", -1));
		assertEquals(1, ZGDataUtils.LevelData.getLastShowLevel());

		tapLayer(-103, 93); // back to the level list
		until("the level list", () -> main.getCurrentSceneId() == Var.SCENE_LEVEL, 2000);
	}

	/** The aim help offers no correction for a ball sent well right of the bottom middle pocket. */
	@Test
	public void noAimHelpForABallSentPastTheBottomMiddlePocket() throws Exception {
		GameScene g = level1AtRest();
		onLogic(() -> {
			g.show_aim_out_line = true; // the help comes with the rebound line
			place(g.table.balls[0], 0, -550);
			place(g.table.balls[13], 0, 0);
			g.setAimAngle(92); // ball 13 runs down, well right of the bottom middle pocket
		});
		assertEquals(-1f, JobTestBase.<Float>field(g, "should"), 0f);
	}

	private boolean isLevel(int stage, int level) {
		return main.game_scene.rule instanceof LevelRule && ((LevelRule) main.game_scene.rule).arcade_stage == stage
				&& ((LevelRule) main.game_scene.rule).arcade_level == level;
	}

	/** Drags the strength bar (x 337, top at y -133, 300 high) from its top down to layer y. */
	private void shoot(float y) {
		phone.drag(400 + 337, 240 - 125, 400 + 337, 240 + y);
	}

	private SharedPreferences levelData() {
		return main.getSharedPreferences("LEVEL_DATA", 0);
	}
}
