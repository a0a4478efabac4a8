package com.brirenix.pool.rules;

import com.brirenix.pool.LevelManager;
import com.brirenix.pool.ZGLogUtils;
import com.brirenix.pool.engine.PoolAI;
import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolHole;
import com.brirenix.pool.scene.GameScene;

import java.util.Arrays;

/**
 * Arcade level: pot every object ball of the level before the cues run out. restTime holds the
 * cues left. A shot that pots nothing costs one cue, a foul (cue ball lost, or a ball into a hole
 * that is not available) two. A hole marked "minus a ball" takes one more object ball off the
 * table, one marked "plus a cue" gives a cue back; both work once.
 */
public class LevelRule extends RuleImplBase {

	/**
	 * Implemented by GameScene. onRoundOver gets the cues left (or a negative number to leave the
	 * counter alone) and a reward code, one of the GameScene TEXTURE_ constants.
	 */
	public interface EventListener {
		void onRoundOver(int cue_count, int type);

		void resetHoles(PoolHole[] holes);

		void roundOverAndMyTurn();

		void setTurn(int turn);
	}

	/**
	 * Per-shot bookkeeping, cleared when a round ends.
	 */
	public static class LevelRoundState extends RoundState {
		public boolean shot;
		public int potcount;
		public int fouls;
		public int minusBalls;
		public int addCues;
		/**
		 * Bit i set: object ball i went into a hole that is not available and is put back.
		 */
		public int respot;
	}

	public int arcade_stage;
	public int arcade_level;

	private EventListener event_listener;
	private PoolAI ai;

	public LevelRule(int stage, int level) {
		arcade_stage = stage;
		arcade_level = level;
	}

	public void setEventListener(EventListener l) {
		event_listener = l;
	}

	private LevelManager.Level getLevel() {
		return LevelManager.getLevel(arcade_stage, arcade_level);
	}

	/**
	 * Stars for a won level's final score (cues left already added): 1 to 3.
	 */
	public int getStars(int score) {
		int[] s = getLevel().starScores;
		return score >= s[1] ? 3 : score >= s[0] ? 2 : 1;
	}

	/**
	 * GameScene reads 3 as "level mode" and checks for a cleared table.
	 */
	@Override
	public int getPlayerCount() {
		return 3;
	}

	@Override
	public int getBallCount() {
		return 16;
	}

	/**
	 * PoolTable.reset calls think before the round state exists; this AI accepts a null state.
	 */
	@Override
	public PoolAI getAI() {
		if (ai == null)
			ai = new VsaiRuleBase().getAI();
		return ai;
	}

	@Override
	public void resetBalls(PoolBall[] balls, PoolHole[] holes) {
		float[] pos = getLevel().ballsPos;
		for (int i = 0; i < balls.length; i++) {
			balls[i].reset();
			boolean used = i * 2 < pos.length && !Float.isNaN(pos[i * 2]);
			if (used) {
				balls[i].x = pos[i * 2];
				balls[i].y = pos[i * 2 + 1];
			}
			balls[i].isAvailable = used;
			balls[i].setVisible(used);
		}
	}

	@Override
	public void resetHoles(PoolHole[] holes) {
		super.resetHoles(holes);
		int[] effects = getLevel().holeEffects;
		for (int i = 0; i < holes.length && i < effects.length; i++)
			holes[i].effect_type = effects[i];
		if (event_listener != null)
			event_listener.resetHoles(holes);
	}

	@Override
	public RoundState createRoundState() {
		RoundState rs = new LevelRoundState();
		rs.playerScore = new int[getPlayerCount()];
		return rs;
	}

	@Override
	public void resetRoundState(RoundState rs) {
		rs.state = PoolRule.STATE_WAITING;
		rs.roundCount = 0;
		rs.currentPlayer = 0;
		Arrays.fill(rs.playerScore, 0);
		rs.counttime = false;
		rs.totalGameTime = 0;
		rs.roundTime = 0;
		rs.combo = 0;
		rs.potInOneBreak = 0;
		rs.matchCount = 0;
		resetRoundStateData(rs);
	}

