/*
 * Runs the pool table simulation and its drawing: a PoolRule supplies counts, textures, table size
 * and friction values, and reset builds balls, blockers, holes and particle pools from it. Each
 * tick advances a fixed 16 ms step. While a shot runs, processRunning finds the earliest ball,
 * blocker or hole event, moves everything up to it, resolves it in processHit and repeats, and
 * updateRunning then applies spin and friction and hands the end of the round to the rule. Aiming
 * helpers cast a ray from the rule's click-target ball, and tickAI plays a computer shot through
 * thinking, putting, aiming and powering before calling click. Event results pass through static
 * fields, so every instance shares them; setRule and reset must run before ticking, aiming or
 * clicking.
 */
package com.brirenix.pool.engine;

import android.opengl.GLES10;

import com.brirenix.pool.ZGLogUtils;
import com.brirenix.pool.rules.LevelRule;
import com.brirenix.pool.rules.PVP8Ball;
import com.brirenix.pool.rules.PoolRule;
import com.brirenix.pool.scene.GameScene;
import com.privalor.basket.DrawableObject;
import com.privalor.basket.Layer;
import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.audio.SoundManager;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.math.Quaternion;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.particle.StaticImageParticle;
import com.privalor.basket.resources.Texture;
import com.zentelio.proto.PoolProto;
import com.belvalix.ZMLStatistics.ZmlMainRedSdk;

import java.util.List;

public class PoolTable extends WindowContainer
{

	/**
	 * Indexed by ball id, since reset sets balls[i].id = i; ball 0 is the one the AI moves on a
	 * free ball and gets its own pot sound.
	 */
	public PoolBall[] balls;
	public PoolBlocker[] blockers;
	public PoolHole[] holes;
	public StaticImageParticle shadows;
	public StaticImageParticle highlights;
	public StaticImageParticle targets;
	Texture holeTexture = null;

	private PoolRule rule = null;
	/**
	 * Created in reset and nulled by clear; tick leaves the simulation alone while it is null.
	 */
	public PoolRule.RoundState roundstate = null;

	private GameScene game_scene;

	public PoolTable(GameScene gs, Layer newParent)
	{
		super(100, newParent);
		game_scene = gs;
	}

	public PoolRule.RoundState getRoundState()
	{
		return roundstate;
	}

	/**
	 * Every ball is first marked unavailable, so a ball whose id is absent from the list stays out
	 * of play, and ids matching no ball are ignored. Returns without changes when the list or the
	 * ball array is null, and needs a rule for the texture lookup.
	 */
	public void setBallPos(List<PoolProto.CCBall> list)
	{
		if (list == null || balls == null)
			return;

		for (int i = 0; i < balls.length; i++)
		{
			balls[i].isAvailable = false;
		}

		for (int i = 0; i < list.size(); i++)
		{
			PoolProto.CCBall ball = list.get(i);
			int id = ball.getBallId();

			for (int j = 0; j < balls.length; j++)
			{
				if (balls[j].id == id)
				{
					balls[j].x = ball.getPosX();
					balls[j].y = ball.getPosY();

					balls[j].reset();
					balls[j].setTexture(rule.getBallTexture(id));
					balls[j].setVisible(ball.getIsVisible());
					balls[j].isAvailable = ball.getIsAvailable();
					balls[j].setNeedRecommit();
				}
			}
		}

		if (game_scene != null)
			game_scene.resetPotBallList(balls);
	}

	/**
	 * Skips null slots and returns 0 before reset has built the array.
	 */
	public int getAvailableBallCount()
	{
		int count = 0;
		if (balls == null)
			return count;
		for (int i = 0; i < balls.length; i++)
		{

			if (balls[i] == null)
				continue;

			if (balls[i].isAvailable)
				count++;
		}
		return count;
	}

	/**
	 * Resolves the event chosen by getNextHitTime, read from the static hittype, hita and hitb: 0
	 * is ball against ball, 1 ball against blocker, 2 a ball entering a hole's capture circle, 3 a
	 * ball reaching the centre of the hole it is in, which pots it. Only types 0 and 1 are
	 * reported to the rule here.
	 */
	private void processHit()
	{
		log("processHit", "hittype :" + hittype);
		if (hittype == 0)
		{
			doHit(balls[hita], balls[hitb]);
			rule.onHitBall(roundstate, hita, hitb, balls);
		} else if (hittype == 1)
		{
			doHit(balls[hita], blockers[hitb]);
			rule.onHitBlocker(roundstate, hita, hitb, balls, blockers);
		} else if (hittype == 2)
		{
			doHit(balls[hita], holes[hitb]);
		} else if (hittype == 3)
		{
			onPotBall(balls[hita], balls[hita].inHole);
		}
	}

	/**
	 * Drops every table object, so reset must run before the next tick; the scale is refitted to
	 * the new table size.
	 */
	public void setRule(PoolRule rule)
	{
		this.rule = rule;
		clear();
		resetScale();
	}

	@Override
	public void clear()
	{
		balls = null;
		roundstate = null;
		blockers = null;
		holes = null;
		shadows = null;
		highlights = null;
		targets = null;
		super.clear();
	}

	/**
	 * Last shown state of the aim targets; updateTargetSign only does work on ticks where this
	 * flips.
	 */
	boolean targetVisible = false;
	/**
	 * True during the opening shot; workout then ignores hits closer than 0.001 s instead of 1e-7
	 * s. Cleared when a round ends.
	 */
	private boolean isFirstShoot = false;

	/**
	 * Targets show only while the rule allows them and the round is waiting or on a free ball.
	 * When that answer changes, each available ball the rule accepts as a target gets two
	 * particles, sized 4 and 2.05 times its radius (radius 10 gives 40 and 20.5) and starting at
	 * alpha 0; every other ball returns its particles to the pool.
	 */
	private void updateTargetSign()
	{
		boolean showtarget = rule.showTargetSign(roundstate) && (roundstate.state == PoolRule.STATE_WAITING || roundstate.state == PoolRule.STATE_FREEBALL);
		if (showtarget != targetVisible)
		{
			targetVisible = showtarget;
			for (int i = 0; i < balls.length; i++)
			{
				final boolean bV = targetVisible && balls[i].isAvailable && rule.isAvailableTarget(roundstate, balls, i);

				final PoolBall ball = balls[i];
				if (!bV)
				{
					if (ball.aimtarget0 != null)
					{
						targets.deleteAt(ball.aimtarget0.id);
						ball.aimtarget0 = null;
					}
					if (ball.aimtarget1 != null)
					{
						targets.deleteAt(ball.aimtarget1.id);
						ball.aimtarget1 = null;
					}
				} else
				{
					if (ball.aimtarget0 == null)
						ball.aimtarget0 = targets.alloc();

					if (ball.aimtarget1 == null)
						ball.aimtarget1 = targets.alloc();

					ball.aimtarget0.radiusx = ball.aimtarget0.radiusy = ball.scale * 4f;

					ball.aimtarget1.radiusx = ball.aimtarget1.radiusy = ball.scale * 2.05f;

					ball.aimtarget0.alpha = ball.aimtarget1.alpha = 0;

				}
			}
		}
	}

