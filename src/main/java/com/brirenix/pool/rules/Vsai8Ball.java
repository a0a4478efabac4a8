/*
 * Applies eight-ball rules in a game against the AI. campstate moves from the break to an open
 * table, and then to one player owning balls 1 to 7 and the other owning 9 to 15. During a shot,
 * onHitBall, onHitBlocker and onPotBall record the first ball struck, blocker contacts, pots and
 * fouls in GameRoundState. onRoundOver then judges the shot from those fields: it assigns groups
 * and decides a win or loss, a turn change or a free ball. It then clears the fields for the next
 * shot. isAvailableTarget is the one legality test that both hit and pot handling consult.
 */
package com.brirenix.pool.rules;

import android.util.Log;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolBlocker;
import com.brirenix.pool.engine.PoolHole;

import java.util.Arrays;

public class Vsai8Ball extends VsaiRuleBase {

	/**
	 * The shot fields are cleared by onRoundOver after every shot that does not decide the game,
	 * while foulCount holds one running count per player.
	 */
	public class GameRoundState extends RoundState
	{
		public int campstate;//球权：0开球，1未定，2玩家0为低色球，3玩家1为低色球
		public boolean fouled;
		public int firsthit;
		public int firstpot;
		public int potcount;
		public int blockcount;
		public int[] foulCount;
		public boolean pooledball8;
	}
	
	@Override
	public boolean showTargetSign(RoundState roundstate) 
	{
		GameRoundState rs = (GameRoundState)roundstate;
		// Target markers stay hidden until the groups are assigned.
		return (rs.campstate != PoolRule.CAMP_STATE_BREAKOFF) && (rs.campstate != PoolRule.CAMP_STATE_OPEN);
	}

	@Override
	public int getBallCount() 
	{
		return 16;
	}

	@Override
	public void resetBalls(PoolBall[] balls, PoolHole[] holes) 
	{
		Time8Ball1P.reset8BallBalls(balls);
	}
	
	@Override
	public boolean isAvailableTarget(RoundState roundstate, PoolBall[] balls, int ballid) 
	{
		GameRoundState rs = (GameRoundState)roundstate;
		// Says whether ballid may legally be struck first or potted by the current player. Once
		// groups exist, campstate and currentPlayer pick the group: PLAYER2_COLOR with
		// currentPlayer 1 gives the low group, so ball 5 is legal and 12 is not. An unrecognised
		// campstate falls through to the high group.
		boolean bLowColor = false;	//当前玩家是否打低色球
		switch (rs.campstate) {
		case PoolRule.CAMP_STATE_BREAKOFF:	//开球
			return ballid != 0;
		case PoolRule.CAMP_STATE_OPEN: //球权未定，此时若要打8号球，必须先把其它球都打进
			if (ballid == 8)
			{
				// The loop skips 8 itself, so on an open table the 8 is legal only after all
				// fourteen other object balls are gone.
				for (int i = 1; i <= 15; ++i)
				{
					if (i != 8 && balls[i].isAvailable)
					{
						return false;
					}
				}
				return true;
			}
			return ballid != 0;
		case PoolRule.CAMP_STATE_PLAYER1_COLOR: //玩家0是低色球
			bLowColor = (rs.currentPlayer == 0);
			break;
		case PoolRule.CAMP_STATE_PLAYER2_COLOR: //玩家1是低色球
			bLowColor = (rs.currentPlayer == 1);
			break;
		default:
			break;
		}
		if (ballid == 8)
		{
			//己方色球全部打完，才可以打8号球
			int first = bLowColor ? 1 : 9;
			for (int i = 0; i < 7; ++i)
				if (balls[first + i].isAvailable)
					return false;
			return true;
		}
		// The cue ball, id 0, lies outside both ranges, so it is never a legal target once groups
		// exist.
		if (bLowColor)
		{
			if( 1> ballid ||ballid > 7)
				return false;
			else
				return true;
		}
		if (9> ballid ||ballid > 15)
			return false;
		else
			return true;
	}

	@Override
	public RoundState createRoundState() 
	{
		GameRoundState roundstate = new GameRoundState();
		roundstate.playerScore = new int[this.getPlayerCount()];
		roundstate.foulCount = new int[this.getPlayerCount()];
		return roundstate;
	}

	@Override
	public void resetRoundState(RoundState roundstate) 
	{
		roundstate.state = PoolRule.STATE_WAITING;
		roundstate.roundCount = 0;
		// With exactly one human player the opening shooter is picked at random; otherwise player
		// 0 breaks.
		roundstate.currentPlayer = not_ai_player_count==1? rand.nextInt(2) : 0;
		roundstate.winner = -1;
		roundstate.combo = 0;
		Arrays.fill(roundstate.playerScore,0);
		roundstate.counttime = false;
		roundstate.totalGameTime = 0;
		roundstate.roundTime = 0;
		roundstate.combo = 0;
		roundstate.potInOneBreak = 0;
		roundstate.matchCount = 0;
		roundstate.lastFouledPlayer = -1;
		GameRoundState rs = (GameRoundState)roundstate;
		rs.campstate = PoolRule.CAMP_STATE_BREAKOFF;
		rs.fouled = false;
		rs.firsthit = -1;
		rs.firstpot = -1;
		rs.potcount = 0;
		rs.blockcount = 0;
		rs.pooledball8 = false;
		Arrays.fill(rs.foulCount, 0);
	}
		
