/*
 * Supplies the table geometry, ball textures and default rule behaviour that the pool rule
 * variants extend. Cushion segments and pockets are stored in flat static arrays. resetBlockers
 * and resetHoles unpack them into engine objects, and getBlockerCount and getHoleCount are derived
 * from the same arrays, so the counts match the data. Most PoolRule callbacks are no-ops or return
 * neutral values here, leaving scoring and turn logic to subclasses. canPut and putBall both place
 * balls against the same cushion bounds and the other available balls, and canPut also keeps balls
 * out of the pockets.
 */
package com.brirenix.pool.rules;

import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.ZGLogUtils;
import com.brirenix.pool.engine.PoolAI;
import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolBlocker;
import com.brirenix.pool.engine.PoolHole;
import com.brirenix.pool.scene.GameScene;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.resources.Texture;

import java.util.Random;

public class RuleImplBase implements PoolRule {
	public static final float BALL_RADIUS = 47.15f;
	public static final float TABLE_WIDTH = 2810f;
	public static final float TABLE_HEIGHT = 1530f;
	
	public static final float MAX_STRENGTH = 4000f;

	/**
	 * Mutable static flag shared by every rule instance; TutorialPBallRule passes it to putBall as
	 * bIgnoreOtherball.
	 */
	public static boolean isPractice = false;
	static final float bb = 100f;
	/**
	 * Ten segments stored as x1, y1, x2, y2 quadruples: four outer frame edges followed by six
	 * cushions, 40 floats in all. The cushion values x = -1225 and 1217 and y = -605 and 625 are
	 * the same bounds that canPut tests.
	 */
	static final float[] blockersPosition = { -1305f,
			-665f,
			1305f,
			-665f,// top
			-1305f,
			-665f,
			-1305f,
			665f,// left
			1305f,
			-665f,
			1305f,
			665f,// right
			-1305f,
			665f,
			1305f,
			665f,// bottom

			// left cushion
			-1225f,
			520f,
			-1225f,
			-490f,
			// top left cushion
			-1120f,
			-605f,
			-100f,
			-605f,
			// top right cushion
			100f,
			-605f,
			1120f,
			-605f,
			// right cushion
			1217f,
			520f,
			1217f,
			-500f,
			// bottom left cushion
			-1120f,
			625f,
			-100f,
			625f,
			// bottom right cushion
			100f,
			625f,
			1120f,
			625f,
	};
	/**
	 * Six pockets stored as x, y, size triples. resetHoles doubles the third value into the hole's
	 * width and height, so 80 becomes 160, and canPut adds it to the ball's scale when testing the
	 * pocket distance.
	 */
	static final float[] holePosition = {
            0f,
            -628f,
            80f, // top middle

            -1220f,
            -600f,
            70f, // top left

            1220f, -600f, 70f, // top right

            0f, 650f, 80f, // bottom middle
            -1230f, 630f, 70f, // bottom left
            1220f, 630f, 70f // bottom right
	};
	
	Texture ballWhite = PoolHelper.loadTexture(R.drawable.ballwhite);
	Texture[] balls;
	Texture ballShadow;
	Texture ballHighlight;
	Texture circle;
	
	static Random rand = new Random();
	public int difficulty = 0;
	
	/**
	 * Loads the 15 numbered ball textures so that balls[k - 1] holds ball k, then the overlay
	 * textures for shadows, highlights and the aim target.
	 */
	public RuleImplBase() {
		int[] resource = new int[]{
				R.drawable.ball1, R.drawable.ball2, R.drawable.ball3, R.drawable.ball4, R.drawable.ball5, 
				R.drawable.ball6, R.drawable.ball7, R.drawable.ball8, R.drawable.ball9, R.drawable.ball10,
				R.drawable.ball11, R.drawable.ball12, R.drawable.ball13, R.drawable.ball14, R.drawable.ball15};
		
		balls = new Texture[resource.length];
		for (int i=0; i<balls.length; i++) {
			balls[i] = PoolHelper.loadTexture(resource[i]);
		}
		
		ballShadow = PoolHelper.loadTexture(R.drawable.shadow);
		ballHighlight = PoolHelper.loadTexture(R.drawable.highlight);
		circle = PoolHelper.loadTexture(R.drawable.circle);
	}
	
