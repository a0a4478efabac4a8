/*
 * Base drawable holding position, colour, visibility and a list of timed actions. tick steps each
 * action by the elapsed time in seconds and drops those that finish. commit queues render data
 * into a RenderQueueManager. It rotates up to two snapshot objects, and releaseData hands each one
 * back. A datastamp counter lets needRecommit tell a snapshot whether the object has changed since
 * that snapshot last looked.
 */
package com.privalor.basket;

import android.util.Log;
import android.view.KeyEvent;

import com.privalor.basket.interfaces.Drawable;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.zentelio.actions.Action;
import com.zentelio.utils.PooledLinkedList;

public class DrawableObject implements Drawable {
	protected boolean visible = true;
	public float x = 0;
	public float y = 0;

	public float red = 1.0f;
	public float green = 1.0f;
	public float blue = 1.0f;
	public float alpha = 1.0f;

	/**
	 * The stamp only moves when a change follows a check, so many setters called between two
	 * checks bump it once.
	 */
	private int datastamp = 0;
	private boolean needChecked = false;

	protected PooledLinkedList<Action> actions = new PooledLinkedList<Action>(
			10);

	/**
	 * These run during field initialisation, before a subclass constructor body, so an override of
	 * createSnapshotData sees its own fields still at their defaults.
	 */
	private Object snapshot0 = this.createSnapshotData();
	private Object snapshot1 = this.createSnapshotData();
	/**
	 * Counts free snapshots: 2 when none are queued, 0 when both are out.
	 */
	private int snapshotRest = 2;


	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setColor(float r, float g, float b, float a) {
		this.red = r;
		this.green = g;
		this.blue = b;
		this.alpha = a;
		this.setNeedRecommit();
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
		this.setNeedRecommit();
	}

	/**
	 * Static, so setting it makes every drawable report a needed recommit.
	 */
	public static boolean forceNeedRecommit = false;

	/**
	 * Example: object stamp 3 and snapshot stamp 2 copy 3 and return true; a second call with that
	 * snapshot returns false unless forced.
	 */
	public boolean needRecommit(SpriteBase.SpriteSnapshot snapshot) {
		needChecked = true;
		if (snapshot.datastamp != datastamp) {
			snapshot.datastamp = datastamp;
			return true;
		}
		return forceNeedRecommit;
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent msg) {
		return false;
	}

	@Override
	public boolean onTouchDown(int index) {
		return false;
	}

	@Override
	public boolean onTouchUp(int index) {
		return false;
	}

	public void setNeedRecommit() {
		// Example: after a check, setX bumps the stamp from 3 to 4; a setY before the next check
		// leaves it at 4.
		if (needChecked) {
			datastamp++;
			needChecked = false;
		}
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		this.setNeedRecommit();
	}

	public void setX(float x) {
		this.x = x;
		this.setNeedRecommit();
	}

	public void setY(float y) {
		this.y = y;
		this.setNeedRecommit();
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void move(float x, float y) {
		this.x += x;
		this.y += y;
		this.setNeedRecommit();
	}

	public void moveY(float dy) {
		this.y += dy;
		this.setNeedRecommit();
	}

	public void tick(long timeSpan) {
		Action action;
		// The time span is in milliseconds, so 16 ms becomes 0.016 seconds for the actions.
		float delta_time = timeSpan * 0.001f;
		actions.iter();
		while ((action = actions.next()) != null) {
			action.act(delta_time);
			// A finished action gets finish() and is removed from the list within the same pass.
			if (action.isDone()) {
				action.finish();
				actions.remove();
			}
		}
	}

	public void commit(Engine engine, RenderQueueManager queueManager) {
		if (!visible)
			return;

		this.precommit(engine, queueManager);
		this.doCommit(engine, queueManager);
		this.postcommit(engine, queueManager);
	}

	public void precommit(Engine engine, RenderQueueManager queueManager) {
	}

	protected void doCommit(Engine engine, RenderQueueManager queueManager) {
		// With both snapshots out, commitTo gets null and the queue entry carries no snapshot.
		if (snapshotRest == 0) {
			if (this.commitTo(engine, null)) {
				queueManager.add(this, null);
			}
		} else if (this.commitTo(engine, snapshot0)) {
			queueManager.add(this, snapshot0);
			--snapshotRest;
			snapshot0 = snapshot1;
			snapshot1 = null;
		}
	}

	public void postcommit(Engine engine, RenderQueueManager queueManager) {
	}

	@Override
	public void releaseData(Object data) {
		// Null data is ignored. At 0 free the data refills slot 0; at 1 free slot 0 is taken, so
		// it goes to slot 1.
		if (data != null) {
			if (snapshotRest > 1) {
				Log.e("Basket", "too many snapshot released??");
			} else {
				if (snapshotRest == 0) {
					snapshot0 = data;
				} else {
					snapshot1 = data;
				}
				++snapshotRest;
			}
		}
	}

	@Override
	public void render(GL10 gl, Object data) {
	}

	@Override
	public void render(GL20 gl, Object data) {
	}

	protected boolean commitTo(Engine engine, Object data) {
		// The base type produces no render data, so doCommit never queues it.
		return false;
	}

	protected Object createSnapshotData() {
		return null;
	}

	public void action(Action action) {
		// The target is set before the action is added, so the action already knows its object on
		// its first act call.
		action.setTarget(this);
		actions.add(action);
	}

	public boolean hasActions() {
		actions.iter();//最好改成看是否为空？？
		return (actions.next()!=null);
	}

	public void clearActions(){
		actions.clear();
	}

	public boolean actionsDone() {
		actions.iter();
		// An empty list counts as done.
		for (Action action = actions.next(); action != null;) {
			if (!action.isDone())
				return false;
			action = actions.next();
		}
		return true;
	}
}