	/**
	 * Children are added in the order shadows, lighting on, balls, lighting off, highlights,
	 * targets, which places the balls between the two lighting switches. Arrays are created once
	 * and afterwards only repositioned by the rule, while particle pools are emptied. With no rule
	 * everything is cleared; AI state is dropped either way.
	 */
	public void reset()
	{
		if (rule == null)
		{
			clear();
		} else
		{
			if (shadows == null)
			{
				shadows = new StaticImageParticle(30, rule.getShadowTexture());
				addChild(shadows);
			} else
			{
				shadows.clearAll();
			}

			if (blockers == null)
			{
				blockers = new PoolBlocker[rule.getBlockerCount()];
				for (int i = 0; i < blockers.length; i++)
				{
					blockers[i] = new PoolBlocker();
				}
			}
			rule.resetBlockers(blockers);

			if (holes == null)
			{
				holes = new PoolHole[rule.getHoleCount()];
				for (int i = 0; i < holes.length; i++)
				{
					holes[i] = new PoolHole(holeTexture);
				}
			}
			rule.resetHoles(holes);

			addChild(enableLight);

			if (balls == null)
			{
				balls = new PoolBall[rule.getBallCount()];
				for (int i = 0; i < balls.length; i++)
				{
					balls[i] = new PoolBall(rule.getBallTexture(i));
					balls[i].id = i;
					balls[i].scale = rule.getBallRadius();

					addChild(balls[i]);

				}
			}

			addChild(disableLight);
			rule.resetBalls(balls, holes);
			// LevelRule tables let the AI plan at once and skip the opening-shot threshold.
			if (rule instanceof LevelRule)
			{
				isFirstShoot = false;

				rule.getAI().think(roundstate, balls, holes);
			} else
			{
				isFirstShoot = true;
			}

			if (highlights == null)
			{
				highlights = new StaticImageParticle(30, rule.getHighlightTexture());
				addChild(highlights);
			} else
			{
				highlights.clearAll();
			}

			if (targets == null)
			{
				targets = new StaticImageParticle(60, rule.getTargetTexture());
				addChild(targets);
			} else
				targets.clearAll();

			roundstate = rule.createRoundState();
			rule.resetRoundState(roundstate);

			updateShadow();
			targetVisible = false;
		}
		bAIActived = false;
		ai = null;

		if (game_scene != null)
			game_scene.resetPotBallList(balls);
	}

	/**
	 * Sentinel for "no event": every hit search starts from it, so a real event must come sooner
	 * than 3600 s.
	 */
	public static final float MAX_TIME = 3600;

	/**
	 * Whatever the caller passes, each call advances exactly 16 ms and the children also receive
	 * 16. Physics runs only in the running state; otherwise only shadows follow the balls.
	 */
	@Override
	public void tick(long timeSpan)
	{
		// fixed simulation step
		timeSpan = 16;
		if (this.isVisible() && roundstate != null)
		{
			switch (roundstate.state)
			{
			case PoolRule.STATE_RUNNING:
				updateRunning(timeSpan);
				break;
			default:
				updateShadow();
				break;

			}
			// An overshoot past restTime is taken back off both counters so they stop at the
			// limit: restTime 10 with a 16 ms step adds a net 10 to each and leaves restTime at 0
			// before onTimeOver.
			if (roundstate.counttime)
			{
				roundstate.totalGameTime += timeSpan;
				roundstate.roundTime += timeSpan;
				roundstate.restTime -= timeSpan;
				if (roundstate.restTime < 0)
				{
					roundstate.roundTime += roundstate.restTime;
					roundstate.totalGameTime += roundstate.restTime;
					roundstate.restTime = 0;
					rule.onTimeOver(roundstate, balls);

				}
			}
			updateTargetSign();
		}
		super.tick(timeSpan);
	}

	/**
	 * Shadows have 1.25 times the ball radius and sit 0.2 and 0.25 radii off centre (radius 10
	 * gives 12.5, shifted by 2 and 2.5); highlights match the ball at alpha 0.8. Sizes are set
	 * only on allocation, positions on every call, and hidden or unavailable balls give their
	 * particles back.
	 */
	private void updateShadow()
	{
		for (int i = 0; i < balls.length; i++)
		{
			final PoolBall ball = balls[i];
			if (ball.isVisible() && ball.isAvailable)
			{
				if (ball.shadow == null)
				{
					ball.shadow = shadows.alloc();
					ball.shadow.radiusx = ball.shadow.radiusy = ball.scale * 1.25f;
				}
				if (ball.highlight == null)
				{
					ball.highlight = highlights.alloc();
					ball.highlight.radiusx = ball.highlight.radiusy = ball.scale;
					ball.highlight.alpha = 0.8f;
				}

				ball.shadow.x = ball.x + ball.scale * 0.2f;
				ball.shadow.y = ball.y + ball.scale * 0.25f;
				ball.highlight.x = ball.x;
				ball.highlight.y = ball.y;
			} else
			{
				if (ball.shadow != null)
				{
					shadows.deleteAt(ball.shadow.id);
					ball.shadow = null;
				}
				if (ball.highlight != null)
				{
					highlights.deleteAt(ball.highlight.id);
					ball.highlight = null;
				}
			}
		}

	}

	/**
	 * Uses the smaller axis ratio so the whole table fits: a 1280 by 720 window over a 2540 by
	 * 1270 table gives min(0.504, 0.567) = 0.504.
	 */
	public void resetScale()
	{
		float sc = Math.min(windoww / rule.getTableWidth(), windowh / rule.getTableHeight());
		scaley = scalex = sc;
	}