	@Override
	public boolean isPVPMode()
	{
		return false;
	}

	@Override
	public void resetRoundStateData(RoundState state) {
	}
	
	@Override
	public void setLose(RoundState rs) {
		
	}

	@Override
	public void setWin(RoundState rs) {

	}

	@Override
	public void setCurrentPlayer(RoundState rs, int player) {
		rs.currentPlayer = player;
	}
	
	@Override
	public float getTableWidth() {
		return TABLE_WIDTH;
	}

	@Override
	public float getTableHeight() {
		return TABLE_HEIGHT;
	}

	@Override
	public float getBallRadius() {
		return BALL_RADIUS;
	}

	@Override
	public float getForce() {
		return 1500f;
	}
	
	@Override
	public float getRollForce() {
		return 100f;
	}
	
	@Override
	public float getHoleGravity() {
		return 3600f;
	}

	@Override
	public Texture getBallTexture(int ballid) {
		// Ball id 0 is the cue ball; ids 1 to 15 map to balls[id - 1], and any larger id throws
		// ArrayIndexOutOfBoundsException.
		if (ballid == 0) {
			return ballWhite;
		} else {
			return balls[ballid - 1];
		}
	}
	
	@Override
	public Texture getShadowTexture() {
		return ballShadow;
	}
	
	@Override
	public Texture getHighlightTexture() {
		return ballHighlight;
	}
	
	@Override
	public Texture getTargetTexture() 
	{
		return circle;
	}

	@Override
	public int getBallCount() {
		return 0;
	}

	@Override
	public int getBlockerCount() {
		return blockersPosition.length / 4;
	}

	@Override
	public void resetBalls(PoolBall[] balls, PoolHole[] holes) {

	}

	@Override
	public void resetBlockers(PoolBlocker[] blockers) {
		// Expects blockers.length to be no more than getBlockerCount(), since segment i reads
		// floats 4i to 4i+3.
		for (int i = 0; i < blockers.length; i++) {
			blockers[i].setLinePosition(blockersPosition[i * 4],
					blockersPosition[i * 4 + 1], blockersPosition[i * 4 + 2],
					blockersPosition[i * 4 + 3]);
			blockers[i].force = 1200;
		}
	}

	@Override
	public int getHoleCount() {
		return holePosition.length / 3;
	}

	@Override
	public void resetHoles(PoolHole[] holes) {
		for (int i = 0; i < holes.length; i++) {
			holes[i].setPosition(holePosition[i * 3], holePosition[i * 3 + 1]);
			float scale = holePosition[i * 3 + 2] * 2;
			holes[i].setSize(scale, scale);
			holes[i].effect_type = -1;
		}
	}

	@Override
	public int getPlayerCount() {
		return 0;
	}

	@Override
	public int getPlayerType(int playerid) {
		return 0;
	}

	@Override
	public RoundState createRoundState() {
		return new RoundState();
	}

	@Override
	public void resetRoundState(RoundState state) {
		
	}

	@Override
	public int getClickTarget(RoundState state) {
		return 0;
	}
	
	@Override
	public void onClick(RoundState state, PoolBall[] balls) {
	}

	@Override
	public void onRoundOver(RoundState state, PoolBall[] balls, PoolHole[] holes) {
	}
	
	@Override
	public void onTimeOver(RoundState state, PoolBall[] balls)
	{
	}

	@Override
	public boolean onPotBall(RoundState rs, int ballid, PoolBall[] balls, PoolHole hole) {
		return false;
	}
	
	@Override
	public void newMatch(RoundState rs, PoolBall[] balls, PoolHole[] holes) {
	}

	@Override
	public void onHitBall(RoundState state, int ballid1, int ballid2, PoolBall[] balls) {
	}

	@Override
	public void onHitBlocker(RoundState state, int ballid, int blockerid, PoolBall[] balls, PoolBlocker[] blockers) {
	}

