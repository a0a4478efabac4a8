package com.brirenix.pool.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.brirenix.pool.launch.Phone;
import com.brirenix.pool.rules.LevelRule;
import com.brirenix.pool.rules.TutorialPBallRule;
import com.brirenix.pool.rules.TutorialRule;
import com.brirenix.pool.scene.GameScene;
import com.brirenix.pool.scene.guide.LittleAdjustGuide;
import com.brirenix.pool.sprite.StrengthBar;
import com.zentelio.utils.Var;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 2: the first-run tutorial, step 1 (stick and strength) and step 2 (fine aim), then level 1. */
public class TutorialTest extends JobTestBase {

	@Test
	public void bothStepsEndInLevelOneWithTheGuideFlagSaved() throws Exception {
		start(true);
		until("the tutorial", () -> main.getCurrentSceneId() == Var.SCENE_GAME, 5000);
		GameScene g = main.game_scene;
		assertTrue(g.rule instanceof TutorialRule);

		// step 1: drag the stick from the aim 0 up towards the target ball, as the hand shows
		float[] c = cue(g);
		drag(c[0] + 150, c[1], c[0] + 150, c[1] - 150, 20);
		assertEquals("the guide fixes the aim at the ball", 345f, g.getAimAngle(), 0f);
		// then pull the strength bar down from its top
		pullStrength(g, 0.9f);
		until("step 2", () -> g.rule instanceof TutorialPBallRule, 15000);
		LittleAdjustGuide guide = g.getLittleAdjustGuide();
		for (int side = 0; side < 2; side++) {
			final int ball = side + 1;
			final float target = side == 0 ? 350f : 160f;
			until("the table at rest", () -> g.table.roundstate != null && g.table.roundstate.state == 1, 10000);
			c = cue(g);
			// touch the ball the hand points at (the guide's own offsets from the cue ball), briefly:
			// the stick reads a press over 200 ms as a drag
			float bx = c[0] + (side == 0 ? 500 : -355);
			float by = c[1] + (side == 0 ? -90 : 120);
			touch(MotionEvent.ACTION_DOWN, bx, by);
			phone.run(3 * Phone.FRAME_MS);
			touch(MotionEvent.ACTION_UP, bx, by);
			until("the fine-aim strip's turn", guide::isLittleAdjustEnable, 3000);
			// hold the fine-aim strip on the side the guide shows until the aim is fixed
			touch(MotionEvent.ACTION_DOWN, side == 0 ? 100 : -150, 200);
			until("the fine aim", () -> g.getAimAngle() == target, 5000);
			touch(MotionEvent.ACTION_UP, side == 0 ? 100 : -150, 200);
			phone.run(4 * Phone.FRAME_MS);
			until("the strength bar's turn", guide::isStrengthBarEnable, 3000);
			// a release too soft to shoot: the guide waits for the bar again, on the same side
			pullStrength(g, 0f);
			assertTrue(field(guide, "step").toString().endsWith(side == 0 ? "Right" : "Left"));
			pullStrength(g, 0.5f);
			until("ball " + ball + " potted", () -> !g.table.balls[ball].isAvailable, 10000);
		}
		until("level 1", () -> g.rule instanceof LevelRule, 15000);
		assertTrue(main.guideShowed);
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("MainPreference", 0).getBoolean("guideShowed", false));
		LevelRule lr = (LevelRule) g.rule;
		assertEquals(0, lr.arcade_stage);
		assertEquals(1, lr.arcade_level);
		assertEquals(Var.SCENE_GAME, main.getCurrentSceneId());
	}

	private static StrengthBar bar(GameScene g) {
		return field(g, "strengthbar");
	}

	private void pullStrength(GameScene g, float part) {
		StrengthBar s = bar(g);
		float top = s.getY() - s.getHeight() / 2 + 4;
		drag(s.getX(), top, s.getX(), top + s.getHeight() * part, 20);
	}

}