	/**
	 * Casts the aim ray from ball index. The nearest blocker hit at distance 1 or more is the
	 * result, width plus height meaning none; any other available ball except the click target
	 * that the ray reaches sooner turns the result into -1, which later comparisons cannot lift.
	 */
	public float calcAimTargetForLucky(float angle, int index)
	{

		final PoolBall myball = balls[index];

		float min = rule.getTableHeight() + rule.getTableWidth();
		float cos = MathUtil.cos(angle);
		float sin = MathUtil.sin(angle);

		for (int i = 0; i < blockers.length; i++)
		{
			if (blockers[i].isVisible())
			{
				float ret = calcAimTargetWith(myball, blockers[i], angle, cos, sin);
				if (ret < min && ret >= 1)
				{
					min = ret;
				}
			}
		}

		int target = rule.getClickTarget(roundstate);
		for (int i = 0; i < balls.length; i++)
		{
			if (i == target || i == index)
				continue;
			if (balls[i].isAvailable)
			{
				float ret = calcAimTargetWith(myball, balls[i], angle, cos, sin);
				if (ret < min && ret >= 1)
				{
					min = -1;
				}
			}
		}

		return min;
	}

	/**
	 * Distances are not compared: any other available ball on the ray at distance 1 or more
	 * returns false, even one beyond tarIndex. Blockers are not checked.
	 */
	public boolean canClickBall(float angle, int tarIndex)
	{

		int target = rule.getClickTarget(roundstate);

		final PoolBall myball = balls[target];

		float min = rule.getTableHeight() + rule.getTableWidth();

		float cos = MathUtil.cos(angle);
		float sin = MathUtil.sin(angle);

		for (int i = 0; i < balls.length; i++)
		{
			if (i == target)
				continue;
			if (balls[i].isAvailable)
			{
				float ret = calcAimTargetWith(myball, balls[i], angle, cos, sin);
				if (ret < min && ret >= 1 && tarIndex != i)
				{
					return false;
				}
			}
		}

		float ret = calcAimTargetWith(myball, balls[tarIndex], angle, cos, sin);
		return ret < min && ret >= 1;
	}

	/**
	 * Index of the first ball hit, 1000 plus the index for a blocker, or -1 when nothing is hit.
	 */
	private int lastAimBallIndex;

	public int getLastAimBallIndex()
	{
		return lastAimBallIndex;
	}

	/**
	 * Returns how far the click-target ball travels before touching a blocker or available ball,
	 * or width plus height when nothing is in the way. Results under 1 are dropped, covering
	 * misses (0) and objects already touching; blockers are scanned first, so on a tie the blocker
	 * is kept.
	 */
	public float calcAimTarget(float angle)
	{
		int target = rule.getClickTarget(roundstate);

		final PoolBall myball = balls[target];

		float min = rule.getTableHeight() + rule.getTableWidth();

		float cos = MathUtil.cos(angle);
		float sin = MathUtil.sin(angle);

		lastAimBallIndex = -1;

		for (int i = 0; i < blockers.length; i++)
		{
			if (blockers[i].isVisible())
			{
				float ret = calcAimTargetWith(myball, blockers[i], angle, cos, sin);
				if (ret < min && ret >= 1)
				{
					min = ret;
					lastAimBallIndex = i + 1000;
				}
			}
		}

		for (int i = 0; i < balls.length; i++)
		{
			if (i == target)
				continue;
			if (balls[i].isAvailable)
			{
				float ret = calcAimTargetWith(myball, balls[i], angle, cos, sin);
				if (ret < min && ret >= 1)
				{
					min = ret;
					lastAimBallIndex = i;
				}
			}
		}

		return min;
	}

	/**
	 * Acts only in the waiting state. spin_v scales a roll velocity along the shot and spin_h sets
	 * w = -force*spin_h/radius; volume is force*0.001 capped at 1, so force 800 plays at 0.8.
	 */
	public void click(float force, float spin_h, float spin_v, float angle)
	{
		if (roundstate.state != PoolRule.STATE_WAITING)
			return;

		PoolBall ball = balls[rule.getClickTarget(roundstate)];
		float cos = MathUtil.cos(angle);
		float sin = MathUtil.sin(angle);
		ball.vx = force * cos;
		ball.vy = force * sin;
		float rollforce = force * (spin_v);
		ball.rvx = rollforce * cos;
		ball.rvy = rollforce * sin;
		ball.w = -force * (spin_h) / rule.getBallRadius();
		rule.onClick(roundstate, balls);
		SoundManager.getInstance().playSound(3, Math.min(1.0f, force * 0.001f));
	}

