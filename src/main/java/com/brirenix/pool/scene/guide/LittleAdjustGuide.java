/*
 * Runs a scripted tutorial that first walks the player through aiming at a ball on the right and
 * fine-adjusting the aim with the little-adjust button, then using the strength bar, and then
 * repeats this on a ball on the left. The single `step` field is the state machine. The scene's
 * input callbacks (`onStickMotionOver`, `onLittleAdjustMotionMoved`, the `onStrengthBar*` methods)
 * move it forward, and `tick` draws the hand, pulsing circle, GIF panel and aim line for the
 * current step. Some steps also advance themselves from `tick`, when a hand move finishes or a
 * strength-bar step resets. The scene is expected to call `isLittleAdjustEnable` and
 * `isStrengthBarEnable` to know which control the guide currently allows.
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

public class LittleAdjustGuide
{
	/**
	 * Scene-space positions for the hand and circle in each phase. `GL_POS_BALL` is the centre of
	 * the square touch target checked by `onStickMotionOver`.
	 */
	public static final class Constants
	{
		/**
		 * Half-width of the touch square. For the right ball at (500, -90), a touch is accepted
		 * when x is in (420, 580) and y is in (-170, -10), with both ends excluded.
		 */
		private static final float BALL_TOUCH_AREA_SIZE = 80;

		private static final class Right
		{
			private static final float[] GL_POS_BALL = { 500f, -90f };


			private static final class Ball
			{
				private static final float[] PosHand = { 265f, -60f };
				private static final float[] PosBigCircle = { 224f, -101f };
				private static final float AngleHand = 0f;
			}

			private static final class BtnLittleAdjust
			{
				private static final float[] PosHand = { 185f, 165f };
				private static final float[] PosBigCircle = { 145f, 215f };
				private static final float AngleHand = 90f;
			}

			private static final class AimLine
			{
				/**
				 * Index into `table.balls` whose centre anchors the guide aim line. `AimAngle` is
				 * passed to `MathUtil.cos` and `MathUtil.sin` in `drawGuideAimLine`.
				 */
				private static final int BallIndex = 1;
				private static final float AimAngle = -45f;
			}

		}

		private static final class Left
		{
			private static final float[] GL_POS_BALL = { -355f, 120f };


			private static final class Ball
			{
				private static final float[] PosHand = { -207f, 175f };
				private static final float[] PosBigCircle = { -257f, 126f };
				private static final float AngleHand = 0f;
			}

			private static final class BtnLittleAdjust
			{
				private static final float[] PosHand = { -153f, 162f };
				private static final float[] PosBigCircle = { -192f, 216f };
				private static final float AngleHand = 90f;
			}

			private static final class AimLine
			{
				private static final int BallIndex = 2;
				private static final float AimAngle = 165f;
			}
		}

		private static final class StrenghBar
		{
			private static final float[] PosHand = { 387f, -33f };
			private static final float AngleHand = 0f;
		}
	}

	/**
	 * Declared in the order the guide passes through its steps. The `UseStrengBarFinished*` steps
	 * fall back to the matching strength-bar prompt on the next tick unless
	 * `onStrengthBarMotionOver` moves the step first.
	 */
	enum Step
	{
		Start,
		BallTouchedRight,
		MoveFingerFromBallToLittleAdjustBtnFinshedRight,
		MoveFingerFromLittleAdjustBtnToPoulerFinshedRight,
		LittleAdjustFinishedRight,
		UsingStrenghBarRight,
		UseStrengBarFinishedRight,
		BallFinishedRight,
		BallTouchedLeft,
		MoveFingerFromBallToLittleAdjustBtnFinshedLeft,
		MoveFingerFromLittleAdjustBtnToPoulerFinshedLeft,
		LittleAdjustFinishedLeft,
		UsingStrenghBarLeft,
		UseStrengBarFinishedLeft
	}

	private Step step;

	/**
	 * Tick counter for one linear hand move. The `TotalTickCount` values give each move's length
	 * in ticks.
	 */
	private static final class AnimController_HandMove
	{
		private static final class Right
		{
			private static final int TotalTickCount = 30;
		}

		private static final class Left
		{
			private static final int TotalTickCount = 30;
		}

		private static final class LeftToPouler
		{
			private static final int TotalTickCount = 60;
		}

		/**
		 * Counts up from 0 to the move's total ticks. The instance is discarded when the move
		 * ends, so the next move starts from zero.
		 */
		private int stepCount = 0;

	}

	private AnimController_HandMove animController_handMove = null;

	private GameScene gameScene;
	private ImageSprite sprite_hand;
	/**
	 * The hand pulses between 0.7 and 1.0 in steps of 0.01 per tick. `handScaleAccel` holds the
	 * signed step and starts at 0.
	 */
	private float handScale = 1.0f;
	private float handScaleAccel = 0;

	private ImageSprite sprite_guide_eff_novice_big_circle;
	private float bigCircleScale = 1.3f;
	private float bigCircleScaleAccel = 0;
	/**
	 * Becomes true once the hand drops below 0.8 and stays true until the hand is back at 1.0.
	 * While it is true, the big circle stays at scale 0 instead of restarting.
	 */
	private boolean isWaitingForHandScale = false;

	private AimLine guideAimLine;
	private PoolRule rule;
	private PoolTable table;
	private ImageSprite[] pouler;
	private ImageSprite poulerbg;
	private ImageSprite sprite_guide_gif_bg;

	/**
	 * Frames 0..25 hold the atlas regions "no2_animation1" to "no2_animation26".
	 */
	private ImageSprite[] sprite_guide_gifs = new ImageSprite[26];

	private static class AnimHandler_GuideGif
	{
		private static final int TotalFrameCount = 26;
		private static final float[] PosRight = { -50, 80 };
		private static final float[] PosLeft = { 66, 110 };
		/**
		 * Adds up `timeSpan` values until 100 is reached. Then one frame advances and the total
		 * resets to 0.
		 */
		private long time = 0;
		public int frameIndex = 0;
		/**
		 * Grows by 0.4 per frame advance and is clamped at 2. The panel therefore reaches full
		 * size after five frames (0.4, 0.8, 1.2, 1.6, 2.0).
		 */
		public float currentScale = 0;
	}

	private AnimHandler_GuideGif animHandler_guideGif;

	public LittleAdjustGuide(GameScene gameScene)
	{
		this.gameScene = gameScene;
		this.step = Step.Start;
		this.sprite_hand = gameScene.getSprite_hand();
		this.sprite_guide_eff_novice_big_circle = gameScene.getSprite_guide_eff_novice_big_circle();
		this.rule = gameScene.rule;
		this.table = gameScene.table;

		this.guideAimLine = gameScene.getGuideAimLine();

		this.pouler = gameScene.getPouler();
		this.poulerbg = gameScene.getPoulerbg();

		// Every frame sprite must be created and added before `initGifAnimHandler` runs, because
		// that method dereferences all 26. It also overrides the scale of 2 set here with 0, so
		// the panel grows in from nothing.
		TextureAtlas guideAtlas = PoolHelper.loadTextureAtlas("eff_animation.pack");

		this.sprite_guide_gif_bg = new ImageSprite(guideAtlas.findRegion("new_bg2"));
		gameScene.addChild(this.sprite_guide_gif_bg);
		this.sprite_guide_gif_bg.setVisible(false);
		this.sprite_guide_gif_bg.setScale(2);
		for (int i = 1; i <= 26; i++)
		{
			sprite_guide_gifs[i - 1] = new ImageSprite(guideAtlas.findRegion("no2_animation" + i));
			sprite_guide_gifs[i - 1].setVisible(false);
			sprite_guide_gifs[i - 1].setScale(2);
			gameScene.addChild(sprite_guide_gifs[i - 1]);
		}

		initGifAnimHandler(AnimHandler_GuideGif.PosRight);
	}

	/**
	 * Called once per frame. Most cases redraw their visuals on every tick, so the pulse and move
	 * animations advance one unit per call.
	 */
	public void tick(long timeSpan)
	{
		switch (this.step)
		{
			// Stays in this step, pulsing the hand and circle over the right ball, until a touch
			// inside the right ball's square moves the step on.
			case Start:
				for (int i = 0; i < 7; i++)
				{
					// Assumes `pouler` has at least seven sprites.
					pouler[i].setVisible(false);
				}
				poulerbg.setVisible(false);

				sprite_hand.setVisible(false);

				guideAimLine.setVisible(false);

				sprite_guide_eff_novice_big_circle.setVisible(false);

				playHandAnimation(Constants.Right.Ball.PosHand, Constants.Right.Ball.AngleHand);

				playBigCircleEffect(Constants.Right.Ball.PosBigCircle);
				break;
			case BallTouchedRight:
				playGuideGifAnim(timeSpan);
				drawGuideAimLine(Constants.Right.AimLine.AimAngle, Constants.Right.AimLine.BallIndex);
				// After 30 ticks the step becomes the one in which `isLittleAdjustEnable` returns
				// true.
				playMoveHandAnimation(Constants.Right.Ball.PosHand, Constants.Right.BtnLittleAdjust.PosHand, Constants.Right.Ball.AngleHand, Constants.Right.BtnLittleAdjust.AngleHand, Step.MoveFingerFromBallToLittleAdjustBtnFinshedRight, AnimController_HandMove.Right.TotalTickCount);
				break;
			case MoveFingerFromBallToLittleAdjustBtnFinshedRight:
				playGuideGifAnim(timeSpan);
				playHandAnimation(Constants.Right.BtnLittleAdjust.PosHand, Constants.Right.BtnLittleAdjust.AngleHand);

				playBigCircleEffect(Constants.Right.BtnLittleAdjust.PosBigCircle);
				break;
			case LittleAdjustFinishedRight:
				guideAimLine.setVisible(false);
				sprite_guide_eff_novice_big_circle.setVisible(false);
				playMoveHandAnimation(Constants.Right.BtnLittleAdjust.PosHand, Constants.StrenghBar.PosHand, Constants.Right.BtnLittleAdjust.AngleHand, Constants.StrenghBar.AngleHand, Step.MoveFingerFromLittleAdjustBtnToPoulerFinshedRight, AnimController_HandMove.Right.TotalTickCount);

				// Runs on every tick of the move, so the GIF state stays reset and moved to the
				// left position until the left phase plays it.
				initGifAnimHandler(AnimHandler_GuideGif.PosLeft);
				break;
			case MoveFingerFromLittleAdjustBtnToPoulerFinshedRight:
				playPoulerAnimation(timeSpan);
				break;
			// Hides the guide visuals while the player drags the strength bar.
			case UsingStrenghBarRight:
				for (int i = 0; i < 7; i++)
				{
					pouler[i].setVisible(false);
				}
				poulerbg.setVisible(false);
				sprite_hand.setVisible(false);

				sprite_guide_eff_novice_big_circle.setVisible(false);
				break;
			case UseStrengBarFinishedRight:
				// Returns to the strength-bar prompt unless `onStrengthBarMotionOver` has already
				// moved the step to `BallFinishedRight`.
				this.step = Step.MoveFingerFromLittleAdjustBtnToPoulerFinshedRight;
				break;
			case BallFinishedRight:
				playHandAnimation(Constants.Left.Ball.PosHand, Constants.Left.Ball.AngleHand);
				playBigCircleEffect(Constants.Left.Ball.PosBigCircle);
				break;
			case BallTouchedLeft:
				playGuideGifAnim(timeSpan);
				drawGuideAimLine(Constants.Left.AimLine.AimAngle, Constants.Left.AimLine.BallIndex);
				playMoveHandAnimation(Constants.Left.Ball.PosHand, Constants.Left.BtnLittleAdjust.PosHand, Constants.Left.Ball.AngleHand, Constants.Left.BtnLittleAdjust.AngleHand, Step.MoveFingerFromBallToLittleAdjustBtnFinshedLeft, AnimController_HandMove.Left.TotalTickCount);
				break;
			case MoveFingerFromBallToLittleAdjustBtnFinshedLeft:
				playGuideGifAnim(timeSpan);
				playHandAnimation(Constants.Left.BtnLittleAdjust.PosHand, Constants.Left.BtnLittleAdjust.AngleHand);
				playBigCircleEffect(Constants.Left.BtnLittleAdjust.PosBigCircle);
				break;
			case LittleAdjustFinishedLeft:
				initGifAnimHandler(AnimHandler_GuideGif.PosLeft);

				guideAimLine.setVisible(false);
				sprite_guide_eff_novice_big_circle.setVisible(false);
				// This move uses the 60-tick `LeftToPouler` length, twice as long as the other
				// moves.
				playMoveHandAnimation(Constants.Left.BtnLittleAdjust.PosHand, Constants.StrenghBar.PosHand, Constants.Left.BtnLittleAdjust.AngleHand, Constants.StrenghBar.AngleHand, Step.MoveFingerFromLittleAdjustBtnToPoulerFinshedLeft, AnimController_HandMove.LeftToPouler.TotalTickCount);
				break;
			case MoveFingerFromLittleAdjustBtnToPoulerFinshedLeft:
				playPoulerAnimation(timeSpan);
				break;
			case UsingStrenghBarLeft:
				for (int i = 0; i < 7; i++)
				{
					pouler[i].setVisible(false);
				}
				poulerbg.setVisible(false);
				sprite_hand.setVisible(false);

				sprite_guide_eff_novice_big_circle.setVisible(false);
				break;
			case UseStrengBarFinishedLeft:
				// `onStrengthBarMotionOver` does not change the step in the left case, so this
				// line returns the guide to the strength-bar prompt.
				this.step = Step.MoveFingerFromLittleAdjustBtnToPoulerFinshedLeft;
				break;
		}
	}

	/**
	 * Replaces the handler, so the frame index, time and scale all restart at 0. All panel sprites
	 * are hidden and moved to `pos`.
	 */
	private void initGifAnimHandler(float[] pos)
	{
		this.animHandler_guideGif = new AnimHandler_GuideGif();
		this.sprite_guide_gif_bg.setVisible(false);
		this.sprite_guide_gif_bg.setPosition(pos[0], pos[1]);
		this.sprite_guide_gif_bg.setScale(0);
		for (int i = 0; i < 26; i++)
		{
			this.sprite_guide_gifs[i].setVisible(false);
			this.sprite_guide_gifs[i].setScale(0);
			this.sprite_guide_gifs[i].setPosition(pos[0], pos[1]);
		}
	}

	private void playGuideGifAnim(long timeSpan)
	{
		this.sprite_guide_gif_bg.setVisible(true);
		this.animHandler_guideGif.time += timeSpan;
		if (this.animHandler_guideGif.time >= 100)
		{
			this.animHandler_guideGif.time = 0;

			// Shows the current frame and hides the one before it, wrapping at the end, so frame 0
			// hides frame 25. The time total is reset to 0 rather than reduced by 100, so any
			// overshoot is dropped. For example, with a `timeSpan` of 16, a frame advances every 7
			// ticks (at 112).
			this.sprite_guide_gifs[this.animHandler_guideGif.frameIndex].setVisible(true);
			int n = this.animHandler_guideGif.frameIndex - 1;
			if (n < 0)
			{
				n = 25;
			}
			this.sprite_guide_gifs[n].setVisible(false);
			log("playGuideGifAnim", "index = " + this.animHandler_guideGif.frameIndex + ", last index = " + n);
			this.animHandler_guideGif.frameIndex += 1;
			if (this.animHandler_guideGif.frameIndex >= 26)
			{
				this.animHandler_guideGif.frameIndex = 0;
			}
			if (this.animHandler_guideGif.currentScale < 2)
			{
				this.animHandler_guideGif.currentScale += 0.4;
				if (this.animHandler_guideGif.currentScale > 2)
				{
					this.animHandler_guideGif.currentScale = 2;
				}
				this.sprite_guide_gif_bg.setScale(this.animHandler_guideGif.currentScale);
				for (int i = 0; i < 26; i++)
				{
					this.sprite_guide_gifs[i].setScale(this.animHandler_guideGif.currentScale);
				}
			}
		}
	}

	/**
	 * Hides all seven pouler sprites before handing control to the scene's own pouler tick, and
	 * keeps the hand and the pouler background visible.
	 */
	private void playPoulerAnimation(long timeSpan)
	{
		for (int i = 0; i < 7; i++)
		{
			pouler[i].setVisible(false);
		}

		sprite_hand.setVisible(true);
		poulerbg.setVisible(true);
		gameScene.tick_guide_playPoulerAnimation(timeSpan);
	}

	/**
	 * True only while the hand rests on the little-adjust button after the ball was touched.
	 */
	public boolean isLittleAdjustEnable()
	{
		switch (step)
		{
			case MoveFingerFromBallToLittleAdjustBtnFinshedLeft:
			case MoveFingerFromBallToLittleAdjustBtnFinshedRight:
				return true;
		}
		return false;
	}

	/**
	 * True only while the guide waits for the player to start on the strength bar.
	 */
	public boolean isStrengthBarEnable()
	{
		switch (step)
		{
			case MoveFingerFromLittleAdjustBtnToPoulerFinshedLeft:
			case MoveFingerFromLittleAdjustBtnToPoulerFinshedRight:
				return true;
		}
		return false;
	}

	/**
	 * Places the hand at a fixed spot and applies one pulse step. For example, with a scale of 1.0
	 * and a step of 0, the first call takes the second branch, so the hand shrinks to 0.7 over
	 * about 30 ticks and then grows back. The clamps absorb float rounding at either end.
	 */
	private void playHandAnimation(float[] pos, float angle)
	{
		this.sprite_hand.setVisible(true);
		this.sprite_hand.setPosition(pos[0], pos[1]);
		this.sprite_hand.setAngle(angle);

        /*
        hand scale animation accelerate
         */
		float delta = 0.01f;
		this.handScale += this.handScaleAccel;
		if (this.handScale <= 0.7d && this.handScaleAccel <= 0.0f)
		{
			this.handScale = 0.7f;
			this.handScaleAccel = delta;
		}
		else if (this.handScale >= 1.0f && this.handScaleAccel >= 0.0f)
		{
			this.handScale = 1.0f;
			this.handScaleAccel = -delta;
			this.isWaitingForHandScale = false;
		}
		else if (this.handScale < 0.8d)
		{
			this.isWaitingForHandScale = true;
		}
		this.sprite_hand.setScale(this.handScale);
	}

	private void playBigCircleEffect(float[] pos)
	{
		this.sprite_guide_eff_novice_big_circle.setVisible(true);
		this.sprite_guide_eff_novice_big_circle.setPosition(pos[0], pos[1]);

		float delta = 0.03f;
		// bigCircleScaleAccel starts at 0, so the first call hits the 1.3 branch and starts
		// shrinking at 0.03 per tick. That takes about 44 ticks from 1.3 down to 0.
		this.bigCircleScale += this.bigCircleScaleAccel;
		// The step is only ever set negative, so after the first call the circle shrinks to 0 and
		// then holds there until the hand pulse clears `isWaitingForHandScale`. This keeps each
		// restart in time with the hand.
		if (this.bigCircleScale <= 0.0f && this.bigCircleScaleAccel <= 0.0f)
		{
			this.bigCircleScale = 0.0f;
			if (!this.isWaitingForHandScale)
			{
				this.bigCircleScale = 1.3f;
				this.bigCircleScaleAccel = -delta;
			}
		}
		else
		{
			if (this.bigCircleScale >= 1.3f && this.bigCircleScaleAccel >= 0.0f)
			{
				this.bigCircleScale = 1.3f;
				this.bigCircleScaleAccel = -delta;
			}
		}
		this.sprite_guide_eff_novice_big_circle.setScale(this.bigCircleScale);
	}

	/**
	 * Moves the hand in a straight line and turns it at the same rate. For example, a right move
	 * from the ball to the button at tick 15 of 30 gives x = 265 + (-80)(0.5) = 225, y = -60 +
	 * 225(0.5) = 52.5 and an angle of 45. The hand reaches `toPos` on tick `totalCount`, and the
	 * next call switches to `toStep`.
	 */
	private void playMoveHandAnimation(float[] fromPos, float[] toPos, float fromAngle, float toAngle, Step toStep, int totalCount)
	{
		if (this.animController_handMove == null)
		{
			this.animController_handMove = new AnimController_HandMove();
		}
		if (this.animController_handMove.stepCount >= totalCount)
		{
			this.step = toStep;
			this.animController_handMove = null;
		}
		else
		{
			this.sprite_hand.setVisible(true);
			// Fixes the scale at 1.0 during the move, overriding the pulse, although `handScale`
			// itself is left unchanged.
			this.sprite_hand.setScale(1.0f);
			this.animController_handMove.stepCount += 1;
			// The local `step` here is the tick counter; it is not the guide's `step` field.
			float step = this.animController_handMove.stepCount;
			float x0 = fromPos[0];
			float y0 = fromPos[1];
			float x1 = toPos[0];
			float y1 = toPos[1];
			float x = x0 + (x1 - x0) * (step / totalCount);
			float y = y0 + (y1 - y0) * (step / totalCount);
			this.sprite_hand.setPosition(x, y);

			float angle = fromAngle + (toAngle - fromAngle) * (step / totalCount);
			this.sprite_hand.setAngle(angle);
		}
	}

	private void drawGuideAimLine(float aimAngle, int ballIndex)
	{
		this.guideAimLine.setVisible(true);
		// Converts the ball from table coordinates to scene coordinates with the table's scale and
		// offset. The radius is scaled by `scalex` only.
		float ballr = this.rule.getBallRadius() * this.table.scalex;
		PoolBall whiteBall = this.table.balls[ballIndex];
		float ballx = whiteBall.x * this.table.scalex + this.table.x;
		float bally = whiteBall.y * this.table.scaley + this.table.y;
		// The offsets are 1.2 ball radii long, so the line runs from 1.2 to 4.8 radii out from the
		// centre along `aimAngle`. With a scaled radius of 10, that is from 12 to 48 units out.
		float cos = MathUtil.cos(aimAngle) * ballr * 1.2f;
		float sin = MathUtil.sin(aimAngle) * ballr * 1.2f;
		float startx = ballx + cos;
		float starty = bally + sin;
		float tox = ballx + 4.0f * cos;
		float toy = bally + 4.0f * sin;
		this.guideAimLine.setLinePosition(startx, starty, tox, toy);
	}

	/**
	 * Only the two ball-touch steps react here. A touch inside the target square moves the step on
	 * and presets the aim angle. The method returns true in every case.
	 */
	public boolean onStickMotionOver(float x, float y, float toAngle)
	{
		switch (this.step)
		{
			case Start:
			{
				float xx = Constants.Right.GL_POS_BALL[0];
				float yy = Constants.Right.GL_POS_BALL[1];
				float size = Constants.BALL_TOUCH_AREA_SIZE;
				if (x > xx - size && x < xx + size)
				{
					if (y > yy - size && y < yy + size)
					{
						this.step = Step.BallTouchedRight;
						this.gameScene.setAimAngle(349.0f);
					}
				}
			}
			break;
			case BallFinishedRight:
			{
			float xx = Constants.Left.GL_POS_BALL[0];
			float yy = Constants.Left.GL_POS_BALL[1];
			float size = Constants.BALL_TOUCH_AREA_SIZE;
			if (x > xx - size && x < xx + size)
			{
				if (y > yy - size && y < yy + size)
				{
					this.step = Step.BallTouchedLeft;
					this.gameScene.setAimAngle(162f);
				}
			}
		}
			break;
		}
		return true;
	}

	/**
	 * Returns false only when the player moves in the allowed direction but the angle is still
	 * outside the target window. Moves in the other direction leave the method through `break` and
	 * return true.
	 */
	public boolean onLittleAdjustMotionMoved(float x, float y)
	{
		boolean ismove = true;

		switch (this.step)
		{
			case MoveFingerFromBallToLittleAdjustBtnFinshedRight:
				if (this.gameScene.getdAngle() < 0)
				{
					log("onLittleAdjustMotionMoved", "d angle = " + this.gameScene.getdAngle());
					break;
				}
				log("onLittleAdjustMotionMoved", "aim angle = " + this.gameScene.getAimAngle());
				// The guide starts at 349, so the player must raise the aim by about 0.95 to reach
				// the window. Once inside it, the angle snaps to 350.
				if (this.gameScene.getAimAngle() <= 360.0f && this.gameScene.getAimAngle() >= 349.95d)
				{
					this.gameScene.setAimAngle(350.0F);
					this.step = Step.LittleAdjustFinishedRight;
					break;
				}
				ismove = false;
				break;
			case LittleAdjustFinishedRight:
				// Keeps the aim pinned at the target while the hand moves to the strength bar.
				this.gameScene.setAimAngle(350.0F);
				break;
			case MoveFingerFromBallToLittleAdjustBtnFinshedLeft:
				if (this.gameScene.getdAngle() > 0)
				{
					break;
				}
				// The guide starts at 162, so the player must lower the aim into the window from
				// 140 to 160.5. Once inside it, the angle snaps to 160.
				if (this.gameScene.getAimAngle() <= 160.5d && this.gameScene.getAimAngle() >= 140.0F)
				{
					this.gameScene.setAimAngle(160.0F);
					this.step = Step.LittleAdjustFinishedLeft;
					break;
				}
				ismove = false;
				break;
			case LittleAdjustFinishedLeft:
				this.gameScene.setAimAngle(160.0F);
				break;
		}
		return ismove;
	}

	/**
	 * Moves from the strength-bar prompt to the using step, which hides the guide visuals on the
	 * next tick. It returns false in every case.
	 */
	public boolean onStrengthBarMotionStart(float x, float y)
	{
		switch (this.step)
		{
			case MoveFingerFromLittleAdjustBtnToPoulerFinshedRight:
				this.step = Step.UsingStrenghBarRight;
				break;
			case MoveFingerFromLittleAdjustBtnToPoulerFinshedLeft:
				this.step = Step.UsingStrenghBarLeft;
				break;
		}
		return false;
	}

	/**
	 * Marks the end of the drag. `tick` undoes this unless `onStrengthBarMotionOver` runs first.
	 */
	public boolean onStrengthBarMotionOverBegin()
	{
		switch (this.step)
		{
			case UsingStrenghBarRight:
				this.step = Step.UseStrengBarFinishedRight;
				break;
			case UsingStrenghBarLeft:
				this.step = Step.UseStrengBarFinishedLeft;
				break;
		}
		return false;
	}

	public boolean onStrengthBarMotionOver()
	{
		switch (this.step)
		{
			case UseStrengBarFinishedRight:
				// Sets the shot to half the maximum strength and starts the left phase by pointing
				// at the left ball.
				this.gameScene.setAimStrength(this.rule.getMaxStrength() / 2.0f);
				this.step = Step.BallFinishedRight;
				break;
			case UseStrengBarFinishedLeft:
				// Sets 0.75 of the maximum strength and leaves the step as it is.
				this.gameScene.setAimStrength(this.rule.getMaxStrength() * 0.75f);
				break;
		}
		return false;
	}

	/**
	 * Tags every message with the class name and the calling method.
	 */
	private static void log(String methodName, String msg)
	{
		ZGLogUtils.log("LittleAdjustGuide", methodName, msg);
	}
}
