/*
 * Applies nine-ball rules in a game against the AI. The lowest numbered ball on the table is the
 * only legal first contact, and potting the 9 on a shot without a foul wins. The shot hooks record
 * the first contact, blocker contacts, pots and fouls in GameRoundState. onRoundOver judges the
 * shot from those fields, handles the result, turn changes and free balls, and then clears the
 * fields. campstate only separates the break, which narrows where the cue ball may be placed, from
 * normal play.
 */
package com.brirenix.pool.rules;

import android.util.Log;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolBlocker;
import com.brirenix.pool.engine.PoolHole;

import java.util.Arrays;

public class Vsai9Ball extends VsaiRuleBase {
	/**
	 * These constants are local to this rule and separate from the PoolRule camp constants that
	 * the eight-ball rule uses.
	 */
	private static final int CAMP_STATE_BREAKOFF = 0;	// 开球
	private static final int CAMP_STATE_NORMAL = 1;		// 正常

	public class GameRoundState extends RoundState {
		public int campstate;
		public boolean fouled;
		public int firsthit;
		public int potcount;
		public int blockcount;
		public int[] foulCount;
		public boolean pooledball9;
	}

	@Override
	public boolean showTargetSign(RoundState roundstate) {
		return true;
	}

	@Override
	public int getBallCount() {
		return 10;
	}

	@Override
	public void resetBalls(PoolBall[] balls, PoolHole[] holes) {
		Time9Ball1P.reset9BallBalls(balls);
	}

	@Override
	public boolean isAvailableTarget(RoundState roundstate, PoolBall[] balls, int ballid) {
		// 必须先打台面上号码最小的球
		if (ballid == 0) {
			return false;
		}
		for (int i = 1; i < ballid; i++) {
			if (balls[i].isAvailable) {
				return false;
			}
		}
		return true;
	}

	@Override
	public RoundState createRoundState() {
		GameRoundState roundstate = new GameRoundState();
		roundstate.playerScore = new int[this.getPlayerCount()];
		roundstate.foulCount = new int[this.getPlayerCount()];
		return roundstate;
	}

	@Override
	public void resetRoundState(RoundState roundstate) {
		// The game opens in the free-ball state, so the cue ball is placed first, and
		// checkFreeballArea holds it in the break area while campstate is at break.
		roundstate.state = PoolRule.STATE_FREEBALL;
		roundstate.roundCount = 0;
		// With exactly one human player the breaker is picked at random; otherwise player 0
		// breaks.
		roundstate.currentPlayer = not_ai_player_count==1? rand.nextInt(2) : 0;
		roundstate.winner = -1;
		roundstate.combo = 0;
		Arrays.fill(roundstate.playerScore, 0);
		roundstate.counttime = false;
		roundstate.totalGameTime = 0;
		roundstate.roundTime = 0;
		roundstate.combo = 0;
		roundstate.potInOneBreak = 0;
		roundstate.matchCount = 0;
		roundstate.lastFouledPlayer = -1;
		GameRoundState rs = (GameRoundState) roundstate;
		rs.fouled = false;
		rs.firsthit = -1;
		rs.potcount = 0;
		rs.blockcount = 0;
		rs.pooledball9 = false;
		rs.campstate = CAMP_STATE_BREAKOFF;
		Arrays.fill(rs.foulCount, 0);
	}

