package com.brirenix.pool.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolTable;
import com.brirenix.pool.rules.Vsai8Ball;
import com.brirenix.pool.rules.VsaiRuleBase;
import com.brirenix.pool.scene.GameScene;
import com.brirenix.pool.scene.MenuScene;
import com.privalor.basket.DrawableObject;
import com.zentelio.utils.Var;

import org.junit.After;
import org.junit.Test;

/**
 * Job 3: 8-ball against the computer, and the computer against itself. The test enters the game
 * through the menu, clears the table down to the cue ball and the 8 in front of the top middle
 * pocket, and lets the shot and the rules end the game; the result is counted in "Highscore".
 */
public class VsComputerTest extends JobTestBase {
	private final int savedNotAi = VsaiRuleBase.not_ai_player_count;

	@After
	public void restoreStatics() {
		VsaiRuleBase.not_ai_player_count = savedNotAi;
	}

	@Test
	public void playerPotsTheEightAndTheWinIsCounted() throws Exception {
		start(false);
		until("the main menu", () -> main.menu_scene.state == MenuScene.STATE_MAINMENU, 5000);
		tapLayer(176, 72); // "btvs"
		until("the vs submenu", () -> main.menu_scene.state == MenuScene.STATE_VSAI_MODE, 2000);
		tapLayer(-177, 44); // "btsingle"
		until("the game", () -> main.getCurrentSceneId() == Var.SCENE_GAME, 2000);
		assertTrue(main.game_scene.rule instanceof Vsai8Ball);
		assertEquals(1, VsaiRuleBase.not_ai_player_count);

		int d = main.menu_scene.difficulty;
		int wins = highscore().getInt("HS" + (6 + d), 0);
		int losses = highscore().getInt("HS" + (12 + d), 0);
		lastEightOnTable(0);
		// aim: a tap (no move) on the table aims the stick at the touched point, here the 8
		PoolTable t = main.game_scene.table;
		PoolBall eight = t.balls[8];
		tapLayer(eight.x * t.scalex + t.x, eight.y * t.scaley + t.y);
		float aim = main.game_scene.getAimAngle();
		assertEquals(270f, aim < 0 ? aim + 360 : aim, 2f);
		// shoot: drag the strength bar (top at y -133, 300 high) down to about 1000 of 4000
		phone.drag(400 + 337, 240 - 125, 400 + 337, 240 - 58);

		until("the game's end", () -> main.game_scene.gameEndMenu.isVisible(), 15000);
		assertEquals(0, t.roundstate.winner);
		assertEquals(wins + 1, highscore().getInt("HS" + (6 + d), 0));
		assertEquals(losses, highscore().getInt("HS" + (12 + d), 0));

		tapLayer(-103, 93); // end menu: back to the menu
		until("the menu", () -> main.getCurrentSceneId() == Var.SCENE_MENU, 2000);
	}

	@Test
	public void computerAgainstItselfEndsInACountedResult() throws Exception {
		start(false);
		until("the main menu", () -> main.menu_scene.state == MenuScene.STATE_MAINMENU, 5000);
		// the hidden gesture opens the vs submenu with both sides played by the computer
		phone.drag(400 - 229, 240 - 147, 400 + 159, 240 - 143);
		until("the vs submenu", () -> main.menu_scene.state == MenuScene.STATE_VSAI_MODE, 2000);
		assertTrue("the submenu shows", JobTestBase.<DrawableObject>field(main.menu_scene, "vsai_mode").isVisible());
		tapLayer(-177, 44);
		until("the game", () -> main.getCurrentSceneId() == Var.SCENE_GAME, 2000);
		assertEquals(0, VsaiRuleBase.not_ai_player_count);

		int d = main.menu_scene.difficulty;
		int wins = highscore().getInt("HS" + (6 + d), 0);
		int losses = highscore().getInt("HS" + (12 + d), 0);
		lastEightOnTable(-1);

		until("the game's end", () -> main.game_scene.gameEndMenu.isVisible(), 20000);
		// neither side is the player: whichever computer won, the player's record shows a loss
		assertEquals(wins, highscore().getInt("HS" + (6 + d), 0));
		assertEquals(losses + 1, highscore().getInt("HS" + (12 + d), 0));
	}

	/**
	 * Leaves the cue ball and the 8 in line straight below the top middle pocket, the
	 * colours all potted (player 0 on the low ones), and gives the turn to player (-1: keep it).
	 */
	private void lastEightOnTable(int player) {
		onLogic(() -> {
			GameScene gs = main.game_scene;
			PoolTable t = gs.table;
			for (int i = 1; i < t.balls.length; i++) {
				if (i != 8) {
					t.balls[i].isAvailable = false;
					t.balls[i].setVisible(false);
				}
			}
			place(t.balls[0], 0, -250);
			place(t.balls[8], 0, -450);
			Vsai8Ball.GameRoundState rs = (Vsai8Ball.GameRoundState) t.roundstate;
			rs.campstate = 2;
			rs.state = 1;
			if (player >= 0) {
				rs.currentPlayer = player;
			} else {
				gs.setAimAngle(-90); // the computer's stick starts near its aim: a shorter sweep
			}
			t.bAIActived = false;
			gs.resetPotBallList(t.balls);
		});
	}


	private SharedPreferences highscore() {
		return main.getSharedPreferences("Highscore", 0);
	}
}