	/**
	 * Collisions and movement run first in processRunning, then rotation, wraparound and friction
	 * per ball. notinhole becomes true while anything still moves: a ball in a hole, slip, spin or
	 * speed above the stopping thresholds, or a visible ball no longer available. A step where it
	 * stays false ends the round.
	 */
	private void updateRunning(long timeSpan)
	{
		float time = timeSpan * 0.001f;
		processRunning(time);
		boolean notinhole = false;
		for (int i = 0; i < balls.length; i++)
		{
			final PoolBall ball = balls[i];
			if (ball.isVisible() && ball.isAvailable)
			{

				if (ball.inHole != null)
				{
					notinhole = true;
				}
				// 滚动
				float rv = MathUtil.sqrt(ball.rvx * ball.rvx + ball.rvy * ball.rvy);
				// Rolling turns the ball about axis (rvy, -rvx, 0) by time*rv and is skipped below
				// roll speed 1; spin w always turns it about z.
				if (rv > 1)
				{
					tempQuat.loadWith(time * rv, ball.rvy, -ball.rvx, 0);
					tempQuat.mulWith(ball.quat);
					ball.quat.copyFrom(tempQuat);
				}
				tempQuat.loadWith(time * ball.w, 0, 0, 1);
				tempQuat.mulWith(ball.quat);
				ball.quat.copyFrom(tempQuat);
				// A ball past half the table size on an axis moves one full table length,
				// appearing on the opposite side.
				if (ball.x < -0.5 * rule.getTableWidth())
				{
					ball.x += rule.getTableWidth();
				}
				if (ball.y < -0.5 * rule.getTableHeight())
				{
					ball.y += rule.getTableHeight();
				}
				if (ball.x > 0.5 * rule.getTableWidth())
				{
					ball.x -= rule.getTableWidth();
				}
				if (ball.y > 0.5 * rule.getTableHeight())
				{
					ball.y -= rule.getTableHeight();
				}
				// While the summed slide and roll velocity exceeds ROLL_K*force*time, a
				// deceleration of size getForce along it is taken from v and ROLL_K times that
				// from rv; once small enough, rv is set to -v.
				float pvx = (ball.rvx + ball.vx);
				float pvy = (ball.rvy + ball.vy);
				float fp = MathUtil.sqrt(pvx * pvx + pvy * pvy);
				if (fp > ROLL_K * rule.getForce() * time)
				{
					float ft = rule.getForce() / fp;
					pvx *= ft;
					pvy *= ft;
					ball.vx -= pvx * time;
					ball.vy -= pvy * time;
					ball.rvx -= pvx * time * ROLL_K;
					ball.rvy -= pvy * time * ROLL_K;
					notinhole = true;
				} else
				{
					ball.rvx = -ball.vx;
					ball.rvy = -ball.vy;
				}
				// Spin decays at getForce*ROLLW_FORCE_K per second and is zeroed once one step
				// would pass zero.
				if (Math.abs(ball.w) > (rule.getForce() * ROLLW_FORCE_K) * time)
				{
					float ft = rule.getForce() * ROLLW_FORCE_K;

					if (ball.w < 0)
					{
						ball.w += ft * time;
					} else
					{
						ball.w -= ft * time;
					}
					notinhole = true;
				} else
				{
					ball.w = 0;
				}
				// 摩擦

				fp = MathUtil.sqrt(ball.vx * ball.vx + ball.vy * ball.vy);
				// Each step moves getRollForce*time of speed from v into rv; when less remains,
				// all of it moves over and v becomes 0.
				if (fp > rule.getRollForce() * time)
				{
					float ft = rule.getRollForce() / fp;
					float px = ball.vx * ft * time;
					float py = ball.vy * ft * time;
					ball.vx -= px;
					ball.vy -= py;
					ball.rvx += px;
					ball.rvy += py;
					notinhole = true;
				} else
				{
					ball.rvx += ball.vx;
					ball.rvy += ball.vy;
					ball.vx = 0;
					ball.vy = 0;
				}
				// Renormalised each step so repeated products keep the quaternion at unit length.
				ball.quat.normalize();

			} else if (ball.isVisible() && !ball.isAvailable) // 已经瞬移了，但尚未入洞
			{
				notinhole = true;
			}

		}

		if (!notinhole)
		{
			isFirstShoot = false;
			rule.onRoundOver(roundstate, balls, holes);
			if (game_scene != null)
				game_scene.resetPotBallList(balls);
		}

		updateShadow();
	}

	/**
	 * The target is a circle of the combined radii, so the result is how far the shooter's centre
	 * travels before the balls touch.
	 */
	private float calcAimTargetWith(PoolBall me, PoolBall you, float angle, float cos, float sin)
	{

		final float dx = you.x - me.x;
		final float dy = you.y - me.y;
		final float r = me.scale + you.scale;
		return calcAimTargetWith(cos, sin, dx, dy, r);

	}

	/**
	 * Treats the blocker as a capsule of the ball's radius: endpoints as circles, the segment
	 * tested from both sides by shifting the ball's centre one radius along its normal. Segments
	 * shorter than 1 are tested only at their endpoints.
	 */
	private float calcAimTargetWith(PoolBall me, PoolBlocker blocker, float angle, float cos, float sin)
	{

		float x0 = blocker.getX0();
		float y0 = blocker.getY0();
		float x1 = blocker.getX1();
		float y1 = blocker.getY1();

		float min = rule.getTableHeight() + rule.getTableWidth();
		float ret = calcAimTargetWith(cos, sin, x0 - me.x, y0 - me.y, me.scale);
		if (ret >= 1)
		{
			min = Math.min(min, ret);
		}

		ret = calcAimTargetWith(cos, sin, x1 - me.x, y1 - me.y, me.scale);
		if (ret >= 1)
		{
			min = Math.min(min, ret);
		}

		float dx = x1 - x0;
		float dy = y1 - y0;
		float cons = MathUtil.sqrt(dx * dx + dy * dy);
		if (cons < 1)
		{
			return min;
		}

		dx /= cons;
		dy /= cons;

		float normal_x = dy * me.scale;
		float normal_y = -dx * me.scale;

		float x2 = me.x + normal_x;
		float y2 = me.y + normal_y;

		float r1 = calcAimTargetWith(x0 - (me.x - normal_x), y0 - (me.y - normal_y), dx, dy, cos, sin, cons);
		float r2 = calcAimTargetWith(x0 - x2, y0 - y2, dx, dy, cos, sin, cons);

		if (r1 >= 1)
			min = Math.min(min, r1);
		if (r2 >= 1)
			min = Math.min(min, r2);

		return min;
	}

	/**
	 * 根据触摸点的位置来判断点击的是哪个洞
	 */
	public int nearWhichHole(float x, float y)
	{
		// Positive y gives 4, 3 and 5 for x up to -560, up to 560 and beyond; otherwise the same
		// bands give 1, 0 and 2. x = 560 falls in the middle band.
		if (y > 0)
		{
			if (x > 560)
			{
				return 5;
			} else if (x > -560)
			{
				return 3;
			} else
			{
				return 4;
			}

		} else
		{
			if (x > 560)
			{
				return 2;
			} else if (x > -560)
			{
				return 0;
			} else
			{
				return 1;
			}
		}
	}

	/**
	 * b projects the offset onto the unit ray; a target behind returns 0, as does a miss. Example:
	 * offset (100, 0), angle 0, radius 20 gives b = 100, c = 9600, D = 1600 and (200 - 40)/2 = 80.
	 */
	private float calcAimTargetWith(float cos, float sin, float dx, float dy, float r)
	{
		float b = dx * cos + dy * sin;
		if (b < 0)
			return 0;

		float a = cos * cos + sin * sin;
		float minus_b = 2 * b;
		float c = dx * dx + dy * dy - r * r;
		float D = minus_b * minus_b - 4 * a * c;
		if (D >= 0)
		{
			return (minus_b - MathUtil.sqrt(D)) / (2 * a);
		} else
		{
			return 0;
		}
	}

