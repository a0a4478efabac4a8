package com.brirenix.pool.rules;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolHole;

import java.util.Arrays;

/**
 * Time attack for one player: clear racks until the clock runs out. restTime is the time left in
 * ms (PoolTable counts it down while counttime is set; practice does not count). Each cleared
 * rack earns a medal graded on the time it took, and the medal's bonus score.
 */
public abstract class TimeRuleBase extends RuleImplBase {
	/**
	 * Time limit in ms for each difficulty 0..2.
	 */
	static final int[] TIME_LIMIT = { 300000, 240000, 180000 };
	/**
	 * A rack cleared within this many ms per object ball earns gold (0) or silver (1), slower
	 * copper (2).
	 */
	static final int[] HONOR_TIME_PER_BALL = { 5000, 10000 };
	static final int[] HONOR_SCORE = { 30000, 20000, 10000 };

	@Override
	public int getPlayerCount() {
		return 1;
	}

	/**
	 * 0 gold, 1 silver, 2 copper, by the time spent on this rack.
	 */
	public int getHonorType(RoundState rs) {
		int balls = getBallCount() - 1;
		if (rs.roundTime <= HONOR_TIME_PER_BALL[0] * balls)
			return 0;
		if (rs.roundTime <= HONOR_TIME_PER_BALL[1] * balls)
			return 1;
		return 2;
	}

	public void addHonorScore(RoundState rs, int honorType) {
		rs.playerScore[0] += HONOR_SCORE[honorType];
	}

	@Override
	public RoundState createRoundState() {
		RoundState rs = new RoundState();
		rs.playerScore = new int[getPlayerCount()];
		return rs;
	}

	@Override
	public void resetRoundState(RoundState rs) {
		rs.state = PoolRule.STATE_WAITING;
		rs.roundCount = 0;
		rs.currentPlayer = 0;
		rs.winner = -1;
		Arrays.fill(rs.playerScore, 0);
		rs.restTime = TIME_LIMIT[difficulty];
		rs.counttime = !isPractice;
		rs.totalGameTime = 0;
		rs.roundTime = 0;
		rs.combo = 0;
		rs.potInOneBreak = 0;
		rs.matchCount = 0;
	}

	/**
	 * A new rack: the rack time starts again.
	 */
	@Override
	public void newMatch(RoundState rs, PoolBall[] balls, PoolHole[] holes) {
		rs.roundTime = 0;
		rs.matchCount++;
	}

	@Override
	public void onTimeOver(RoundState rs, PoolBall[] balls) {
		rs.state = PoolRule.STATE_END;
		rs.counttime = false;
	}

	@Override
	public void onClick(RoundState rs, PoolBall[] balls) {
		rs.state = PoolRule.STATE_RUNNING;
		rs.potInOneBreak = 0;
	}

	@Override
	public boolean onPotBall(RoundState rs, int ballid, PoolBall[] balls, PoolHole hole) {
		if (ballid == 0) {
			rs.combo = 0;
			return false;
		}
		rs.combo++;
		rs.potInOneBreak++;
		rs.playerScore[0] += rs.combo * 1000;
		return true;
	}

	@Override
	public void onRoundOver(RoundState rs, PoolBall[] balls, PoolHole[] holes) {
		for (int i = 0; i < balls.length; i++) {
			if (balls[i].x < -1225f || balls[i].x > 1217f || balls[i].y < -605f || balls[i].y > 625f) {
				balls[i].isAvailable = false;
				balls[i].setVisible(false);
			}
		}
		// A shot that pots nothing ends the combo.
		if (rs.potInOneBreak == 0)
			rs.combo = 0;
		if (!balls[0].isAvailable) {
			rs.combo = 0;
			putBall(rs, balls, 0, -705, 0, isPractice);
		}
		// The clock may have run out while the balls rolled.
		if (rs.state != PoolRule.STATE_END)
			rs.state = PoolRule.STATE_WAITING;
	}

	@Override
	public void checkFreeballArea(RoundState rs, PoolBall ball0) {
		if (ball0.x < -1225f)
			ball0.x = -1225f;
		if (ball0.x > 1217f)
			ball0.x = 1217f;
		if (ball0.y < -605f)
			ball0.y = -605f;
		if (ball0.y > 625f)
			ball0.y = 625f;
	}
}
