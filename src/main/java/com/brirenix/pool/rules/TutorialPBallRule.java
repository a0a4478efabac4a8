/*
 * Runs a three-ball rule: a cue ball and two object balls start at fixed spots, and each object
 * ball potted adds combo points to player 0's score. The round ends once no object ball remains on
 * the table, and a lost cue ball is put back with putBall at (-705, 0) and reported to the event
 * listener. Aim, fine-adjust and strength-bar gestures are forwarded to the scene's little-adjust
 * guide instead of the base class's no-ops.
 */
package com.brirenix.pool.rules;

import com.brirenix.pool.ZGLogUtils;
import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolHole;
import com.brirenix.pool.scene.GameScene;
import com.privalor.basket.resources.Texture;

import java.util.Arrays;

public class TutorialPBallRule extends RuleImplBase 
{
	public static final int INIT_STAR_COUNT = 6;
	private float[] ballsPos = new float[] 
	{
		-1069f, -6f,
        1054f, -428f, 
        -970f, 524f,
	};

	/**
	 * Maps each ball id to a base texture id, so the three balls draw as the cue ball, ball 1 and
	 * ball 2.
	 */
	private int[] texture_id = new int[] {0, 1, 2};
	
	private LevelRule.EventListener event_listener;

	public void setEventListener(LevelRule.EventListener l) 
	{
		this.event_listener = l;
	}

	@Override
	public int getPlayerCount() 
	{
		return 5;
	}

	@Override
	public Texture getBallTexture(int ballid) 
	{
		return super.getBallTexture(texture_id[ballid]);
	}

	@Override
	public int getBallCount() 
	{
		return 3;
	}
	
	@Override
	public float getDefaultAimAngle()
	{
		return 0.0f;
	}

	@Override
	public int getPlayerType(int playerid) 
	{
		return 0;
	}
	
	@Override
	public boolean showTargetSign(RoundState state)
	{
		return false;
	}

	@Override
	public boolean isAvailableTarget(RoundState state, PoolBall[] balls, int id)
	{
		if(id==0)return false;
		return true;
	}
	
	@Override
	public void resetBalls(PoolBall[] balls, PoolHole[] holes) 
	{
		int i;
		for (i = 0; i < balls.length; ++i) 
		{
			balls[i].reset();
			balls[i].isAvailable = false;
			balls[i].setVisible(false);
		}
		
		// Expects at most three balls: the bound checked is ballsPos.length, which is 6 floats,
		// while each ball reads two of them.
		for (i = 0; i < balls.length && i < ballsPos.length; ++i) 
		{
			balls[i].x = ballsPos[i * 2];
			balls[i].y = ballsPos[i * 2 + 1];
			// Logs each position scaled by TABLE_HEIGHT / TABLE_WIDTH with fixed offsets; the
			// scaled values are not stored.
			log("resetBalls", "{" + (balls[i].x * 1530f/2810f - 27f) + ", " + (balls[i].y * 1530f/2810f + 1f) + "}");
			
			balls[i].isAvailable = true;
			balls[i].setVisible(true);
		}

	}

	@Override
	public RoundState createRoundState() 
	{
		RoundState state = new RoundState();
		// The array is sized from getPlayerCount(), giving five score slots, although onPotBall
		// here adds only to index 0.
		state.playerScore = new int[getPlayerCount()];
		return state;
	}

	@Override
	public void resetRoundState(RoundState state) 
	{
		state.state = PoolRule.STATE_WAITING;
		state.roundCount = 0;
		state.currentPlayer = 0;
		state.winner = -1;
		Arrays.fill(state.playerScore, 0);
		state.counttime = false;
		state.totalGameTime = 0;
		state.roundTime = 0;
		state.combo = 0;
		state.potInOneBreak = 0;
		state.matchCount = 0;
		// restTime starts at INIT_STAR_COUNT, and newMatch sets it back to that value.
		state.restTime = INIT_STAR_COUNT;
	}

