package com.brirenix.pool.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.launch.Phone;
import com.brirenix.pool.rules.LevelRule;
import com.brirenix.pool.rules.PVP8Ball;
import com.brirenix.pool.scene.GameScene;
import com.brirenix.pool.scene.ScrollVContainer;
import com.brirenix.pool.sprite.StrengthBar;
import com.privalor.basket.DrawableObject;
import com.zentelio.model.ItemManager;
import com.zentelio.net.NetManager;
import com.zentelio.utils.Var;

import org.junit.Test;

/** Job 12: the in-game controls (B14). */
public class ControlsTest extends JobTestBase {

	@Test
	public void aimSpinShootHelpPauseRestartAndBackInALevel() throws Exception {
		GameScene g = level1AtRest();
		// work posted to the scene runs on its next tick
		boolean[] ran = {false};
		g.postRunnable(() -> ran[0] = true);
		until("the posted work", () -> ran[0], 100);
		float[] c = cue(g);
		int cues = g.table.roundstate.restTime;

		// aim: a tap sets the stick's direction from the cue ball to the touch
		tap(c[0], c[1] - 100);
		assertEquals(270f, norm(g.getAimAngle()), 0.5f);
		// and a drag turns it with the finger (here anticlockwise)
		drag(c[0] + 150, c[1], c[0] + 150, c[1] - 150, 10);
		float dragged = norm(g.getAimAngle());
		assertEquals(225f, dragged, 5f);
		// aimed at a ball, a move of 20 degrees anticlockwise turns the aim by 20, as clockwise
		int k = 1;
		while (!g.table.balls[k].isAvailable)
			k++;
		PoolBall b = g.table.balls[k];
		tap(g.table.x + b.x * g.table.scalex, g.table.y + b.y * g.table.scaley);
		assertEquals(k, g.table.getLastAimBallIndex());
		float aimed = g.getAimAngle();
		touch(MotionEvent.ACTION_DOWN, c[0] - 150, c[1]);
		phone.run(4 * Phone.FRAME_MS);
		touch(MotionEvent.ACTION_MOVE, c[0] - 141f, c[1] + 51.3f);
		phone.run(2 * Phone.FRAME_MS);
		touch(MotionEvent.ACTION_UP, c[0] - 141f, c[1] + 51.3f);
		phone.run(4 * Phone.FRAME_MS);
		assertEquals(340f, norm(g.getAimAngle() - aimed), 1f);

		// fine aim: holding the right strip turns the aim a little clockwise, the left one back
		float before = g.getAimAngle();
		hold(100, 200, 20);
		float right = g.getAimAngle() - before;
		hold(-150, 200, 10);
		float left = g.getAimAngle() - before - right;
		assertTrue("right " + right, right > 0.05f && right < 10f);
		assertTrue("left " + left, left < -0.05f && left > -10f);

		// spin: the cue-ball button opens the big cue ball; dragging on it moves the contact point
		tap(-28, 214);
		assertTrue(g.bigPBall.isVisible());
		drag(0, 0, 30, -30, 10);
		assertFalse(g.bigPBall.isVisible());
		assertEquals(0.3f, g.getAimPx(), 0.02f);
		assertEquals(-0.3f, g.getAimPy(), 0.02f);

		// strength: pull the bar down 60%, release: the shot goes
		StrengthBar bar = field(g, "strengthbar");
		float top = bar.getY() - bar.getHeight() / 2 + 2;
		touch(MotionEvent.ACTION_DOWN, bar.getX(), top);
		phone.run(4 * Phone.FRAME_MS);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, bar.getX(), top + bar.getHeight() * 0.6f * i / 10);
			phone.run(2 * Phone.FRAME_MS);
		}
		assertEquals(0.6f * g.rule.getMaxStrength(), g.getAimStrength(), 0.03f * g.rule.getMaxStrength());
		touch(MotionEvent.ACTION_UP, bar.getX(), top + bar.getHeight() * 0.6f);
		until("the shot", () -> g.table.roundstate.state == 2, 1000);
		assertEquals(0f, g.getAimPx(), 0f);
		until("the round's end", () -> g.table.roundstate.state != 2, 15000);
		assertTrue("the shot moved the cue ball or cost a cue", cue(g)[0] != c[0] || g.table.roundstate.restTime < cues);

		// help: the guide button shows the help image; a touch closes it
		tap(332, -212);
		assertTrue(g.guideback.isVisible());
		assertFalse(g.gameAll.isVisible());
		tap(0, 0);
		assertFalse(g.guideback.isVisible());
		assertTrue(g.gameAll.isVisible());

		// pause and resume
		tap(-27, -206);
		assertTrue(g.paused());
		assertTrue(g.pauseMenu.isVisible());
		tap(0, 58);
		assertFalse(g.paused());

		// restart from the pause menu: the same level anew
		tap(-27, -206);
		tap(60, -19);
		assertFalse(g.paused());
		assertEquals(LevelRule.class, g.rule.getClass());
		assertEquals(1, ((LevelRule) g.rule).arcade_level);
		assertEquals(1, g.table.roundstate.state);
		assertEquals(cues, g.table.roundstate.restTime);
		assertEquals(c[0], cue(g)[0], 0.01f);
		assertEquals(c[1], cue(g)[1], 0.01f);

		// back to the menu from the pause menu: a level goes back to the level list
		tap(-27, -206);
		tap(-103, -19);
		until("the level list", () -> main.getCurrentSceneId() == Var.SCENE_LEVEL, 3000);
	}

	@Test
	public void ballInHandAndChatInAMatch() throws Exception {
		start(false);
		until("the login", () -> ItemManager.getInstance().getUniqueId() != null && NetManager.getInstance().getStatus()
				&& ItemManager.getInstance().getCoin() > 0, 5000);
		onLogic(() -> main.menu_scene.onButtonClick(106));
		until("the lobby", () -> main.getCurrentSceneId() == Var.SCENE_STAGE, 3000);
		onLogic(() -> main.stage_scene.onButtonClick(100));
		GameScene g = main.game_scene;
		// the stand-in server gives the robot's match with the player breaking from ball in hand
		until("the match", () -> main.getCurrentSceneId() == Var.SCENE_GAME && g.rule instanceof PVP8Ball, 20000);
		until("ball in hand", () -> g.table.roundstate.state == 3 && g.table.roundstate.currentPlayer == 0, 3000);
		PoolBall ball = g.table.balls[0];
		float x0 = ball.x;
		float y0 = ball.y;

		// drag the cue ball right and down: it glides after the finger, kept in the break's quarter
		float[] c = cue(g);
		drag(c[0], c[1], c[0] + 200, c[1] + 60, 10);
		assertTrue("x " + ball.x, ball.x > x0 && ball.x <= -612.5f);
		assertTrue("y " + ball.y, ball.y > y0);
		assertEquals("a drag does not put the ball", 3, g.table.roundstate.state);
		// a spot where the ball would lie over the top left pocket is refused
		float xd = ball.x, yd = ball.y;
		place(ball, -1170, -550);
		c = cue(g);
		tap(c[0], c[1]);
		assertEquals(3, g.table.roundstate.state);
		place(ball, xd, yd);
		// a touch that stays on the ball puts it there
		c = cue(g);
		float x1 = ball.x;
		tap(c[0], c[1]);
		assertEquals(1, g.table.roundstate.state);
		assertEquals(x1, ball.x, 0f);

		// chat: the chat button opens the phrases; a phrase shows in the player's bubble
		tap(-200, -227);
		DrawableObject phrases = field(g, "chat_container");
		assertTrue(phrases.isVisible());
		// scrolled by 10, the seventh row's top shows at the window's foot
		ScrollVContainer list = (ScrollVContainer) phrases;
		onLogic(() -> list.setRelativeY(10));
		assertTrue(list.getChild(6).isVisible());
		onLogic(() -> list.setRelativeY(0));
		tap(-200, -165); // the first phrase
		assertFalse(phrases.isVisible());
		DrawableObject[] bubbles = field(g, "chat_bg");
		assertTrue(bubbles[0].isVisible());
	}

	private static float norm(float a) {
		return ((a % 360f) + 360f) % 360f;
	}

	/** A short tap at a layer point (the stick reads a press over 200 ms as a drag). */
	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		phone.run(3 * Phone.FRAME_MS);
		touch(MotionEvent.ACTION_UP, x, y);
		phone.run(4 * Phone.FRAME_MS);
	}

	/** Presses a layer point for the given frames. */
	private void hold(float x, float y, int frames) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		phone.run(frames * Phone.FRAME_MS);
		touch(MotionEvent.ACTION_UP, x, y);
		phone.run(4 * Phone.FRAME_MS);
	}

}
