/*
 * Runs a scripted first-shot tutorial as a Step state machine. The stick and strength-bar touch
 * callbacks move the step forward, and tick shows the matching visuals each frame. In Start it
 * draws a fixed aim line from the cue ball, swings a hand sprite around the ball and plays a
 * 22-frame animation that grows as it plays. Dragging the stick into the allowed angle range snaps
 * the aim and moves to AimFixed, where only the strength bar is enabled. Letting go of the stick
 * elsewhere returns to Start and resets the animation.
 */
package com.brirenix.pool.scene.guide;

import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.ZGLogUtils;
import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolTable;
import com.brirenix.pool.rules.PoolRule;
import com.brirenix.pool.scene.GameScene;
import com.brirenix.pool.sprite.AimLine;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.sprites.ImageSprite;

public class StickGuide {

	/**
	 * Current tutorial stage; the callbacks below set it, and tick reads it to pick what to show.
	 */
	private Step step;
	
	private PoolTable table;
	private PoolRule rule;
	GameScene gameScene;
	private AimLine guideAimLine;
	private ImageSprite sprite_guide_finger_arrow; // 手指指向的箭头
	private ImageSprite sprite_hand; // 引导用的手
	private ImageSprite[] pouler;
	private ImageSprite poulerbg;
	
	private static final int TotalFrame = 22; // 共22帧。
	private ImageSprite[] sprite_guide_gifs = new ImageSprite[TotalFrame]; // gif的22帧
	private ImageSprite sprite_guide_gif_bg; // gif的背景
	private AnimHandler_GuideGif animHandler_guideGif;
	private AnimHandler_Hand animHandler_Hand;
	
	public StickGuide(GameScene scene) {
		
		this.gameScene = scene;
		step = Step.Start;
		
		// 获取相关的管理者
		this.table = scene.table;
		this.rule = scene.rule;
		
		// 获取导视相关的资源
		this.guideAimLine = scene.getGuideAimLine();
		// Tints the shared guide aim line the scene provides; this changes that scene object, not
		// a copy.
		guideAimLine.red = 207.0f;
		guideAimLine.green = 184.0f;
		guideAimLine.blue = 0.0f;
		
		this.sprite_guide_finger_arrow = scene.getSprite_guide_finger_arrow();
		this.sprite_hand = scene.getSprite_hand();
		this.pouler = scene.getPouler();
		this.poulerbg = scene.getPoulerbg();
		
		TextureAtlas guideAtlas = PoolHelper.loadTextureAtlas("eff_animation.pack");
		sprite_guide_gif_bg = new ImageSprite(guideAtlas.findRegion("new_bg1"));
		sprite_guide_gif_bg.setPosition(Constants.guideGifPos[0], Constants.guideGifPos[1]);
		scene.addChild(sprite_guide_gif_bg);
		sprite_guide_gif_bg.setVisible(false);
		sprite_guide_gif_bg.setPosition(Constants.guideGifPos[0], Constants.guideGifPos[1]);
		sprite_guide_gif_bg.setScale(2.0f);
		// Atlas regions are numbered from 1, so region "no1_animation" + i goes into slot i - 1.
		for(int i = 1; i <= TotalFrame; i++){
			sprite_guide_gifs[i - 1] = new ImageSprite(guideAtlas
					.findRegion("no1_animation" + i));
			sprite_guide_gifs[i - 1].setVisible(false);
			sprite_guide_gifs[i - 1].setPosition(Constants.guideGifPos[0],
					Constants.guideGifPos[1]);
			sprite_guide_gifs[i - 1].setScale(2.0f);
			scene.addChild(sprite_guide_gifs[i - 1]);
		}
		
		// Runs after the loop so every frame and the background start hidden at scale 0,
		// overriding the scale 2 set just above.
		initGifAnimHandler();
	}
	