	@Override
	public void onClick(RoundState state, PoolBall[] balls) {
		state.state = PoolRule.STATE_RUNNING;
	}

	@Override
	public void onRoundOver(RoundState state, PoolBall[] balls, PoolHole[] holes) {
		int available_ball_count = 0;
		for (int i = 0; i < balls.length; ++i) {
			// A ball whose centre lies outside the cushion lines is taken off the table. The cue
			// ball, index 0, is checked too but is left out of the count.
			if (balls[i].x < -1225f || balls[i].x > 1217f
					|| balls[i].y < -605f || balls[i].y > 625f) {
				balls[i].isAvailable = false;
				balls[i].setVisible(false);
			}
			if (i > 0 && balls[i].isAvailable)
				++available_ball_count;
		}
		state.state = PoolRule.STATE_WAITING;
		if (available_ball_count == 0) {
			state.state = PoolRule.STATE_END;
		}

		if (!balls[0].isAvailable) {
			this.putBall(state, balls, 0, -705f, 0,
					RuleImplBase.isPractice);
			// 这里不能换球权,需要通知onRoundOver
			if (this.event_listener != null)
				this.event_listener.onRoundOver(-2, 0);
		}

	}

	@Override
	public boolean onPotBall(RoundState rs, int ballid, PoolBall[] balls, PoolHole hole) {
		// Each object ball potted in a row adds combo * 1000, so two pots in a row give 1000 +
		// 2000 = 3000. Potting the cue ball resets the streak.
		if (ballid != 0) {
			++rs.combo;
			++rs.potInOneBreak;
			rs.playerScore[0] += rs.combo * 1000;
		} else {
			rs.combo = 0;
		}
		return false;
	}

	@Override
	public void onHitBall(RoundState state, int ballid1, int ballid2, PoolBall[] balls) {
	}

	@Override
	public void newMatch(RoundState roundstate, PoolBall[] balls, PoolHole[] holes) {
		roundstate.restTime = INIT_STAR_COUNT;
		roundstate.matchCount++;
	}

	/**
	 * 将free球限制在台面区域内
	 */
	@Override
	public void checkFreeballArea(RoundState state, PoolBall ball0) {
		// Clamps only the centre to the cushion lines, so the ball's edge can still reach past a
		// cushion by up to one radius.
		if (ball0.x < -1225f)
			ball0.x = -1225f;

		if (ball0.x > 1217f)
			ball0.x = 1217f;

		if (ball0.y < -605f)
			ball0.y = -605f;

		if (ball0.y > 625f)
			ball0.y = 625f;
	}
	   @Override
	    public boolean onStickMotionMoved(GameScene gameScene, float x, float y, float toAngle, boolean isMoved)
	    {
	    	// Returns true without doing anything, where the base class returns false.
	    	return true;
	    }
	@Override
	    public  boolean onStickMotionOver(GameScene gameScene, float x, float y, float toAngle)
	    {
	    	gameScene.getLittleAdjustGuide().onStickMotionOver(x, y, toAngle);
	    	
	    	return true;
	    }
	 @Override
 	public boolean onLittleAdjustMotionMoved(GameScene gameScene, float x, float y)
 	{
 		return gameScene.getLittleAdjustGuide().onLittleAdjustMotionMoved(x, y);
 	}
	 
	 @Override
	    public boolean onStrengthBarMotionStart(GameScene gameScene, float x, float y)
	    {
	    	return gameScene.getLittleAdjustGuide().onStrengthBarMotionStart(x, y);
	    }
	 
	@Override
	    public boolean onStrengthBarMotionOverBegin(GameScene gameScene)
	    {
	    	return gameScene.getLittleAdjustGuide().onStrengthBarMotionOverBegin();
	    }	
	 
	    @Override
	    public boolean onStrengthBarMotionOver(GameScene gameScene)
	    {
	    	return gameScene.getLittleAdjustGuide().onStrengthBarMotionOver();
	    }

	private static void log(String methodName, String msg) 
	{
		ZGLogUtils.log("TutorialPBallRule", methodName, msg);
	}
	
}