	/**
	 * Also the free continue of a failed level: the cues are given back.
	 */
	@Override
	public void resetRoundStateData(RoundState rs) {
		rs.restTime = getLevel().cues;
		rs.winner = -1;
		clearShot((LevelRoundState) rs);
	}

	private static void clearShot(LevelRoundState s) {
		s.shot = false;
		s.potcount = 0;
		s.fouls = 0;
		s.minusBalls = 0;
		s.addCues = 0;
		s.respot = 0;
	}

	@Override
	public void onClick(RoundState rs, PoolBall[] balls) {
		rs.state = PoolRule.STATE_RUNNING;
		((LevelRoundState) rs).shot = true;
	}

	/**
	 * Returns true when the ball counts as potted (it goes to the pot rack).
	 */
	@Override
	public boolean onPotBall(RoundState rs, int ballid, PoolBall[] balls, PoolHole hole) {
		LevelRoundState s = (LevelRoundState) rs;
		if (ballid == 0 || hole.effect_type == 1) {
			s.fouls++;
			if (ballid != 0)
				s.respot |= 1 << ballid;
			return false;
		}
		s.potcount++;
		rs.combo++;
		rs.potInOneBreak++;
		rs.playerScore[0] += rs.combo * 1000;
		if (hole.effect_type == 4) {
			s.minusBalls++;
			hole.effect_type = -1;
		} else if (hole.effect_type == 5) {
			s.addCues++;
			hole.effect_type = -1;
		}
		return true;
	}

	@Override
	public void onRoundOver(RoundState rs, PoolBall[] balls, PoolHole[] holes) {
		LevelRoundState s = (LevelRoundState) rs;
		for (int i = 0; i < balls.length; i++) {
			if (balls[i].x < -1225f || balls[i].x > 1217f || balls[i].y < -605f || balls[i].y > 625f) {
				balls[i].isAvailable = false;
				balls[i].setVisible(false);
			}
		}
		float[] pos = getLevel().ballsPos;
		for (int i = 1; i < balls.length; i++) {
			if ((s.respot & (1 << i)) != 0)
				putBall(rs, balls, i, pos[i * 2], pos[i * 2 + 1], false);
		}
		boolean foul = s.fouls > 0;
		if (!balls[0].isAvailable) {
			foul = true;
			putBall(rs, balls, 0, -705, 0, isPractice);
		}
		if (s.addCues > 0 || s.minusBalls > 0) {
			for (int k = 0; k < s.addCues; k++) {
				rs.restTime++;
				notifyRoundOver(rs.restTime, GameScene.TEXTURE_COMBO);
			}
			for (int k = 0; k < s.minusBalls; k++) {
				for (int i = balls.length - 1; i > 0; i--) {
					if (balls[i].isAvailable) {
						balls[i].isAvailable = false;
						balls[i].setVisible(false);
						notifyRoundOver(rs.restTime, GameScene.TEXTURE_EXCELLENT);
						break;
					}
				}
			}
			if (event_listener != null)
				event_listener.resetHoles(holes);
		}
		if (s.shot && (foul || s.potcount == 0)) {
			rs.combo = 0;
			rs.restTime = Math.max(0, rs.restTime - (foul ? 2 : 1));
			notifyRoundOver(rs.restTime, foul ? GameScene.TEXTURE_CUE : GameScene.TEXTURE_FOUL);
		}
		clearShot(s);

		int left = 0;
		for (int i = 1; i < balls.length; i++) {
			if (balls[i].isAvailable)
				left++;
		}
		rs.state = PoolRule.STATE_WAITING;
		if (left == 0) {
			rs.winner = 0;
			rs.state = PoolRule.STATE_END;
		} else if (rs.restTime <= 0) {
			rs.winner = 1;
			rs.state = PoolRule.STATE_END;
		}
		log("onRoundOver", "cues " + rs.restTime + ", balls left " + left + ", state " + rs.state);
	}

	private void notifyRoundOver(int cues, int type) {
		if (event_listener != null)
			event_listener.onRoundOver(cues, type);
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

	private static void log(String methodName, String msg) {
		ZGLogUtils.log("LevelRule", methodName, msg);
	}
}