	public void tick(final long timeSpan) {
		
		switch(this.step) {
		case Start:
			this.sprite_guide_finger_arrow.setVisible(true);
			this.sprite_guide_finger_arrow.setPosition(200, -50);
			this.drawAimLine();
			playHandAnim(timeSpan);
			
			playGuideGifAnim(timeSpan);
			break;
			
		// Runs again on every tick while dragging, so the animation stays reset and starts from
		// frame 0 when the step returns to Start.
		case StickMoving:
			stopGuideGifAnim();
			this.sprite_guide_finger_arrow.setVisible(false);
			this.sprite_hand.setVisible(false);
			break;
			
		case UsingStrengthBar:
			// Assumes the scene's pouler array has at least seven sprites.
			for (int i = 0; i < 7; i++) {
				pouler[i].setVisible(false);
			}
			poulerbg.setVisible(false);
			sprite_hand.setVisible(false);
			break;
			
		case StickMoveFinished:
			// Finishing a drag outside the allowed range lands here; resetting the handler makes
			// the animation grow in again from scale 0.
			step = Step.Start;
			this.initGifAnimHandler();
			break;
			
		case UseStrengthBarFinished:
			// Takes one tick to pass through, so AimFixed visuals and the strength bar come back
			// on the following frame.
			step = Step.AimFixed;
			break;
			
		case AimFixed:
			guideAimLine.setVisible(false);
			playPoulerAnimation(timeSpan);
			break;
		}
	}
	
	/**
	 * A new handler puts time, frameIndex and currentScale back to 0, and each sprite is hidden
	 * and shrunk to match.
	 */
	private void initGifAnimHandler() {
		this.animHandler_guideGif = new AnimHandler_GuideGif();
		this.sprite_guide_gif_bg.setVisible(false);
		this.sprite_guide_gif_bg.setScale(0.0f);
		for (int i = 0; i < TotalFrame; i++) {
			sprite_guide_gifs[i].setVisible(false);
			sprite_guide_gifs[i].setScale(0.0f);
		}
	}

	private void stopGuideGifAnim() {
		this.initGifAnimHandler();
	}
	
	private void playGuideGifAnim(final long timeSpan) {
		this.sprite_guide_gif_bg.setVisible(true);
		this.animHandler_guideGif.time += timeSpan;
		// Steps once per 100 ms of accumulated time; the reset to 0 drops any overshoot, so uneven
		// ticks can slightly slow the rate.
		if (this.animHandler_guideGif.time >= 100) {
			this.animHandler_guideGif.time = 0;
			sprite_guide_gifs[animHandler_guideGif.frameIndex].setVisible(true);
			int lastIndex = animHandler_guideGif.frameIndex - 1;
			// Frame 0 follows frame 21, so showing frame 0 hides frame 21.
			if (lastIndex < 0) {
				lastIndex = 21;
			}
			sprite_guide_gifs[lastIndex].setVisible(false);
			animHandler_guideGif.frameIndex++;
			if (animHandler_guideGif.frameIndex >= 22) {
				animHandler_guideGif.frameIndex = 0;
			}

			// Scale grows 0.4 per step: 0.4, 0.8, 1.2, 1.6, 2.0, so the zoom-in ends after five
			// steps (about 500 ms). The clamp keeps float drift from going past 2.
			if (this.animHandler_guideGif.currentScale < 2.0f) {
				this.animHandler_guideGif.currentScale += 0.4;
				if (this.animHandler_guideGif.currentScale > 2.0f) {
					this.animHandler_guideGif.currentScale = 2.0f;
				}
				sprite_guide_gif_bg.setScale(this.animHandler_guideGif.currentScale);
				for (int i = 0; i < TotalFrame; i++) {
					sprite_guide_gifs[i].setScale(this.animHandler_guideGif.currentScale);
				}
			}
		}
	}
	
	private void playPoulerAnimation(final long timeSpan) {
		for (int i = 0; i < 7; i++) {
			pouler[i].setVisible(false);
		}
		sprite_hand.setVisible(true);
		poulerbg.setVisible(true);
		// The scene runs the rest of the strength-bar guide animation.
		gameScene.tick_guide_playPoulerAnimation(timeSpan);
	}