	/**
	 * x0, y0 is the segment start relative to the ray origin. Returns 0 for a near-parallel ray or
	 * a crossing outside 0..len, and a non-positive result unchanged; callers drop both with their
	 * test for 1 or more.
	 */
	private float calcAimTargetWith(float x0, float y0, float dx, float dy, float cos, float sin, float len)
	{
		float a = dy * cos - dx * sin;
		float minus_b = x0 * dy - y0 * dx;
		if (Math.abs(a) < 0.001)
		{
			return 0;
		}
		float ret = minus_b / a;
		if (ret <= 0)
			return ret;
		float tempx = -x0 + ret * cos;
		float tempy = -y0 + ret * sin;
		float tempdot = tempx * dx + tempy * dy;

		if (tempdot < 0 || tempdot > len)
		{
			return 0;
		}

		return ret;
	}

	/**
	 * The ball snaps to the hole centre and leaves play before the rule is told. Ball 0 or
	 * effect_type 1 plays sound 8 at 0.7, others sound 2. The scene's onPotBall runs only when the
	 * rule returns true; the into-hole effect runs for every ball but 0.
	 */
	private void onPotBall(PoolBall ball, PoolHole hole)
	{

		ball.x = hole.getX();
		ball.y = hole.getY();
		ball.isAvailable = false;
		ball.reset();
		ball.prepareDisappear();
		if (hole.effect_type == 1 || ball.id == 0)
		{
			SoundManager.getInstance().playSound(8, 0.7f);
		} else
		{
			SoundManager.getInstance().playSound(2);
		}
		if (ball.id == 0)
		{
			ZmlMainRedSdk.LevelInfo.onePotBall();
		}

		if (rule.onPotBall(roundstate, ball.id, balls, hole) && game_scene != null)
			game_scene.onPotBall(roundstate.currentPlayer, ball);

		if (game_scene != null)
		{
			game_scene.resetPotBallList(balls);
			if (ball.id != 0)
			{
				game_scene.onBallIntoHole(roundstate.combo, ball.x, ball.y);
			}

		}

	}

	@Deprecated
	public void processRunningX(float time)
	{

		hittype = -1;
		forceAll = true;
		while (true)
		{
			float nexttime = getNextHitTime(forceAll, time);
			forceAll = false;
			if (nexttime >= time)
			{
				doRunning(time);
				return;
			} else
			{

				nexttime = (int) (nexttime * 100000f) / 100000f;

				if (!(nexttime < 0.00001))
				{
					time -= nexttime;
					doRunning(nexttime);

				}

			}

			processHit();
		}

	}

	/**
	 * Equal-mass collision along the line of centres: tt, the difference of normal speeds, moves
	 * from a to b, so a ball at (100, 0) striking a resting one head-on stops and passes on (100,
	 * 0). If the centres are closer than twice a's radius, a is first pushed back along its own
	 * velocity by the shortfall.
	 */
	private void doHit(PoolBall a, PoolBall b)
	{
		float dx = b.x - a.x;
		float dy = b.y - a.y;
		float t = dx * dx + dy * dy;

		float va_w = (float) Math.atan2(a.vx, a.vy);
		float sin_va = (float) Math.sin(va_w);
		float cos_va = (float) Math.cos(va_w);

		float r = a.scale * 2 - (float) Math.sqrt(t);
		if (r > 0)
		{
			a.x -= r * sin_va;
			a.y -= r * cos_va;
			dx = b.x - a.x;
			dy = b.y - a.y;
			t = dx * dx + dy * dy;
		}

		float p = MathUtil.sqrt(t);
		dx /= p;
		dy /= p;

		float tt = (a.vx * dx + a.vy * dy) - (b.vx * dx + b.vy * dy);
		SoundManager.getInstance().playSound(0, Math.min(0.001f * tt, 1.0f));
		float dv_x = tt * dx;
		float dv_y = tt * dy;

		a.vx -= dv_x;
		a.vy -= dv_y;

		b.vx += dv_x;
		b.vy += dv_y;
	}

	private boolean forceAll = true;

	/**
	 * Repeats: find the earliest event, move all balls up to it, resolve it, until none falls
	 * inside the remaining time, which is then spent in one move. Times are truncated to 5
	 * decimals; one under 0.00001 s is resolved without moving. Example: a hit at 0.0123456 s in a
	 * 0.016 s step moves 0.01234 s, then searches 0.00366 s.
	 */
	private void processRunning(float time)
	{

		hittype = -1;
		forceAll = true;
		while (true)
		{
			float nexttime = getNextHitTime(forceAll, time);
			forceAll = false;
			if (nexttime >= time)
			{
				doRunning(time);
				return;
			} else
			{

				nexttime = (int) (nexttime * 100000f) / 100000f;

				if (!(nexttime < 0.00001))
				{
					time -= nexttime;
					doRunning(nexttime);

				}

			}

			processHit();
		}

	}

	/**
	 * A ball caught by a hole first loses velocity pointing away from the centre, is damped by 1 -
	 * 5*time (0.92 at 0.016 s), gains 0.5*time*getHoleGravity toward the centre, and if the step
	 * would pass the centre is scaled by distance squared over step squared (distance 2, step 4
	 * gives 0.25).
	 */
	private void doRunning(float time)
	{
		for (int i = 0; i < balls.length; i++)
		{
			final PoolBall ball = balls[i];
			if (ball.isVisible() && ball.isAvailable)
			{
				// 撞洞
				if (ball.inHole != null)
				{
					PoolHole hole = ball.inHole;
					float holex = hole.getX();
					float holey = hole.getY();
					float dx = holex - ball.x;
					float dy = holey - ball.y;

					float tt = dx * dx + dy * dy;
					float p = MathUtil.sqrt(tt);
					float fx = dx / p;
					float fy = dy / p;

					float tn = 0.5f * time * rule.getHoleGravity();

					float vn = ball.vx * fx + ball.vy * fy;
					if (vn < 0)
					{
						ball.vx -= vn * fx;
						ball.vy -= vn * fy;

					}
					vn = 1 - 5f * time;
					ball.vx *= vn;
					ball.vy *= vn;
					ball.vx += fx * tn;
					ball.vy += fy * tn;

					vn = ball.vx * ball.vx + ball.vy * ball.vy;
					vn = vn * time * time;
					if (vn > tt)
					{
						tt = tt / vn;
						ball.vx *= tt;
						ball.vy *= tt;
					}
				}
				ball.x += ball.vx * time;
				ball.y += ball.vy * time;
			}
		}
	}

