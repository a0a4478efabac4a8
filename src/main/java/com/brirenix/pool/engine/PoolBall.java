/*
 * Extends the ball sprite with motion fields, a hole link and fade-out. When a ball becomes
 * unavailable, tick fades it by a fixed step per tick after scaleToZero, or over DISAPPEAR_TIME
 * after prepareDisappear. Each tick also pins two aim-target particles to the ball and animates
 * one of them.
 */
package com.brirenix.pool.engine;

import com.privalor.basket.particle.StaticImageParticle;
import com.privalor.basket.resources.Texture;

public class PoolBall extends BallSprite{
	public PoolBall(Texture texture) {
		super(texture);
	}

	/**
	 * ball's vx
	 */
	public float vx;
	/**
	 * ball's vy
	 */
	public float vy;

	/**
	 * ball's rvx
	 */
	public float rvx;
	/**
	 * ball's rvy
	 */
	public float rvy;

	/**
	 * when false, the visible ball fades out and is hidden on tick
	 */
	public boolean isAvailable = true;
	
	
	/**
	 * ball's bound with its own hole
	 */
	public PoolHole inHole;
	
	public StaticImageParticle.ParticleSprite aimtarget0;
	public StaticImageParticle.ParticleSprite aimtarget1;
	public StaticImageParticle.ParticleSprite shadow;
	public StaticImageParticle.ParticleSprite highlight;

	public float w;
	
	boolean scale_to_zero = false;
	long disappearTime;
	
	public final static long DISAPPEAR_TIME = 500;

	public void reset(){
		// Restores opaque white and clears motion and the hole link; isAvailable and visibility
		// are left as they are.
		red = green = blue = 1.0f;
		alpha = 1.0f;
		scale_to_zero = false;
		
		w = 0;
		vx = vy = 0;
		rvx = rvy = 0;
		
		inHole = null;
	}
	
	@Override
	public void tick(long timeSpan) {
		if (!isAvailable && isVisible()){
			if (scale_to_zero){
				// After scaleToZero, alpha falls 0.05 per tick, so from 1.0 the ball hides after
				// about 20 ticks.
				if (alpha - 0.05f < 0){
					setVisible(false);
				}
				alpha -= 0.05f;
			} else {
				// Without a prior prepareDisappear, disappearTime keeps its old value (0 at
				// first), so the ball hides on the first tick with a positive timeSpan.
				disappearTime -= timeSpan;
				if (disappearTime < 0){
					setVisible(false);
				} else {
					// Color and alpha fall together; 250 left of 500 gives 0.5.
					red = green = blue = alpha = (float) disappearTime / DISAPPEAR_TIME;
				}
			}
		}
		// aimtarget0 shrinks and brightens until its radius reaches 2 * scale, fades 0.013 per
		// tick until alpha is negative, then shrinks at 0.06 per time unit to 0 and restarts at 4
		// * scale with alpha 0; with scale 10 it runs from 40 down to 20.
		if (aimtarget0 != null && aimtarget1 != null){
			aimtarget0.x = aimtarget1.x = x;
			aimtarget0.y = aimtarget1.y = y;
			aimtarget1.alpha = 0.0f;
			if (aimtarget0.alpha < 0){
				if (aimtarget0.radiusx > 0){
					aimtarget0.radiusx = aimtarget0.radiusy = aimtarget0.radiusx - timeSpan * 0.06f;
				} else {
					aimtarget0.radiusx = aimtarget0.radiusy = scale * 4;
					aimtarget0.alpha = 0.0f;
				}
			} else {
				if (aimtarget0.radiusx <= scale * 2){
					aimtarget0.alpha -= 0.013f;
				} else {
					aimtarget0.radiusx = aimtarget0.radiusy = aimtarget0.radiusx - timeSpan * 0.13f;
					aimtarget0.alpha += timeSpan * 0.0008f;
				}
			}
		}
	}
	
	// fade to zero immediately
	public void scaleToZero(){
		scale_to_zero = true;
	}
	
	// fade to zero with time delay
	public void prepareDisappear(){
		disappearTime = DISAPPEAR_TIME;
	}

}