	@Override
	public void onRoundOver(RoundState roundstate, PoolBall[] balls, PoolHole[] holes) {
		
		for (int i = 0; i < balls.length; ++i) {
			if (balls[i].x < -1225.0f || balls[i].x > 1217.0f
					|| balls[i].y < -605.0f || balls[i].y > 625.0f) {
				balls[i].isAvailable = false;
				balls[i].setVisible(false);
			}
		}

		roundstate.state = PoolRule.STATE_WAITING;

		GameRoundState rs = (GameRoundState) roundstate;

		// 开球
		if(rs.campstate == CAMP_STATE_BREAKOFF){
			// A break that pots nothing and makes fewer than three blocker contacts is a foul.
			// campstate leaves the break after this one shot whatever its outcome.
			if(rs.potcount==0 && rs.blockcount<3){
				rs.fouled = true;
			}

			rs.campstate =  CAMP_STATE_NORMAL;
		}

		// Every non-cue pot counts, so the 9 wins whenever it drops on a clean shot, including
		// after a legal first hit on another ball. A foul on that shot loses instead.
		if (rs.pooledball9) {
			if(rs.fouled){
				roundstate.lastFouledPlayer = roundstate.currentPlayer;
				setLose(rs);
			}else{
				setWin(rs);
			}
		}
		else {
			// 9号  被打跑了
			if (!balls[9].isAvailable) {

				// Ball 9 left the table without being potted, so it is respotted at (590.1303, 0)
				// and the shot is judged as any other.
				putBall(roundstate, balls, 9, 590.1303f, 0, false);
			}

			// Potting nothing and touching no blocker is a foul, and so is striking no ball at
			// all.
			if (rs.potcount==0 && rs.blockcount==0){
				rs.fouled = true;
			}

			if (rs.firsthit == -1) {
				// 空杆算犯规
				rs.fouled = true;
			}

			// A lost cue ball is a foul and is respotted at (-705, 0).
			if (!balls[0].isAvailable) {

				rs.fouled = true;
				putBall(roundstate, balls, 0, -705, 0, true);
			}

			// A foul adds to the shooter's foulCount, and a clean shot resets it to 0.
			if (rs.fouled) {
				roundstate.lastFouledPlayer = roundstate.currentPlayer;
				if (++rs.foulCount[rs.currentPlayer] >= 3) {
				}
			} else {
				// 犯规次数记录清零
				rs.foulCount[rs.currentPlayer] = 0;
			}

			// A foul gives the opponent a free ball. A clean shot that pots nothing only changes
			// the turn, and any clean pot keeps the shooter at the table.
			if (rs.fouled) {

				Log.d("Pool", "Player fouled!");
				rs.state = PoolRule.STATE_FREEBALL;
				switchPlayer(balls, rs);
			} else if (rs.potcount == 0) { // 未进球，换人
				switchPlayer(balls, rs);
			}

			rs.fouled = false;
			rs.firsthit = -1;
			rs.potcount = 0;
			rs.blockcount = 0;
			rs.pooledball9 = false;
		}
	}

	@Override
	public void checkFreeballArea(RoundState roundstate, PoolBall ball0){
		GameRoundState rs = (GameRoundState) roundstate;
		if (rs.campstate == CAMP_STATE_BREAKOFF) {
			// 开球时限定在左边1/4以内
			if (ball0.x < -1225.0f) {
				ball0.x = -1225.0f;
			}
			if (ball0.x > -612.5f) {
				ball0.x = -612.5f;
			}
			if (ball0.y < -605.0f) {
				ball0.y = -605.0f;
			}
			if (ball0.y > 625.0f) {
				ball0.y = 625.0f;
			}
		} else {
			if (ball0.x < -1225.0f) {
				ball0.x = -1225.0f;
			}
			if (ball0.x > 1217.0f) {
				ball0.x = 1217.0f;
			}
			if (ball0.y < -605.0f) {
				ball0.y = -605.0f;
			}
			if (ball0.y > 625.0f) {
				ball0.y = 625.0f;
			}
		}
	}


	@Override
	public boolean onPotBall(RoundState roundstate, int ballid, PoolBall[] balls, PoolHole ph) {
		GameRoundState rs = (GameRoundState) roundstate;

		// Every object ball adds to potcount regardless of order, and only the cue ball makes the
		// result false.
		boolean ret = true;
		// 进了白球,犯规
		if (ballid == 0) {
			rs.fouled = true;
			ret = false;
		} else {
			if (ballid == 9) {
				rs.pooledball9 = true;
			}

			rs.potcount++;
		}

		return ret;
	}

	@Override
	public void newMatch(RoundState roundstate, PoolBall[] balls, PoolHole[] holes) {
		GameRoundState rs = (GameRoundState) roundstate;

		// Clears the foul flag, the first hit, the 9 flag and the foul counts; campstate, potcount
		// and blockcount keep their values.
		rs.fouled = false;
		rs.firsthit = -1;
		rs.pooledball9 = false;
		Arrays.fill(rs.foulCount, 0);
	}

	@Override
	public void onHitBall(RoundState roundstate, int ball1, int ball2, PoolBall[] balls) {
		if (ball1 != 0 && ball2 != 0) // 只处理白球的碰撞
			return;
		GameRoundState rs = (GameRoundState) roundstate;
		int ball = (ball1 != 0) ? ball1 : ball2;
		// Only the first object ball that the cue ball strikes sets firsthit, and hitting any ball
		// other than the lowest one on the table fouls the shot.
		if (rs.firsthit <= 0) {
			rs.firsthit = ball;
			if (!isAvailableTarget(roundstate, balls, ball)) {
				rs.fouled = true;
			}
		}
	}

	@Override
	public void onHitBlocker(RoundState roundstate, int ball, int blockerid, PoolBall[] balls, PoolBlocker[] blockers) {
		GameRoundState rs = (GameRoundState) roundstate;
		// Counts every blocker contact in the shot; the counts feed the break rule and the
		// no-contact foul in onRoundOver.
		rs.blockcount++;
	}

	@Override
	protected boolean isUnderlineFreeball(RoundState roundstate) {
		GameRoundState rs = (GameRoundState) roundstate;
		// True only until the break shot has been judged.
		return rs.campstate == CAMP_STATE_BREAKOFF;
	}
}