	/**
	 * Slab 0 holds ball-ball times mirrored both ways, 1 ball-blocker times with contact points in
	 * 4 and 5, 2 ball-hole times, 3 the time for a ball in a hole to reach its centre; invisible
	 * or unavailable pairs get MAX_TIME. The strict minimum, first scanned on ties, is written to
	 * the static hit fields. Counts must stay within 30.
	 */
	private float getNextHitTime(boolean forceAll, float lasttime)
	{
		for (int i = 0; i < balls.length; i++)
		{
			if (balls[i].isVisible() && balls[i].isAvailable)
			{
				for (int j = 0; j < i; j++)
				{
					if (balls[j].isVisible() && balls[j].isAvailable)
					{
						nextHitTime[0][i][j] = nextHitTime[0][j][i] = getNextHitTime(balls[i], balls[j]);
					} else
					{
						nextHitTime[0][j][i] = nextHitTime[0][i][j] = MAX_TIME;
					}
				}
				for (int j = 0; j < blockers.length; j++)
				{
					if (!blockers[j].isVisible())
					{
						nextHitTime[1][i][j] = MAX_TIME;
					} else
					{
						// The blocker search leaves its contact point in hitx0 and hity0, so it is
						// copied out before the next blocker overwrites it.
						nextHitTime[1][i][j] = getNextHitTime(balls[i], blockers[j]);
						nextHitTime[4][i][j] = hitx0;
						nextHitTime[5][i][j] = hity0;
					}
				}
				if (balls[i].inHole != null)
				{
					nextHitTime[3][i][0] = getNextHitTime(balls[i], balls[i].inHole);
				} else
				{
					for (int j = 0; j < holes.length; j++)
					{
						if (!holes[j].isVisible())
						{
							nextHitTime[2][i][j] = MAX_TIME;
						} else
						{
							nextHitTime[2][i][j] = getNextHitTime(balls[i], holes[j]);
						}
					}
				}

			} else
			{
				for (int j = 0; j < i; j++)
				{
					nextHitTime[0][j][i] = nextHitTime[0][i][j] = MAX_TIME;
				}
				for (int j = 0; j < blockers.length; j++)
				{
					nextHitTime[1][i][j] = MAX_TIME;
				}
				for (int j = 0; j < holes.length; j++)
				{
					nextHitTime[2][i][j] = MAX_TIME;
				}
				nextHitTime[3][i][0] = MAX_TIME;
			}
		}

		float mintime = MAX_TIME;
		for (int i = 0; i < balls.length; i++)
		{
			for (int j = 0; j < i; j++)
			{
				if (nextHitTime[0][i][j] < mintime)
				{

					mintime = nextHitTime[0][i][j];
					hittype = 0;
					hita = i;
					hitb = j;

				}
			}
			for (int j = 0; j < blockers.length; j++)
			{
				if (nextHitTime[1][i][j] < mintime)
				{
					mintime = nextHitTime[1][i][j];
					hittype = 1;
					hita = i;
					hitb = j;
					hitx = nextHitTime[4][i][j];
					hity = nextHitTime[5][i][j];
				}
			}
			if (balls[i].inHole != null)
			{
				if (nextHitTime[3][i][0] < mintime)
				{
					mintime = nextHitTime[3][i][0];
					hittype = 3;
					hita = i;
					hitb = 0;
				}
			} else
			{
				for (int j = 0; j < holes.length; j++)
				{
					if (nextHitTime[2][i][j] < mintime)
					{
						mintime = nextHitTime[2][i][j];
						hittype = 2;
						hita = i;
						hitb = j;
					}
				}
			}
		}
		return mintime;
	}

	/**
	 * The capture circle is half the hole width; once inside, the target shrinks to 2% of it and a
	 * ball already within that hits at 0. Width 60 gives 30 and 0.6.
	 */
	private float getNextHitTime(PoolBall me, PoolHole hole)
	{
		float x = me.x - hole.getX();
		float y = me.y - hole.getY();

		float vx = me.vx;
		float vy = me.vy;
		float r = hole.getWidth() * 0.5f;
		float t;
		if (hole == me.inHole)
		{
			if (x * x + y * y <= r * r * 0.0004f)
			{
				t = 0;
			} else
			{
				r = r * 0.02f;
				t = workout(x, y, vx, vy, r);
			}
		} else
			t = workout(x, y, vx, vy, r);
		return t;
	}

	private static void log(String where, String s)
	{
		ZGLogUtils.log(PoolTable.class.getSimpleName(), where, s);
	}

	/**
	 * Tests both endpoints as circles, then the segment against the ball's leading edge point x2,
	 * one radius along the normal flipped to face the motion. Leaves the contact point in hitx0
	 * and hity0: the endpoint, or x2 + v*t on the segment.
	 */
	private float getNextHitTime(PoolBall me, PoolBlocker blocker)
	{

		float x0 = blocker.getX0();
		float y0 = blocker.getY0();
		float x1 = blocker.getX1();
		float y1 = blocker.getY1();

		float t = workout(me.x - x0, me.y - y0, me.vx, me.vy, me.scale);
		hitx0 = x0;
		hity0 = y0;

		float tt = workout(me.x - x1, me.y - y1, me.vx, me.vy, me.scale);
		if (tt < t)
		{
			t = tt;
			hitx0 = x1;
			hity0 = y1;
		}

		float dx = x1 - x0;
		float dy = y1 - y0;

		float cons = MathUtil.sqrt(dx * dx + dy * dy);

		dx /= cons;
		dy /= cons;

		float normal_x = dy * me.scale;
		float normal_y = -dx * me.scale;

		if (me.vx * normal_x + me.vy * normal_y < 0)
		{
			normal_x = -normal_x;
			normal_y = -normal_y;
		}

		float x2 = me.x + normal_x;
		float y2 = me.y + normal_y;

		tt = workout(x0 - x2, y0 - y2, dx, dy, me.vx, me.vy, cons);

		if (tt < t)
		{
			t = tt;
			hitx0 = me.vx * t + x2;
			hity0 = me.vy * t + y2;
		}

		return t;
	}

	/**
	 * Time for a point moving at (vx, vy) to cross the segment at relative offset (x0, y0) with
	 * unit direction (dx, dy); near-parallel motion, a time not above 0 or a crossing outside
	 * 0..len gives MAX_TIME.
	 */
	private float workout(float x0, float y0, float dx, float dy, float vx, float vy, float len)
	{
		float a = dy * vx - dx * vy;
		float minus_b = x0 * dy - y0 * dx;
		if (Math.abs(a) < 0.001)
		{
			return MAX_TIME;
		}
		float ret = minus_b / a;
		if (ret > 0)
		{
			float tempx = -x0 + ret * vx;
			float tempy = -y0 + ret * vy;
			float tempdot = tempx * dx + tempy * dy;
			if (0 <= tempdot && tempdot <= len)
			{
				return ret;
			}
		}
		return MAX_TIME;
	}