	private void playHandAnim(final long timeSpan) {
		this.sprite_hand.setVisible(true);
		// Made on first use and never reset, so the swing carries on from where it was each time
		// the step comes back to Start.
		if (animHandler_Hand == null) {
			animHandler_Hand = new AnimHandler_Hand();
		}
		
		this.animHandler_Hand.guideHandAngle += animHandler_Hand.aim_angle_accel;
		if (animHandler_Hand.aim_angle_accel < 0.0f
				&& animHandler_Hand.guideHandAngle < -15.0f) {
			animHandler_Hand.guideHandAngle = 10.0f;
			// The stable flag alternates on each wrap. stableTime is reduced only on wrap ticks,
			// not every tick. Once it drops below zero the sweep reverses, is clamped at 10 on the
			// next tick, and restarts downward at -0.4 per tick.
			if (animHandler_Hand.aim_stable_for_time) {
				animHandler_Hand.stableTime -= timeSpan;
				if(this.animHandler_Hand.stableTime < 0L){
					animHandler_Hand.aim_stable_for_time = false;
					animHandler_Hand.aim_angle_accel = AnimHandler_Hand.Hand_Guide_Accel;
				}
			} else {
				animHandler_Hand.aim_stable_for_time = true;
				this.animHandler_Hand.stableTime = 1000L;
			}
		} else if (animHandler_Hand.aim_angle_accel > 0.0f
				&& animHandler_Hand.guideHandAngle > 10.0f) {
			animHandler_Hand.guideHandAngle = 10.0f;
			animHandler_Hand.aim_angle_accel = -AnimHandler_Hand.Hand_Guide_Accel;
		}
		
		// The hand moves on a 300-unit circle around the cue ball's screen position. The whole
		// point is scaled by 0.8 and shifted by 50 and 20.
		int poolRadius = 300;
		gameScene.calcAimTarget();
		this.sprite_hand.setPosition((0.8f * ((MathUtil
				.cos(animHandler_Hand.guideHandAngle) * poolRadius)
				+ table.x + table.balls[0].x * table.scalex) + 50),
				0.8f * ((MathUtil.sin(animHandler_Hand.guideHandAngle) * poolRadius)
						+ table.y + table.balls[0].y * table.scaley) + 20);
		
	}
	
	private void drawAimLine() {
		this.guideAimLine.setVisible(true);
		// Uses the same angle that FixAngle.fixAimAngle snaps to, so the drawn hint matches the
		// aim the tutorial forces.
		float aimAngle = Constants.aimLineAngle;
		float aimTargetX = MathUtil.cos(aimAngle) * Constants.aimLineLength;
		float aimTargetY = MathUtil.sin(aimAngle) * Constants.aimLineLength;
		
		PoolBall ball = table.balls[0];
		float ballx = ball.x * table.scalex + table.x;
		float bally = ball.y * table.scaley + table.y;
		float ballr = rule.getBallRadius() * table.scalex;

		float aimBallX = aimTargetX * table.scalex + ballx;
		float aimBallY = aimTargetY * table.scaley + bally;

		// Pulls both ends in by 1.2 ball radii along the aim direction, so the line starts just
		// outside the cue ball and stops short of the target.
		float cos = MathUtil.cos(aimAngle) * ballr * 1.2f;
		float sin = MathUtil.sin(aimAngle) * ballr * 1.2f;

		guideAimLine.setLinePosition(ballx + cos, bally + sin, aimBallX
				- cos, aimBallY - sin);
	}
	
	public boolean isLittleAdjustEnable() {
		return false;
	}
	
	/**
	 * The stick is enabled only in Start.
	 */
	public boolean isStickEnable() {
		switch(this.step) {
		case Start:
			return true;
		case StickMoving:
			return false;
		case StickMoveFinished:
			return false;
		case AimFixed:
			return false;
		case UsingStrengthBar:
			return false;
		case UseStrengthBarFinished:
			return false;
		}
		
		return false;
	}
	
	public boolean isStrengthBarEnable() {
		switch(this.step) {
		case AimFixed:
			return true;
		}
		
		return false;
	}
	
	public boolean onStickMotionStart(final float cx, final float cy) {
		switch(this.step) {
		// Only a drag begun in Start enters StickMoving; in any other step the call changes
		// nothing. It always returns false.
		case Start:
			this.step = Step.StickMoving;
			break;
		}
		return false;
	}
	
