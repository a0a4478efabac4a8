/*
 * Unit tests for LevelRule on bare balls and holes built with null arguments. start builds the
 * rule for a stage and level, sizes the hole and ball arrays from it, resets both, runs its AI
 * once and creates the round state; shoot replays one shot on that state. The Listener keeps what
 * the rule reports, so tests check cues left, textures and hole resets alongside the round state.
 */
package com.brirenix.pool.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolHole;
import com.brirenix.pool.scene.GameScene;
import com.privalor.basket.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives LevelRule the way PoolTable does: reset, then per shot onClick, onPotBall for each ball
 * that drops (after PoolTable moved it into the hole), onRoundOver once everything stops.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelRuleTest {
	/**
	 * Keeps every round-over report as a pair of cue count and texture, in order, and counts
	 * resetHoles calls; the other two callbacks are ignored.
	 */
	static class Listener implements LevelRule.EventListener {
		List<int[]> rounds = new ArrayList<>();
		int holeResets;

		public void onRoundOver(int cue_count, int type) {
			rounds.add(new int[] { cue_count, type });
		}

		public void resetHoles(PoolHole[] holes) {
			holeResets++;
		}

		public void roundOverAndMyTurn() {
		}

		public void setTurn(int turn) {
		}
	}

	LevelRule rule;
	PoolBall[] balls;
	PoolHole[] holes;
	PoolRule.RoundState rs;
	Listener listener = new Listener();

	@Before
	public void setUp() {
		// Set before any rule is built in each test.
		Util.context = RuntimeEnvironment.getApplication();
	}

	void start(int stage, int level) {
		rule = new LevelRule(stage, level);
		rule.setEventListener(listener);
		// Array sizes come from the rule; each ball's id equals its index and its scale is the
		// rule's ball radius.
		holes = new PoolHole[rule.getHoleCount()];
		for (int i = 0; i < holes.length; i++)
			holes[i] = new PoolHole(null);
		rule.resetHoles(holes);
		balls = new PoolBall[rule.getBallCount()];
		for (int i = 0; i < balls.length; i++) {
			balls[i] = new PoolBall(null);
			balls[i].id = i;
			balls[i].scale = rule.getBallRadius();
		}
		rule.resetBalls(balls, holes);
		rule.getAI().think(null, balls, holes);
		rs = rule.createRoundState();
		rule.resetRoundState(rs);
		// Every hole's effect is cleared after set-up, so tests start on plain holes; holeEffects
		// sets its own and everyLevelIsPlayable calls resetHoles again to get the level's back.
		for (int i = 0; i < holes.length; i++)
			holes[i].effect_type = -1;
	}

	/** One shot potting the given balls into the given hole. */
	void shoot(int hole, int... ids) {
		// Every shot must first put the round into RUNNING.
		rule.onClick(rs, balls);
		assertEquals(PoolRule.STATE_RUNNING, rs.state);
		for (int id : ids) {
			// The ball sits in the hole and is unavailable when onPotBall runs, and is hidden only
			// after it returns.
			balls[id].x = holes[hole].getX();
			balls[id].y = holes[hole].getY();
			balls[id].isAvailable = false;
			rule.onPotBall(rs, id, balls, holes[hole]);
			balls[id].setVisible(false);
		}
		// With no ids this is a shot that pots nothing.
		rule.onRoundOver(rs, balls, holes);
	}

	/**
	 * Starts at 1 to skip the cue ball; only balls still available count.
	 */
	List<Integer> objectBalls() {
		List<Integer> ids = new ArrayList<>();
		for (int i = 1; i < balls.length; i++)
			if (balls[i].isAvailable)
				ids.add(i);
		return ids;
	}

	@Test
	public void wonWhenLastObjectBallDrops() {
		start(0, 1);
		// Stage 0 level 1 starts with 6 cues, no clock and a single object ball.
		assertEquals(6, rs.restTime);
		assertFalse(rs.counttime);
		List<Integer> ids = objectBalls();
		assertEquals(1, ids.size());
		shoot(0, ids.get(0));
		assertEquals(PoolRule.STATE_END, rs.state);
		assertEquals(0, rs.winner);
		assertEquals(6, rs.restTime);
		assertEquals(1000, rs.playerScore[0]);
		// The winning shot reports nothing to the listener.
		assertTrue(listener.rounds.isEmpty());
		// GameScene adds the cues left before asking for the stars
		assertEquals(3, rule.getStars(1000 + 6 * 10000));
		// 1000 points alone give one star; with six cues left, 1000 + 60000 gives three.
		assertEquals(1, rule.getStars(1000));
	}

	@Test
	public void missCostsOneFoulTwoAndLastCueLoses() {
		start(2, 2);
		shoot(0);
		// A shot that pots nothing costs one cue: 6 to 5.
		assertEquals(5, rs.restTime);
		assertEquals(PoolRule.STATE_WAITING, rs.state);
		// the cue ball in a hole: two cues, back on its spot
		shoot(1, 0);
		// Two cues go for the foul, 5 to 3, and the ball is re-spotted at x -705; of the reports,
		// the first carries the foul texture, the second three cues and the cue texture.
		assertEquals(3, rs.restTime);
		assertTrue(balls[0].isAvailable);
		assertEquals(-705f, balls[0].x, 0.01f);
		assertEquals(GameScene.TEXTURE_FOUL, listener.rounds.get(0)[1]);
		assertEquals(3, listener.rounds.get(1)[0]);
		assertEquals(GameScene.TEXTURE_CUE, listener.rounds.get(1)[1]);
		// Misses take 3 to 2 to 1 with play still waiting; the next takes it to 0 and ends the
		// game with someone other than player 0 winning.
		shoot(0);
		shoot(0);
		assertEquals(PoolRule.STATE_WAITING, rs.state);
		shoot(0);
		assertEquals(0, rs.restTime);
		assertEquals(PoolRule.STATE_END, rs.state);
		assertNotEquals(0, rs.winner);
		// GameScene's free continue: cues back, then a round end with no shot costs nothing
		rule.resetRoundStateData(rs);
		rs.state = PoolRule.STATE_RUNNING;
		rule.onRoundOver(rs, balls, holes);
		assertEquals(6, rs.restTime);
		assertEquals(-1, rs.winner);
		assertEquals(PoolRule.STATE_WAITING, rs.state);
	}

	@Test
	public void holeEffects() {
		start(2, 2);
		List<Integer> ids = objectBalls();
		assertTrue(ids.size() >= 4);
		holes[0].effect_type = 1;
		holes[1].effect_type = 4;
		holes[2].effect_type = 5;
		int a = ids.get(0);
		// Kept to check that the fouled ball returns to its spot within 1 unit.
		float ax = balls[a].x, ay = balls[a].y;

		// not available: a foul, and the ball comes back
		shoot(0, a);
		// Potting into a type 1 hole costs two cues like a cue-ball foul, 6 to 4, and puts the
		// ball back on the table.
		assertEquals(4, rs.restTime);
		assertTrue(balls[a].isAvailable);
		assertTrue(balls[a].isVisible());
		assertEquals(ax, balls[a].x, 1f);
		assertEquals(ay, balls[a].y, 1f);
		assertEquals(ids.size(), objectBalls().size());

		// minus a ball: one more object ball leaves the table, once
		int resets = listener.holeResets;
		// Type 4: one more object ball leaves (count down by 2), the effect is spent to -1, the
		// listener gets one hole reset, and the pot costs no cue.
		shoot(1, ids.get(1));
		assertEquals(ids.size() - 2, objectBalls().size());
		assertEquals(GameScene.TEXTURE_EXCELLENT, listener.rounds.get(listener.rounds.size() - 1)[1]);
		assertEquals(-1, holes[1].effect_type);
		assertEquals(resets + 1, listener.holeResets);
		assertEquals(4, rs.restTime);

		// plus a cue
		shoot(2, objectBalls().get(0));
		assertEquals(5, rs.restTime);
		assertEquals(5, listener.rounds.get(listener.rounds.size() - 1)[0]);
		assertEquals(GameScene.TEXTURE_COMBO, listener.rounds.get(listener.rounds.size() - 1)[1]);
		assertEquals(-1, holes[2].effect_type);
		// two pots in a row after the foul: 1000 + 2000
		assertEquals(3000, rs.playerScore[0]);
	}

	@Test
	public void everyLevelIsPlayable() {
		// Seven stages by 30 levels: 210 set-ups, each rebuilt by start.
		for (int stage = 0; stage < 7; stage++) {
			for (int level = 1; level <= 30; level++) {
				start(stage, level);
				rule.resetHoles(holes);
				int open = 0;
				for (PoolHole h : holes) {
					// Only effects -1, 1, 4 and 5 occur, and at least three holes are not type 1.
					assertTrue(h.effect_type == -1 || h.effect_type == 1 || h.effect_type == 4 || h.effect_type == 5);
					if (h.effect_type != 1)
						open++;
				}
				assertTrue(open >= 3);
				assertTrue(balls[0].isAvailable);
				assertFalse(objectBalls().isEmpty());
				for (int i = 0; i < balls.length; i++) {
					if (!balls[i].isAvailable)
						continue;
					// Each ball still on the table must pass canPut at the spot the layout gave
					// it.
					assertTrue(rule.canPut(balls, i, balls[i].x, balls[i].y));
				}
			}
		}
	}
}