	@Override
	public void onRoundOver(RoundState roundstate, PoolBall[] balls, PoolHole[] holes) 
	{
		for (int i = 0; i < balls.length; ++i)
		{
			if (    balls[i].x < -1225.0f || balls[i].x > 1217.0f ||
					balls[i].y < -605.0f || balls[i].y > 625.0f )
			{
				balls[i].isAvailable = false;
				balls[i].setVisible(false);
			}
		}
		
		boolean bIsBreakoff = false;
		roundstate.state = PoolRule.STATE_WAITING;
		GameRoundState rs = (GameRoundState)roundstate;
		if (rs.campstate == PoolRule.CAMP_STATE_BREAKOFF) //开球
		{
			bIsBreakoff = true;
			
			// A break is a foul when nothing is potted and the balls touch blockers fewer than
			// three times.
			if (rs.potcount == 0 && rs.blockcount < 3)
			{
				rs.fouled = true;
			}
			
			// Losing the 8 on the break re-racks instead of ending the game. The shot fields are
			// cleared, and the method returns with campstate still at break and the same player to
			// shoot.
			if (!balls[8].isAvailable)
			{
				//8号球被开飞了，重新摆球
				Log.d("Pool", "Ball8 not available, reset balls.");
				resetBalls(balls, null);
				rs.fouled = false;
				rs.firsthit = -1;
				rs.firstpot = -1;
				rs.potcount = 0;
				rs.blockcount = 0;
				rs.pooledball8 = false;
				return;
			}
			
			// bIsBreakoff keeps the group choice below from running on the break shot, even though
			// campstate becomes open here.
			if (!rs.fouled)
			{
				rs.campstate = PoolRule.CAMP_STATE_OPEN;	//开球成功，球权未定
			}
		}
		
		if(rs.pooledball8)
		{
			// Potting the 8 wins only as the single legal pot of a clean shot. A potcount above 1
			// means another legal ball dropped as well, which loses.
			if(rs.potcount>1 || rs.fouled)
			{
				roundstate.lastFouledPlayer = roundstate.currentPlayer;
				setLose(rs);
			}
			else
			{
				setWin(rs);
			}
		}
		else if (!balls[8].isAvailable)
		{
			
			// The 8 left the table without being potted, so the shooter loses.
			roundstate.lastFouledPlayer = roundstate.currentPlayer;
			setLose(rs);
		}
		else
		{
			//开球后第一次合法进球，确定阵营
			if (!bIsBreakoff && rs.campstate == PoolRule.CAMP_STATE_OPEN && rs.potcount > 0 && !rs.fouled)
			{
				//选定阵营：根据进球来决定阵营
				int nextstate = ((rs.currentPlayer == 0) ? PoolRule.CAMP_STATE_PLAYER1_COLOR : PoolRule.CAMP_STATE_PLAYER2_COLOR);
				Log.d("Pool", "rs.currentPlayer="+rs.currentPlayer + ", rs.firstpot=" + rs.firstpot);
				{
					if (rs.firstpot > 8)	//先进的是高色球，阵营对调
					{
						// The shooter first gets the group implied by their index and swaps it
						// when the first ball potted is above 8. With the values listed on
						// campstate, player 1 starts at 3, and a firstpot of 11 turns this into 5
						// - 3 = 2, giving player 0 the low group.
						nextstate = 5 - nextstate;
					}
					Log.d("Pool", "Camp decided, "+((nextstate == PoolRule.CAMP_STATE_PLAYER1_COLOR) ? "player" : "ai")+" pot color balls");
					rs.campstate = nextstate;
				}
			}
			
			// A shot that pots no legal ball and touches no blocker is a foul.
			if(rs.potcount==0 && rs.blockcount==0)
			{
				rs.fouled = true;
			}
			
			if (rs.firsthit == -1)
			{
				//空杆算犯规
				rs.fouled = true;
			}
			
			// A lost cue ball is respotted at (-705, 0) and always counts as a foul.
			if (!balls[0].isAvailable)
			{
				putBall(roundstate, balls, 0, -705, 0, true);
				rs.fouled = true;
			}
			
			if (rs.fouled)
			{
				// A foul adds to the shooter's foulCount, and a clean shot resets it to 0.
				roundstate.lastFouledPlayer = roundstate.currentPlayer;
				if (++rs.foulCount[rs.currentPlayer] >= 3)
				{
				}
			}
			else
			{
				//犯规次数记录清零
				rs.foulCount[rs.currentPlayer] = 0;
			}
			
			// A foul gives the other player a free ball. A clean shot that pots nothing only
			// changes the turn, and a clean legal pot keeps the shooter at the table.
			if (rs.fouled)
			{
				Log.d("Pool", "Player fouled!");
				rs.state = PoolRule.STATE_FREEBALL;
				switchPlayer(balls, rs);
				
			}
			else if (rs.potcount == 0)	//未进球，换人
			{
				switchPlayer(balls, rs);
			}

			rs.fouled = false;
			rs.firsthit = -1;
			rs.firstpot = -1;
			rs.potcount = 0;
			rs.blockcount = 0;
			rs.pooledball8 = false;
		}
	}
	
	
	@Override
	public void onPutFreeball(RoundState roundstate, PoolBall[] balls, int ball0) {
		
		GameRoundState rs = (GameRoundState)roundstate;
		
		// Placing the free ball while the break is pending moves the table straight to open.
		if (rs.campstate == PoolRule.CAMP_STATE_BREAKOFF)
		{
			//开球后放置自由球阵营+1
			rs.campstate = PoolRule.CAMP_STATE_OPEN;
		}
		
	}
	