	/**
	 * 滑动中角度不在固定范围内时返回false，否则返回true
	 * @param cx
	 * @param cy
	 * @param toAngle
	 */
	public boolean onStickMotionMoved(final float cx, final float cy, float toAngle, boolean isMoved) {
		// Stays true unless a drag in StickMoving ends outside the allowed range; calls without
		// movement, or in other steps, return true.
		boolean result = true;
		if(isMoved){
			switch(this.step) {
			case StickMoving:
				// Brings toAngle into [0, 360]. For example, -30 becomes 330, which lies in [180,
				// 346], so the aim snaps to 345 and the step becomes AimFixed. An angle of 350
				// returns false and leaves the step unchanged.
				while(toAngle < 0.0f) {
					toAngle += 360.0f;
				}
				while(toAngle > 360.0f) {
					toAngle -= 360.0f;
				}
				float aimAngle = gameScene.getAimAngle();
				while(aimAngle < 0.0f) {
					aimAngle += 360.0f;
				}
				while(aimAngle > 360.0f) {
					aimAngle -= 360.0f;
				}
				if(toAngle >= Constants.FixAngle.min && toAngle <= Constants.FixAngle.max) {
					gameScene.setAimAngle(Constants.FixAngle.fixAimAngle);
					this.step = Step.AimFixed;
				}else {
					result = false;
				}
				break;
			default:
				
				break;
			}
		}
		
		return result;
	}
	
	public boolean onStickMotionOver(final float cx, final float cy) {
		switch(this.step) {
		case StickMoving:
			// A release while the step is still StickMoving means the angle never got into range.
			// tick then returns to Start.
			this.step = Step.StickMoveFinished;
			break;
		default:
			
			break;
		}
		return true;
	}
	
	public boolean onStrengthBarMotionStart(final float cx, final float cy) {
		switch(this.step) {
		case AimFixed:
			this.step = Step.UsingStrengthBar;
			break;
		}
		return false;
	}
	
	/**
	 * Moves the step out of UsingStrengthBar, so if this runs before onStrengthBarMotionOver, that
	 * method's strength raise does nothing.
	 */
	public boolean onStrengthBarMotionOverBegin() {
		switch(this.step) {
		case UsingStrengthBar:
			step = Step.UseStrengthBarFinished;
			break;
		}
		return false;
	}

	/**
	 * 力度小于最大力度的一半时，提升到一半
	 * @return
	 */
	public boolean onStrengthBarMotionOver() {
		switch(this.step) {
		case UsingStrengthBar:
			// For example, with a max strength of 100 and a current strength of 30, the aim
			// strength becomes 50; 70 is left alone.
			final float halfStrength = rule.getMaxStrength() / 2.0f;
			float nextStrength = gameScene.getAimStrength();
			if(nextStrength < halfStrength){
				nextStrength = halfStrength;
				gameScene.setAimStrength(nextStrength);
			}
			break;
		}
		return false;
	}
	
	private static void log(String methodName, String msg) {
		ZGLogUtils.log("StickGuide", methodName, msg);
	}
	
	private static final class Constants {
		private static final float aimLineAngle = 345.0f;
		/**
		 * Distance from the cue ball to the aim line's far end, in table units; it is multiplied
		 * by the table scale.
		 */
		private static final float aimLineLength = 1840.5707f;
		private static final float guideGifPos[] = {-180.0f, -105.0f};
		private static final class FixAngle{
			/**
			 * Inclusive range after the angle is brought into [0, 360]; the snap angle 345 falls
			 * inside it.
			 */
			private static final float min = 180.0f;
			private static final float max = 346.0f;
			private static final float fixAimAngle = 345.0f;
		}
	}
	
	enum Step {
		Start,
		StickMoving,
		StickMoveFinished,
		AimFixed,
		UsingStrengthBar,
		UseStrengthBarFinished,
	}
	
	private class AnimHandler_Hand {
		/**
		 * Starts at -0.2 per tick, so the first swing runs down from 0 to below -15 in about 76
		 * ticks. Later it switches between +0.4 and -0.4.
		 */
		private float aim_angle_accel = -0.2f;
		private float guideHandAngle;
		private boolean aim_stable_for_time = false;
		private long stableTime;
		private static final float Hand_Guide_Accel = 0.4f;
	}
	
	private class AnimHandler_GuideGif {
		private long time = 0;
		/**
		 * Index of the next frame to show, kept in [0, 21].
		 */
		public int frameIndex = 0;
		public float currentScale = 0f;
	}
	
}
