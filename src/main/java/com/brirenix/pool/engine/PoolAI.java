/*
 * Declares a computer player: think methods take the round state, the balls and optionally the
 * holes, and getters return strength, target coordinates and angle.
 */
package com.brirenix.pool.engine;

import com.brirenix.pool.rules.PoolRule;

public interface PoolAI {

	public void think(PoolRule.RoundState state, PoolBall ballArray[]);
	
	public void think(PoolRule.RoundState state, PoolBall ballArray[], PoolHole holeArray[]);
	
	public float getStrength();
	
	public float getTarX();
	
	public float getTarY();
	
	public float getAngle();

	public void thinkFreeball(PoolRule.RoundState state, PoolBall ballArray[]);
}
