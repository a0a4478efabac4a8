/*
 * Unit tests for the timed one-player rules and Vsai9Ball, driven directly on balls built by
 * balls(n) with id equal to index. tick stands in for the table's clock, so tests advance time by
 * any amount and see onTimeOver fire. Tests cover medals and the clock running out, scoring and
 * the cue ball's return, the 9 driven off the table, and the 9-ball rack's geometry.
 */
package com.brirenix.pool.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolHole;
import com.privalor.basket.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeRuleTest {

	@Before
	public void setUp() {
		Util.context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// isPractice is static, and one test sets it; clearing it keeps that from reaching other
		// tests.
		RuleImplBase.isPractice = false;
	}

	static PoolBall[] balls(int n) {
		PoolBall[] balls = new PoolBall[n];
		for (int i = 0; i < n; i++) {
			balls[i] = new PoolBall(null);
			balls[i].id = i;
			balls[i].scale = RuleImplBase.BALL_RADIUS;
		}
		return balls;
	}

	/** PoolTable.tick's clock: counts restTime down while counttime is set. */
	static void tick(PoolRule rule, PoolRule.RoundState rs, PoolBall[] balls, int ms) {
		if (rs.counttime) {
			rs.roundTime += ms;
			rs.restTime -= ms;
			// An overshoot is clamped: 500 ms left and a 1000 ms tick give -500, stored as 0, then
			// onTimeOver once.
			if (rs.restTime < 0) {
				rs.restTime = 0;
				rule.onTimeOver(rs, balls);
			}
		}
	}

	@Test
	public void clockRunsOutAndRacksEarnMedals() {
		RuleImplBase.isPractice = false;
		Time8Ball1P rule = new Time8Ball1P();
		rule.difficulty = 2;
		PoolBall[] balls = balls(rule.getBallCount());
		rule.resetBalls(balls, null);
		PoolRule.RoundState rs = rule.createRoundState();
		rule.resetRoundState(rs);
		assertEquals(1, rule.getPlayerCount());
		assertTrue(rs.counttime);
		// Saved so the practice check can tick one millisecond past the full limit.
		int limit = rs.restTime;
		assertTrue(limit > 0);

		// a rack cleared quickly earns gold and its bonus; a new rack restarts the rack time
		tick(rule, rs, balls, 30000);
		assertEquals(0, rule.getHonorType(rs));
		rule.addHonorScore(rs, 0);
		int gold = rs.playerScore[0];
		assertTrue(gold > 0);
		// After newMatch, one tick of 1000000 ms gives honor type 2 and runs the clock out: the
		// game ends, the clock stops and restTime is 0.
		rule.newMatch(rs, balls, null);
		tick(rule, rs, balls, 1000000);
		assertEquals(2, rule.getHonorType(rs));

		assertEquals(PoolRule.STATE_END, rs.state);
		assertFalse(rs.counttime);
		assertEquals(0, rs.restTime);

		// practice keeps the clock still
		RuleImplBase.isPractice = true;
		// With practice on and the round reset, ticking past the limit leaves play waiting.
		rule.resetRoundState(rs);
		tick(rule, rs, balls, limit + 1);
		assertEquals(PoolRule.STATE_WAITING, rs.state);
	}

	@Test
	public void potsScoreCombosAndCueBallComesBack() {
		Time8Ball1P rule = new Time8Ball1P();
		PoolBall[] balls = balls(rule.getBallCount());
		rule.resetBalls(balls, null);
		PoolRule.RoundState rs = rule.createRoundState();
		rule.resetRoundState(rs);
		PoolHole hole = new PoolHole(null);
		rule.onClick(rs, balls);
		// onPotBall returns true for object balls 3 and 5 and false for the cue ball below.
		assertTrue(rule.onPotBall(rs, 3, balls, hole));
		assertTrue(rule.onPotBall(rs, 5, balls, hole));
		balls[3].isAvailable = balls[5].isAvailable = false;
		rule.onRoundOver(rs, balls, null);
		// Two pots in one shot score 1000 + 2000 = 3000.
		assertEquals(3000, rs.playerScore[0]);
		assertEquals(PoolRule.STATE_WAITING, rs.state);
		// a miss ends the combo, the cue ball in a hole is re-spotted
		rule.onClick(rs, balls);
		balls[0].isAvailable = false;
		assertFalse(rule.onPotBall(rs, 0, balls, hole));
		rule.onRoundOver(rs, balls, null);
		assertEquals(0, rs.combo);
		assertTrue(balls[0].isAvailable);
		// Re-spotted on the same x -705 the rack uses for the cue ball.
		assertEquals(-705f, balls[0].x, 0.01f);
	}

	@Test
	public void nineDrivenOffTheTableIsRespottedAndTheTurnPasses() {
		Vsai9Ball rule = new Vsai9Ball();
		PoolBall[] balls = balls(rule.getBallCount());
		rule.resetBalls(balls, null);
		PoolRule.RoundState rs = rule.createRoundState();
		rule.resetRoundState(rs);
		int player = rs.currentPlayer;
		// The cue ball's first contact is recorded as ball 1; the 9 is then set at x 1500.
		rule.onHitBall(rs, 0, 1, balls);
		balls[9].x = 1500f;
		rule.onRoundOver(rs, balls, null);
		assertTrue(balls[9].isAvailable);
		assertEquals(1 - player, rs.currentPlayer);
		// The 9 is back on the table, the turn goes to the other of the two players, and the
		// first-hit record is cleared to -1.
		assertEquals(-1, ((Vsai9Ball.GameRoundState) rs).firsthit);
	}

	@Test
	public void nineBallRack() {
		PoolBall[] balls = balls(new Time9Ball1P().getBallCount());
		assertEquals(10, balls.length);
		// The rack is rebuilt five times, and every check must hold each time.
		for (int run = 0; run < 5; run++) {
			Time9Ball1P.reset9BallBalls(balls);
			assertEquals(-705f, balls[0].x, 0.01f);
			assertEquals(0f, balls[0].y, 0.01f);
			// 1 at the apex, 9 in the centre, on the spot Vsai9Ball re-spots it
			assertEquals(590.13f, balls[9].x, 0.6f);
			assertEquals(0f, balls[9].y, 0.6f);
			assertEquals(0f, balls[1].y, 0.6f);
			for (int i = 1; i < 10; i++) {
				assertTrue(balls[i].isAvailable);
				assertTrue(balls[i].isVisible());
				if (i != 1)
					assertTrue(balls[i].x > balls[1].x + 80f);
				for (int j = 0; j < i; j++) {
					float dx = balls[i].x - balls[j].x, dy = balls[i].y - balls[j].y;
					// Squared distances skip the root: no two balls, the cue ball included, may be
					// closer than 2r, so d² must reach 4r².
					assertTrue(dx * dx + dy * dy >= 4 * RuleImplBase.BALL_RADIUS * RuleImplBase.BALL_RADIUS);
				}
			}
			// Ball 1 stays at least 169 units before the 9's spot: x below 590.13 - 170 + 1 =
			// 421.13.
			assertTrue(balls[1].x < 590.13f - 2 * 85f + 1f);
		}
	}
}
