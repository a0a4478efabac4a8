/*
 * Runs a tutorial table with a cue ball and one target ball. resetBalls places both balls at fixed
 * coordinates, and onClick starts a shot. onRoundOver removes balls that left the table, ends the
 * session once no target ball remains, and respots a lost cue ball while telling the listener.
 * Each pot of the target ball extends a combo that scales player 0's score. Aiming and power input
 * goes straight to the scene's stick guide.
 */
package com.brirenix.pool.rules;

import com.brirenix.pool.ZGLogUtils;
import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolHole;
import com.brirenix.pool.scene.GameScene;
import com.privalor.basket.resources.Texture;

import java.util.Arrays;

public class TutorialRule extends RuleImplBase {

	
	public static final int INIT_STAR_COUNT = 6;
	
	/**
	 * Optional; onRoundOver checks it for null before reporting a lost cue ball.
	 */
	private LevelRule.EventListener event_listener;
	
	/**
	 * Flattened x,y pairs indexed by ball id: ball 0 starts at (-705, 0) and ball 1 at (1149,
	 * -532).
	 */
	private float[] ballsPos={-705,0,1149,-532};
	
	/**
	 * Maps each ball id to the id given to the base texture lookup, so ball 1 is drawn with
	 * texture 8; an id past the end of the array throws ArrayIndexOutOfBoundsException in
	 * getBallTexture.
	 */
	private int[] texture_id={0,8};
	
	public void setEventListener(LevelRule.EventListener l) 
	{
		event_listener=l;
	}
	
	public int getPlayerCount() 
	{
		return 4;
	}

	public Texture getBallTexture(int ballid) 
	{
		return super.getBallTexture(texture_id[ballid]);
	}

	public int getBallCount() 
	{
		return 2;
	}

	public float getDefaultAimAngle() 
	{
		return 0;
	}

	public int getPlayerType(int playerid) 
	{
		return 0;
	}

	public boolean showTargetSign(RoundState state) 
	{
		return true;
	}

	public boolean isAvailableTarget(RoundState roundstate, PoolBall[] balls,
			int ballid) 
	{
		return ballid!=0;
	}

	public void resetBalls(PoolBall[] balls, PoolHole[] holes) 
	{
		// Every ball is first reset and hidden, so a ball with no listed position stays off the
		// table.
		for(int i=0;i<balls.length;i++)
		{
			balls[i].reset();
			balls[i].isAvailable=false;
			balls[i].setVisible(false);
		}
		
				
		for(int i=0;i<balls.length&&i<ballsPos.length;i++)
		{
			balls[i].x=ballsPos[i*2];
			balls[i].y=ballsPos[i*2+1];
			balls[i].isAvailable=true;
			balls[i].setVisible(true);
		}
	}

	public RoundState createRoundState() {
		RoundState roundstate = new RoundState();
		roundstate.playerScore = new int[this.getPlayerCount()];
		return roundstate;
	}

	public void resetRoundState(RoundState roundstate) 
	{
		roundstate.state = PoolRule.STATE_WAITING;
		roundstate.roundCount = 0;
		roundstate.currentPlayer = 0;
		roundstate.winner = -1;
		Arrays.fill(roundstate.playerScore,0);
		roundstate.counttime = false;
		roundstate.totalGameTime = 0;
		roundstate.roundTime = 0;
		roundstate.combo = 0;
		roundstate.potInOneBreak = 0;
		roundstate.matchCount = 0;
		
		// restTime starts at INIT_STAR_COUNT here and again in newMatch.
		roundstate.restTime=INIT_STAR_COUNT;
	}
	
	
	public void onClick(RoundState roundstate, PoolBall[] balls) 
	{
		roundstate.state = PoolRule.STATE_RUNNING;
	}
	
