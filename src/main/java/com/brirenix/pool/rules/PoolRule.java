/*
 * Defines the contract between the game scene and a rule set. It includes constants for round,
 * player-type and group states, plus queries for table size, physics, textures and targets. It
 * also has callbacks for shot events and input gestures. RoundState is the mutable state that the
 * scene hands to every callback; implementations such as PVP8Ball subclass it and cast it back.
 */
package com.brirenix.pool.rules;

import com.brirenix.pool.engine.PoolAI;
import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolBlocker;
import com.brirenix.pool.engine.PoolHole;
import com.brirenix.pool.scene.GameScene;
import com.privalor.basket.resources.Texture;

public interface PoolRule
{
	/**
	 * Values stored in RoundState.state. PVP8Ball sets RUNNING on a click, WAITING or FREEBALL
	 * after a shot, and END on a win or loss.
	 */
	public final static int STATE_WAITING = 1;
	public final static int STATE_RUNNING = 2;
	public final static int STATE_FREEBALL = 3;
	public final static int STATE_END = 4;
	/**
	 * Values returned by getPlayerType.
	 */
	public final static int PLAYER_TYPE_PLAYER = 0;
	public final static int PLAYER_TYPE_AI = 1;
	public final static int PLAYER_TYPE_OPPO = 2;


    public final static int CAMP_STATE_BREAKOFF = 0;//开球
    public final static int CAMP_STATE_OPEN = 1;//没阵营
    /**
     * As PVP8Ball reads them, PLAYER1_COLOR gives player 0 balls 1 to 7 and player 1 balls 9 to
     * 15, and PLAYER2_COLOR the reverse. They sum to 5, which PVP8Ball uses to swap them.
     */
    public final static int CAMP_STATE_PLAYER1_COLOR = 2;
    public final static int CAMP_STATE_PLAYER2_COLOR = 3;

	float getTableWidth();
	float getTableHeight();
	PoolAI getAI();
	float getDefaultAimAngle();
	float getMaxStrength();
	float getMinStrength();
	int getPlayerCount();
	int getBallCount();
	int getHoleCount();
	int getBlockerCount();

	boolean isPVPMode();

	float getBallRadius();
	float getForce();
	float getRollForce();
	float getHoleGravity();

	int getPlayerType(int playerid);

	Texture getBallTexture(int index); // ball index: 0~15
	Texture getShadowTexture();
	Texture getHighlightTexture();
	
	Texture getTargetTexture();
	int getAimTarget(RoundState state);
	int getClickTarget(RoundState state);

    boolean showTargetSign(RoundState state);

	/**
	 * A state from createRoundState should go through resetRoundState before use, since PVP8Ball
	 * only sizes its arrays here and fills them there.
	 */
	RoundState createRoundState();
	void resetRoundState(RoundState state);
	void resetRoundStateData(RoundState state);

	void setCurrentPlayer(RoundState state, int player);
	void setWin(RoundState rs);
	void setLose(RoundState rs);
	
	void newMatch(PoolRule.RoundState roundstate,PoolBall[] balls, PoolHole[] holes);

	void onRoundOver(RoundState state,PoolBall[] balls, PoolHole[] holes);

	void onTimeOver(RoundState state,PoolBall[] balls);
	void onHitBall(RoundState state, int ballid1, int ballid2, PoolBall[] balls);
	boolean onPotBall(RoundState state, int ballid, PoolBall[] balls, PoolHole hole);
	void onHitBlocker(RoundState roundstate, int ballid, int blockerid, PoolBall[] balls, PoolBlocker[] blockers);

	void resetBalls(PoolBall[] balls, PoolHole[] holes);
	void resetHoles(PoolHole[] holes);
	void resetBlockers(PoolBlocker[] blockers);


	/**
	 * Tells whether ball id is a legal target under the current state; PVP8Ball also uses it to
	 * judge first contacts and pots.
	 */
	boolean isAvailableTarget(RoundState state, PoolBall[] balls, int id);

	void onClick(RoundState state, PoolBall[] balls);

	boolean onStrengthBarMotionStart(GameScene scene, float x, float y);
	boolean onStrengthBarMotionOverBegin(GameScene scene);
	boolean onStrengthBarMotionOver(GameScene scene);
	boolean onStickMotionStart(GameScene scene,float x, float y);
	boolean onStickMotionMoved(GameScene scene,float x, float y, float toAngle, boolean isMoved);
	boolean onStickMotionOver(GameScene scene,float x, float y);
	boolean onStickMotionOver(GameScene scene,float x, float y, float toAngle);
	boolean onLittleAdjustMotionStart(GameScene scene,float x, float y);
	boolean onLittleAdjustMotionMoved(GameScene scene,float x, float y);
	boolean onLittleAdjustMotionOver(GameScene scene,float x, float y);

	void onPutFreeball(RoundState state, PoolBall[] balls, int ballid);
	void checkFreeballArea(RoundState state,PoolBall ball0);
	boolean canPut(PoolBall[] balls, int ballid, float target_x, float target_y);

	/**
	 * Subclassed by rule sets for their own fields; the same instance is passed to each callback
	 * of a match, so changes persist between shots.
	 */
	public class RoundState
	{
		// current state, one of the STATE_ constants
		public int state;
		
		// current round count
		public int roundCount;
		
		// current player
		public int currentPlayer;
		
		// winner
		public int winner;
		
		// longest combo
		public int combo;
		
		// player's score
		public int[] playerScore;		
		
		public int potInOneBreak;
		
		/**
		 * -1 means no foul recorded yet; PVP8Ball stores the shooter's index on each foul.
		 */
		public int lastFouledPlayer = -1;
		/**
		 * PVP8Ball stores the reason code of the last foul check that applied.
		 */
		public int lastFouledReason = -1;
		
		public int restTime;
		
		public int totalGameTime;
		public boolean counttime;
		
		public int roundTime;
		
		public int matchCount; //联赛第几场比赛
	}

}