	@Override
	public PoolAI getAI() {
		return null;
	}
	
	@Override
	public float getDefaultAimAngle() {
		return 0f;
	}
	@Override
	public float getMinStrength() {
		return 200f;
	}
	@Override
	public float getMaxStrength() {
		return MAX_STRENGTH;
	}
	
	@Override
	public int getAimTarget(RoundState state) {
		return -1;
	}
	@Override
	public void checkFreeballArea(RoundState state, PoolBall ball) {
		
	}
	
	@Override
	public boolean isAvailableTarget(RoundState state, PoolBall[] balls, int id) {
		// By default every ball except the cue ball, id 0, is a valid target.
		if (id == 0) return false;
		return true;
	}
	
	@Override
	public boolean canPut(PoolBall[] balls, int ind, float x, float y) {
		// Rejects a centre whose circle would cross a cushion line; for example, x = 1180 fails
		// because 1180 + 47.15 = 1227.15 exceeds 1217.
		if (x - BALL_RADIUS < -1225f
				|| x + BALL_RADIUS > 1217f
				|| y - BALL_RADIUS < -605f
				|| y + BALL_RADIUS > 625f)
			return false;
		// (2 * BALL_RADIUS)^2
		float rr = 8892.49f;
		int i;
		float dx, dy;
		// Skips the ball being placed and any unavailable ball; any other ball whose centre is
		// closer than two radii (94.3) makes the spot invalid.
		for (i = 0; i < balls.length; i++) {
			if (i == ind || !balls[i].isAvailable)
				continue;
			dx = balls[i].x - x;
			dy = balls[i].y - y;

			if (rr > dx * dx + dy * dy) {
				return false;
			}
		}
		for (i = 0; i < RuleImplBase.holePosition.length / 3; i++) {
			dx = x - RuleImplBase.holePosition[i * 3];
			dy = y - RuleImplBase.holePosition[i * 3 + 1];
			// the ball's radius plus the hole's, squared as the distance is
			float hr = balls[ind].scale + RuleImplBase.holePosition[i * 3 + 2];
			if (dx * dx + dy * dy < hr * hr) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void onPutFreeball(RoundState state, PoolBall[] balls, int ballid) {
	}
	
	/**
	 * 放球。若原位置附近已有球，则在同一水平线上、紧贴其他球的左右两侧，
	 * 寻找离原位置最近且不与其他球重叠的点放置此球。
	 * @param bIgnoreOtherball 是否忽略其他的球（练习模式为true）
	 */
	
	public void putBall(RoundState rs, PoolBall[] balls, int ind, float basex, float basey, boolean bIgnoreOtherball)
	{
		// The ball is reset and marked available before a spot is chosen. Its x and y then serve
		// as scratch space for candidate spots and are overwritten with the final choice at the
		// end.
		PoolBall ball = balls[ind];
		ball.reset();
		ball.setVisible(true);
		ball.isAvailable = true;
		
		float x = basex;
		float y = basey;
		
		if(bIgnoreOtherball)
		{
			ball.x = x;
			ball.y = y;
			return;
		}
		
		// Squared minimum centre distance, a little larger than the 8892.49 used by canPut, so a
		// ball placed here keeps a small gap from its neighbours.
		float rr = 9082.091f;
		int i;
		float dx, dy;
		// First pass: if no other available ball lies within the threshold of the requested spot,
		// the loop runs to the end without a break and the ball goes there unchanged.
		for (i = 0; i < balls.length; i++) 
		{
			if (i == ind || !balls[i].isAvailable)
				continue;
			dx = balls[i].x - x;
			dy = balls[i].y - y;
			if (rr > dx * dx + dy * dy) 
			{
				break;
			}
		}
		if (i >= balls.length)
		{
			ball.x = x;
			ball.y = y;
			return;
		}
		
		// mind holds the best distance from basex found so far, and b records whether any
		// candidate has been accepted yet, so the first valid candidate is taken whatever mind
		// holds.
		float ddr;
		float mind = 0;
		boolean b = false;
		
		// Each other ball j within sqrt(rr) of the line y = basey gives two spots on that line at
		// exactly the threshold distance from it: xj + tt and xj - tt.
		for(int j = 0; j < balls.length; j++)
		{
			if(j == ind || !balls[j].isAvailable)continue;

			// Example: ball j at (0, 0) with basey = 30 gives tt = sqrt(9082.091 - 900) ≈ 90.45,
			// so the candidates are x ≈ 90.45 and x ≈ -90.45. With basex = 10, the right-hand one
			// wins with ddr ≈ 80.45.
			float tt = balls[j].y - basey;
			tt = rr - tt * tt;
			if(tt < 0)continue;
			
			tt = MathUtil.sqrt(tt);
			ball.x = balls[j].x + tt;
			ball.y = basey;
			ddr = Math.abs(ball.x - basex);
			// The x limits are the cushion bounds -1225 and 1217 moved inward by BALL_RADIUS,
			// which keeps the whole ball on the felt.
			if(ball.x <= 1169.85f && ball.x >= -1177.85f && (!b || ddr < mind))
			{
				// Ball j is skipped because the candidate touches it by construction; every other
				// available ball must stay outside the threshold.
				for (i = 0; i < balls.length; i++) 
				{
					if (i == ind || i == j || !balls[i].isAvailable)
						continue;
					dx = balls[i].x - ball.x;
					dy = balls[i].y - ball.y;
					if (rr > dx * dx + dy * dy) 
					{
						break;
					}
				}
				if (i >= balls.length)
				{
					log("putBall", "I'm here! ddr = " + ddr);
					x = ball.x;
					y = ball.y;
					b = true;
					mind = ddr;
				}
			}

			ball.x = balls[j].x - tt;
			ddr = Math.abs(ball.x - basex);
			if(ball.x <= 1169.85f && ball.x >= -1177.85f && (!b || !(ddr >= mind)))
			{
				for (i = 0; i < balls.length; i++) 
				{
					if (i == ind || i == j || !balls[i].isAvailable)
						continue;
					dx = balls[i].x - ball.x;
					dy = balls[i].y - ball.y;
					if (rr > dx * dx + dy * dy) 
					{
						break;
					}
				}
				if (i >= balls.length)
				{
					log("putBall", "I'm here2! ddr = " + ddr);
					x = ball.x;
					y = ball.y;
					b = true;
					mind = ddr;
				}
			}
		}
		// If no candidate passed, x and y still hold basex and basey, so the ball is placed at the
		// requested spot even though it overlaps another ball.
		ball.x = x;
		ball.y = y;
		return;
	}

	@Override
	public boolean showTargetSign(RoundState state){
		return false;
	}
	
	@Override
	public boolean onStickMotionStart(GameScene gameScene, float x, float y)
	{
		return false;
	}
	
	@Override
	public boolean onStickMotionMoved(GameScene gameScene, float x, float y, float toAngle, boolean isMoved)
	{
		return false;
	}
	
	@Override
	public boolean onStickMotionOver(GameScene gameScene, float x, float y)
	{
		return false;
	}
	
	@Override
	public  boolean onStickMotionOver(GameScene gameScene, float x, float y, float toAngle)
	{
	    return false;
	}
	
	@Override
	public boolean onLittleAdjustMotionStart(GameScene gameScene, float x, float y)
	{
		return false;
	}
	
	@Override
 	public boolean onLittleAdjustMotionMoved(GameScene gameScene, float x, float y)
 	{
 		return false;
 	}
	
	@Override
	public boolean onLittleAdjustMotionOver(GameScene gameScene, float x, float y)
	{
		return false;
	}
	 
	@Override
	public boolean onStrengthBarMotionStart(GameScene gameScene, float x, float y)
	{
		return false;
	}
	
	
	@Override
	public boolean onStrengthBarMotionOverBegin(GameScene gameScene) 
	{
		return false;
	}

	@Override
	public boolean onStrengthBarMotionOver(GameScene gameScene) 
	{
		return false;
	}
	
	private static void log(String methodName, String msg) {
		ZGLogUtils.log("RuleImplBase", methodName, msg);
	}
}