	/**
	 * Earliest t with |(x, y) + (vx, vy)t| = r. Example: offset (-10, 0), velocity (5, 0), r = 4
	 * gives a = 25, minus_b = 100, c = 84, delta = 1600, t = (100 - 40)/50 = 1.2. No relative
	 * motion or delta at most 0.001 means no hit; roots at or before the cutoff become MAX_TIME.
	 */
	private float workout(float x, float y, float vx, float vy, float r)
	{
		float t, a, minus_b, c, delta;
		t = 0;
		a = vx * vx + vy * vy;

		minus_b = -2 * (x * vx + y * vy);

		c = x * x + y * y - r * r;
		if (a < 0.0001f)
		{
			t = MAX_TIME;
		} else
		{
			delta = minus_b * minus_b - 4 * a * c;

			if (delta <= 0.001f)
			{
				t = MAX_TIME;
			} else
			{
				if (c <= 0.001f && minus_b > 0)
				{
					// already overlapping and closing in: hit now
					t = 0;
				} else
				{
					t = (minus_b - MathUtil.sqrt(delta)) / (2 * a);
					if (isFirstShoot)
					{
						if (t <= 0.001f)
						{
							t = MAX_TIME;
						}
					} else
					{
						if (t < 0.0000001)
						{
							t = MAX_TIME;
						}
					}
				}
			}
		}
		return t;
	}

	/**
	 * Works relative to b, so only the velocity difference matters and the contact radius is both
	 * radii summed.
	 */
	private float getNextHitTime(PoolBall a, PoolBall b)
	{
		float dx = a.x - b.x;
		float dy = a.y - b.y;
		float dvx = a.vx - b.vx;
		float dvy = a.vy - b.vy;
		float r = a.scale + b.scale;
		return workout(dx, dy, dvx, dvy, r);
	}

	/**
	 * Only marks the hole; doRunning then steers the ball and a later type-3 event pots it.
	 */
	private void doHit(PoolBall a, PoolHole b)
	{
		a.inHole = b;
	}

	/**
	 * Acts only when the ball moves toward the stored contact point hitx, hity. The normal
	 * component is reflected; spin whose rim speed reaches blocker.force adds a sideways kick of
	 * that force and loses ROLL_K times it. Example: (0, -200) on normal (0, 1), no spin, leaves
	 * at (0, 160) with volume 0.02.
	 */
	private void doHit(PoolBall me, PoolBlocker blocker)
	{
		float dx = me.x - hitx;
		float dy = me.y - hity;
		float cons = MathUtil.sqrt(dx * dx + dy * dy);
		dx /= cons;
		dy /= cons;

		float rotv = me.vx * dx + me.vy * dy;
		if (rotv < 0)
		{
			SoundManager.getInstance().playSound(1, Math.min(-0.0001f * rotv, 1.0f));
			rotv *= -2f;

			me.vx += rotv * dx;
			me.vy += rotv * dy;

			rotv = me.w * rule.getBallRadius();
			if (Math.abs(rotv) >= blocker.force)
			{
				rotv = rotv > 0 ? blocker.force : (-blocker.force);
				me.vx -= rotv * dy;
				me.vy += rotv * dx;
				me.w -= ROLL_K * rotv / rule.getBallRadius();
			}

			rotv = BLOCK_HIT_LOST;

			me.vx *= rotv;
			me.vy *= rotv;

			me.w *= 0.5f;

			me.rvx = (me.rvx - me.vx) * 0.5f;
			me.rvy = (me.rvy - me.vy) * 0.5f;

		}
	}

	/**
	 * BLOCK_HIT_LOST is the speed kept after a blocker bounce; ROLLW_FORCE_K scales spin decay.
	 */
	public static final float ROLL_K = 1.5811388f;
	public static final float ROLLW_FORCE_K = 0.15f;
	public static final float BLOCK_HIT_LOST = 0.8f;
	/**
	 * Static scratch shared by all tables; reloaded before each use.
	 */
	private static Quaternion tempQuat = new Quaternion();

	/**
	 * The opening-shot flag is set as in reset, balls are placed before rule.newMatch, and the
	 * next tickAI starts a fresh AI turn.
	 */
	public void newMatch()
	{
		if (rule instanceof LevelRule)
			isFirstShoot = false;
		else {
			isFirstShoot = true;
		}
		rule.resetBalls(balls, holes);
		rule.newMatch(roundstate, balls, holes);

		updateShadow();

		bAIActived = false;
	}

	public boolean bAIActived = false;
	private PoolAI ai;
	private int ai_state;
	private static final int AI_STATE_THINKING = 0;
	private static final int AI_STATE_AIMING = 1;
	private static final int AI_STATE_POWERING = 2;
	private static final int AI_STATE_PUTTING = 3;
	public float aipx;
	public float aipy;
	public float aiangle;
	public float aistrength;
	/**
	 * Milliseconds of thinking: 2000 for PVP8Ball, 500 otherwise.
	 */
	long ai_restTime;

