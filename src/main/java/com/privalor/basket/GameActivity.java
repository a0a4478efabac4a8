/*
 * Android Activity that owns the engine and drives one frame-level scene plus a dialog layer on
 * top of it. Each frame, tick and commit visit the current drawable first and the DialogStage
 * second. Dialog calls go through DialogStage. getDialog returns null here, so showDialogX and
 * popDialog(int) show nothing unless a subclass overrides it. The engine is created in onCreate
 * and destroyed in onDestroy. The GL callbacks are empty hooks, except that onSurfaceChanged sets
 * cull and blend state.
 */
package com.privalor.basket;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.brirenix.pool.scene.DialogStage;
import com.brirenix.pool.scene.IDialog;
import com.privalor.basket.audio.SoundManager;
import com.privalor.basket.interfaces.Drawable;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.zentelio.utils.LogUtils;

public class GameActivity extends Activity {
	public Engine engine;

	protected Drawable currentDrawable = null;// 当前的Drawable
	/**
	 * Created with the activity, so dialogs can be shown before any current drawable is set.
	 */
	protected DialogStage dialogStage = new DialogStage();// 最顶层的Dialog


	public void setCurrentDrawable(Drawable d) {
		currentDrawable = d;
	}

	public void tick(long timeSpan) {
		if (currentDrawable != null) {
			currentDrawable.tick(timeSpan);
		}
		// Dialogs keep ticking even when no current drawable is set.
		dialogStage.tick(timeSpan);
	}

	public void commit(RenderQueueManager queueManager) {
		if (currentDrawable != null) {
			currentDrawable.commit(engine, queueManager);
		}
		// Committed after the current drawable, so dialog data is queued after the scene's.
		dialogStage.commit(engine, queueManager);
	}

	// ////////////////////////////////////////
	// dialog stack
	public boolean hasDialogPopping() {
		return dialogStage.hasDialogPopping();
	}

	public void clearDialogs() {
		this.dialogStage.clearDialogs();
	}

	public void showDialogX(int dialog_id, boolean pendingShow) {
		// An id already on the stack is ignored. Ids that are only pending are filtered later, in
		// popDialog.
		if (!dialogStage.isDialogInStack(dialog_id)) {
			IDialog dialog = this.getDialog(dialog_id);
			LogUtils.out("show dialog: " + dialog_id);
			if (dialog != null) {
				this.popDialog(dialog, pendingShow);
			}
		}
	}

	public void popDialog(IDialog dialog, boolean queue) {
		if (dialog == null) return;
		int id = dialog.getDialogId();
		// A dialog in the middle of dismissing may be shown again even though its id is still on
		// the stack.
		if (!dialog.isDismissing()) {
			if (dialogStage.isDialogInStack(id)
					|| dialogStage.isDialogInPendingArray(id)) {
				return; //已经显示过，不显示
			}
		}
		LogUtils.out("pop dialog:" + id);
		dialogStage.showDialog(dialog, queue);
	}

	public void popDialog(int dialog_id, boolean pendingShow) {
		IDialog dialog = this.getDialog(dialog_id);
		this.popDialog(dialog, pendingShow);
	}

	public IDialog getDialog(int dialog_id) {
		// The base activity has no dialogs; subclasses map ids to instances.
		return null;
	}

	// 判断这个对话框是否显示了
	public boolean isDialogShowing(int dialog_id) {
		return this.dialogStage.isDialogInStack(dialog_id);
	}


	public void dismissDialogImmediately(int dialog_id) {
		LogUtils.out("dismiss dialog immediately:" + dialog_id);
		this.dialogStage.dismiss(dialog_id);
	}


	public void onEngineReady(GL10 gl) {

	}

	public void onEngineReady(GL20 gl) {

	}

	public void onResourceLoaded(GL10 gl) {
		// do nothing
	}

	public void onResourceLoaded(GL20 gl) {
		// do nothing
	}

	public void onDrawFrame(GL10 gl) {

	}

	public void onDrawFrame(GL20 gl) {

	}

	// surface size发生变更时调用
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// initial opengl状态的代码
		// 关闭背面剔除
		gl.glDisable(GL10.GL_CULL_FACE);
		// ONE with ONE_MINUS_SRC_ALPHA expects colours already multiplied by alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_BLEND);
	}

	public void onSurfaceChanged(GL20 gl, int width, int height) {
		// Applies the same cull and blend state as the GL10 path.
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_BLEND);
	}

	public void destroy() {
		// Nulling the engine makes a second destroy call do nothing.
		if (engine != null) {
			engine.destroy();
			engine = null;
		}
	}

	@Override
	public void onPause() {
		// Sound is paused before the platform pause runs, and resumed before the platform resume
		// runs.
		SoundManager.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		SoundManager.onResume();
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses an existing engine instead of creating a second one.
		if (engine == null) {
			engine = GameEngine.createFullScreen(this);
		}
	}

	@Override
	public void onDestroy() {
		destroy();
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		MotionService.processMotionEvent(event);
		// Touches are forwarded to MotionService, and the activity reports them as not handled.
		return false;
	}

	public void onTouchDown(int index) {
	}

	public void onTouchUp(int index) {
	}

}