	public void onRoundOver(RoundState roundstate, PoolBall[] balls,
			PoolHole[] holes) 
	{
		
		log("onRoundOver","");
		
		int nValidCount=0;
		for(int i=0;i<balls.length;i++)
		{
			// Any ball outside the table rectangle, x from -1225 to 1217 and y from -605 to 625,
			// is taken out of play.
			if( balls[i].x<-1225.0f||
				balls[i].x>1217.0f||
				balls[i].y<-605.0f||
				balls[i].y>625.0f)
			{
				balls[i].isAvailable=false;
				balls[i].setVisible(false);
			}
			// Only target balls are counted, so the cue ball at index 0 never keeps the session
			// going.
			if(i>0&&balls[i].isAvailable)
			{
				nValidCount++;
			}
		}
		
		roundstate.state = PoolRule.STATE_WAITING;
		
		// all target balls are gone
		if(nValidCount==0)
		{
			roundstate.state = PoolRule.STATE_END;
		}
		
		// A lost cue ball is put back at its starting spot, and the listener receives -2 and 0.
		if(balls[0].isAvailable==false)
		{
			putBall(roundstate, balls, 0,-705, 0, isPractice);
			
			if(event_listener!=null)
			{
				event_listener.onRoundOver(-2, 0);
			}
		}
		
		
	}
	
	public boolean onPotBall(RoundState rs, int ballid, PoolBall[] balls, PoolHole ph) 
	{
		// The combo rises before scoring, so consecutive target pots give 1000, then 2000, then
		// 3000. Potting the cue ball drops the combo to 0, and the method always returns false.
		if(ballid!=0)
		{
			rs.combo++;
			rs.potInOneBreak++;
			rs.playerScore[0]+=(rs.combo*1000);

		}else
		{
			rs.combo=0;
		}

		return false;
	}

	public void onHitBall(RoundState roundstate, int ball1, int ball2,
			PoolBall[] balls) {
	}

	
	public void newMatch(RoundState roundstate, PoolBall[] balls,
			PoolHole[] holes) {
		
		roundstate.restTime=INIT_STAR_COUNT;
		
		roundstate.matchCount++;

	}
	

	/**
	 * Clamps the cue ball into the same rectangle that onRoundOver uses, so a free ball may be
	 * placed anywhere on the table.
	 */
	@Override
	public void checkFreeballArea(RoundState roundstate, PoolBall ball0) 
	{
		
		{
			if (ball0.x < -1225.0f) 
			{
				ball0.x = -1225.0f;
			}
			if (ball0.x > 1217.0f) 
			{
				ball0.x = 1217.0f;
			}
			if (ball0.y < -605.0f) 
			{
				ball0.y = -605.0f;
			}
			if (ball0.y > 625.0f) 
			{
				ball0.y = 625.0f;
			}
		}
		
	}

	/**
	 * Stick and strength-bar input is handed unchanged to the scene's stick guide, and its result
	 * is returned as is.
	 */
	@Override
	public boolean onStickMotionStart(GameScene scene, float x, float y) {
		return scene.getStickGuide().onStickMotionStart(x, y);
	}

	@Override
	public boolean onStickMotionMoved(GameScene scene, float x,
			float y, float toAngle, boolean isMoved) {
		return scene.getStickGuide().onStickMotionMoved(x,y,toAngle,isMoved);
	}

	@Override
	public boolean onStickMotionOver(GameScene scene, float x,
			float y) {
		return scene.getStickGuide().onStickMotionOver(x,y);
	}
	
	@Override
	public boolean onStrengthBarMotionStart(GameScene scene, float x,
			float y) {
		return scene.getStickGuide().onStrengthBarMotionStart(x,y);
	}   
	
	@Override
	public boolean onStrengthBarMotionOverBegin(GameScene scene) {
		return scene.getStickGuide().onStrengthBarMotionOverBegin();
	}

	@Override
	public boolean onStrengthBarMotionOver(GameScene scene) {
		return scene.getStickGuide().onStrengthBarMotionOver();
	}
	
	
	private static void log(String funcName, String msg) {
		ZGLogUtils.log("TutorialRule", funcName, msg);
	}
}