	/**
	 * The first call only plans. Thinking waits out ai_restTime, then goes to putting on a free
	 * ball or aiming otherwise; putting slides ball 0 to the AI's target, aiming turns aiangle,
	 * and powering fires through click.
	 */
	public void tickAI(long timeSpan)
	{
		if (!bAIActived)
		{
			startAI();
		} else
		{
			float time = timeSpan * 0.001f;

			float dx, dy, farc, farc0;
			switch (ai_state)
			{
			case AI_STATE_THINKING:
				ai_restTime -= timeSpan;
				if (ai_restTime < 0)
				{
					if (roundstate.state == PoolRule.STATE_FREEBALL)
					{
						ai_state = AI_STATE_PUTTING;
					} else
					{
						ai_state = AI_STATE_AIMING;
					}
				}
				break;

			case AI_STATE_AIMING:
				farc = getAngleDiff(ai.getAngle(), aiangle);
				farc0 = Math.abs(farc);
				// More than 11 degrees off, the cue turns at 150 degrees per second until 10
				// short, jumping there if less than a frame remains: 40 off needs (40 - 10)/150 =
				// 0.2 s.
				if (farc0 > 11)
				{
					farc0 = (farc0 - 10) / 150f;
					if (farc0 < time)
					{
						aiangle = ai.getAngle() - 10f * (farc / (Math.abs(farc)));
						break;
					} else
					{
						aiangle += 150f * (farc / (Math.abs(farc))) * time;

						break;
					}
				} else if (farc0 > 1)
				{
					if (time > 0.25f)
						time = 0.25f;
					aiangle = ai.getAngle() - (1f - 2f * time) * farc;
					break;
				} else if (farc0 > 0.1f)
				{
					aiangle += (farc < 0 ? -0.02f : 0.02f);
					break;
				}
				// ai_restTime is already negative from thinking, so within 0.1 degrees powering
				// starts on the same frame.
				ai_restTime -= timeSpan;
				if (ai_restTime < 0)
				{
					aiangle = ai.getAngle();
					ai_state = AI_STATE_POWERING;
					break;
				}
				aiangle = ai.getAngle();
				break;

			case AI_STATE_POWERING:
				// Strength rises by getMaxStrength per second, so the shot may exceed the AI's
				// strength by up to one frame's rise; spin is always zero.
				if (aistrength < ai.getStrength())
				{
					aistrength += rule.getMaxStrength() * time;
					break;
				}
				click(aistrength, 0, 0, aiangle);
				bAIActived = false;
				ai = null;
				break;

			case AI_STATE_PUTTING:
				float tarx = ai.getTarX();
				float tary = ai.getTarY();
				PoolBall ball = balls[0];

				dx = tarx - ball.x;
				dy = tary - ball.y;
				float len = MathUtil.sqrt(dx * dx + dy * dy);
				// Ball 0 moves 1 unit per millisecond; within one step it snaps onto the target
				// and the round returns to waiting.
				float dr = 1.0f * timeSpan;
				if (len < dr)
				{
					roundstate.state = PoolRule.STATE_WAITING;
					ai_state = AI_STATE_AIMING;
					ball.x = tarx;
					ball.y = tary;
				} else
				{
					dr /= len;
					ball.x += dx * dr;
					ball.y += dy * dr;
				}

				if (ball.shadow == null)
				{
					ball.shadow = shadows.alloc();
					ball.shadow.radiusx = ball.shadow.radiusy = ball.scale * 1.25f;
				}
				if (ball.highlight == null)
				{
					ball.highlight = highlights.alloc();
					ball.highlight.radiusx = ball.highlight.radiusy = ball.scale;
					ball.highlight.alpha = 0.8f;
				}
				ball.shadow.x = ball.x + ball.scale * 0.2f;
				ball.shadow.y = ball.y + ball.scale * 0.25f;
				ball.highlight.x = ball.x;
				ball.highlight.y = ball.y;
				break;
			}
		}
	}

	// difference a - b wrapped once into [-180, 180]
	private static float getAngleDiff(float a, float b)
	{
		// 170 and -170 give 340, wrapped to -20.
		float c = a - b;
		if (c < -180)
			c += 360;
		if (c > 180)
			c -= 360;
		return c;
	}

	private void startAI()
	{
		bAIActived = true;
		ai = rule.getAI();
		if (roundstate.state == PoolRule.STATE_FREEBALL)
		{
			ai.thinkFreeball(roundstate, balls);
		} else
		{
			ai.think(roundstate, balls);
		}
		ai_state = AI_STATE_THINKING;
		if (rule instanceof PVP8Ball)
		{
			ai_restTime = 2000;
		} else
		{
			ai_restTime = 500;
		}
		aistrength = 0f;
	}

	/**
	 * Returns the round to waiting, after which click accepts a shot.
	 */
	public void putFreeball()
	{
		roundstate.state = PoolRule.STATE_WAITING;
	}

	/**
	 * Shared by every PoolTable: getNextHitTime writes the chosen event and processHit and doHit
	 * read it.
	 */
	static int hittype;
	static int hita, hitb;
	static float hitx, hitx0, hitx1;
	static float hity, hity0, hity1;
	public static float[][][] nextHitTime = new float[6][30][30];

	/**
	 * Switches on lighting with LIGHT0 (ambient 0.5, diffuse 1), front-face culling with clockwise
	 * winding and BallSprite's arrays; the vertex buffer also serves as the normal array. Only the
	 * GL10 path sets state.
	 */
	private DrawableObject enableLight = new DrawableObject()
	{

		@Override
		public void tick(long timeSpan)
		{

		}

		@Override
		public void render(GL10 gl, Object data)
		{
			gl.glEnable(GL10.GL_CULL_FACE);
			gl.glCullFace(GLES10.GL_FRONT);
			gl.glFrontFace(GLES10.GL_CW);

			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			gl.glEnable(GLES10.GL_LIGHTING);

			gl.glEnable(GL10.GL_LIGHT0);
			gl.glLightf4(GL10.GL_LIGHT0, GLES10.GL_AMBIENT, 0.5f, 0.5f, 0.5f, 1);
			gl.glLightf4(GL10.GL_LIGHT0, GLES10.GL_DIFFUSE, 1, 1, 1, 1);

			gl.glEnableClientState(GLES10.GL_NORMAL_ARRAY);
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, BallSprite.texcoordBuffer);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, BallSprite.vertexBuffer);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, BallSprite.vertexBuffer);
		}

		@Override
		public void commit(Engine engine, RenderQueueManager rq)
		{
			rq.add(this, null);
		}

		@Override
		public void releaseData(Object data)
		{

		}

		@Override
		public void render(GL20 gl, Object data)
		{

		}
	};

	/**
	 * Undoes the normal array, lighting and culling, so highlights and targets added after it draw
	 * unlit.
	 */
	private DrawableObject disableLight = new DrawableObject()
	{

		@Override
		public void tick(long timeSpan)
		{

		}

		@Override
		public void render(GL10 gl, Object data)
		{
			gl.glDisableClientState(GLES10.GL_NORMAL_ARRAY);
			gl.glDisable(GLES10.GL_LIGHTING);
			gl.glDisable(GL10.GL_CULL_FACE);

		}

		@Override
		public void commit(Engine engine, RenderQueueManager rq)
		{

			rq.add(this, null);
		}

		@Override
		public void releaseData(Object data)
		{

		}

		@Override
		public void render(GL20 gl, Object data)
		{

		}
	};

}