	@Override
	public void checkFreeballArea(RoundState roundstate, PoolBall ball0) {
		
		GameRoundState rs = (GameRoundState)roundstate;
		if (rs.campstate == PoolRule.CAMP_STATE_BREAKOFF)
		{
			//开球时限定在左边1/4以内
			if(ball0.x < -1225.0f) 
			{
				ball0.x = -1225.0f;	
			}
			if(ball0.x > -612.5f) 
			{
				ball0.x = -612.5f;
			}
			if(ball0.y < -605.0f) 
			{
				ball0.y = -605.0f;
			}
			if(ball0.y > 625.0f) 
			{
				ball0.y = 625.0f;
			}
		}
		else
		{
			// Outside the break, the cue ball may go anywhere inside the table rectangle used by
			// onRoundOver.
			if(ball0.x < -1225.0f) 
			{
				ball0.x = -1225.0f;	
			}
			if(ball0.x > 1217.0f) 
			{
				ball0.x = 1217.0f;
			}
			if(ball0.y < -605.0f) 
			{
				ball0.y = -605.0f;
			}
			if(ball0.y > 625.0f) 
			{
				ball0.y = 625.0f;
			}
		}
	}
	
	@Override
	public boolean onPotBall(RoundState roundstate, int ballid, PoolBall[] balls, PoolHole hole) {
		GameRoundState rs = (GameRoundState)roundstate;
		boolean ret = false;
		if (ballid != 0)
		{
			// firstpot records the first object ball dropped, legal or not, and onRoundOver later
			// uses it to decide the groups. potcount and the return value count only legal
			// targets.
			if (rs.firstpot < 0)
			{
				rs.firstpot = ballid;
			}
			if (isAvailableTarget(roundstate, balls, ballid))
			{
				rs.potcount ++;
				ret = true;
			}
			if (ballid == 8) //进了8号球
			{
				// The check for 8 looks only at the other balls. Potting the 8 while its
				// prerequisite balls remain sets fouled, which makes onRoundOver declare a loss.
				if (!isAvailableTarget(roundstate, balls, 8))
				{
					//如果不该进8号球
					rs.fouled = true;
				}
				rs.pooledball8 = true;
			}
		}
		else
		{
			// Potting the cue ball is a foul and never counts as a pot.
			rs.fouled = true;
		}
		return ret;
	}
	
	@Override
	public void newMatch(RoundState roundstate, PoolBall[] balls, PoolHole[] holes) 
	{
		GameRoundState rs = (GameRoundState)roundstate;
		// Clears the groups, shot fields and foul counts for a fresh rack, but leaves the scores
		// and currentPlayer as they are.
		rs.campstate = PoolRule.CAMP_STATE_BREAKOFF;
		rs.fouled = false;
		rs.firsthit = -1;
		rs.firstpot = -1;
		rs.potcount = 0;
		rs.blockcount = 0;
		rs.pooledball8 = false;
		Arrays.fill(rs.foulCount, 0);
	}
	
	@Override
	public void onHitBall(RoundState roundstate, int ball1, int ball2, PoolBall[] balls) 
	{
		if (ball1 != 0 && ball2 != 0)	//只处理白球的碰撞
			return;
		GameRoundState rs = (GameRoundState)roundstate;
		int ball = (ball1 != 0) ? ball1 : ball2;
		// Only the first object ball that the cue ball strikes sets firsthit, and a wrong first
		// contact fouls the shot.
		if (rs.firsthit <= 0)
		{
			rs.firsthit = ball;
			if (!isAvailableTarget(roundstate, balls, ball))
			{
				rs.fouled = true;
			}
		}		
	}

	@Override
	public void onHitBlocker(RoundState roundstate, int ball, int blockerid, PoolBall[] balls, PoolBlocker[] blockers) 
	{
		GameRoundState rs = (GameRoundState)roundstate;
		// Counts every blocker contact in the shot; the counts feed the break rule and the
		// no-contact foul in onRoundOver.
		rs.blockcount++;
	}
	
	@Override
	protected boolean isUnderlineFreeball(RoundState roundstate) 
	{
		GameRoundState rs = (GameRoundState)roundstate;
		
		// True only while the break is pending.
		return rs.campstate == PoolRule.CAMP_STATE_BREAKOFF ? true : false;
	}

}
