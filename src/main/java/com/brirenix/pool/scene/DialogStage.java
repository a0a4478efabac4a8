/*
 * A stack-based layer that manages modal dialogs. Up to 32 dialogs are stacked, and only the top
 * one gets key and touch input. Dialogs shown with immediate set to false wait in a pending queue
 * while any dialog is open. tick shows the head of the queue once the stack is empty. Dialogs
 * remove themselves through the dismiss(int) callback this layer registers on them.
 */
package com.brirenix.pool.scene;

import android.view.KeyEvent;

import com.privalor.basket.Layer;
import com.privalor.basket.MotionService;
import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.interfaces.Engine;
import com.zentelio.utils.LogUtils;

import java.util.ArrayList;

public class DialogStage extends Layer implements IDialog.IDialogDismissListener {

	/**
	 * Slots 0 to stack_top - 1 hold open dialogs, from bottom to top.
	 */
	private final IDialog[] dialog_stack;

	private int stack_top;
	/**
	 * FIFO queue of dialogs waiting for an empty stack.
	 */
	private final ArrayList<IDialog> pending_dialog_array;

	public DialogStage() {
		super(0);
		this.dialog_stack = new IDialog[32];
		this.stack_top = 0;
		this.pending_dialog_array = new ArrayList<IDialog>(10);
	}

	public boolean isDialogInStack(int dialog_id) {

		boolean b = false;

		for (int i = 0; i < stack_top; i++) {
			IDialog dialog = this.dialog_stack[i];
			if (dialog.getDialogId() == dialog_id) {
				b = true;
				break;
			}
		}

		return b;
	}

	public boolean isDialogInPendingArray(int dialog_id) {
		boolean b = false;
		for (int i = 0; i < this.pending_dialog_array.size(); i++) {
			IDialog dialog = this.pending_dialog_array.get(i);
			if (dialog == null)
				continue;
			if (dialog.getDialogId() == dialog_id) {
				b = true;
				break;
			}
		}
		return b;
	}

	/**
	 * Null input and re-showing the current top are ignored. The dialog is sized to this layer
	 * before it is shown. immediate pushes the dialog onto the stack at once. Otherwise it is
	 * shown only if the stack is empty, or else queued.
	 */
	public void showDialog(IDialog dialog, boolean immediate) {
		if (dialog == null)
			return;

		if ((stack_top > 0) && (dialog == dialog_stack[stack_top - 1])) {
			return;
		}
		dialog.setSize(this.width, this.height);
		if (immediate) {
			dialog.setIDialogDismissListener(this);
			dialog.show();

			dialog_stack[stack_top++] = dialog;
		} else {
			if (stack_top <= 0) {
				dialog.setIDialogDismissListener(this);
				dialog.show();

				this.dialog_stack[0] = dialog;
				this.stack_top = 0;
				this.stack_top++;
			} else {
				this.pending_dialog_array.add(dialog);
			}
		}
	}

	public void dismissDialogOnTop() {
		if (this.stack_top < 1) {
			return;
		}
		IDialog dialog = this.dialog_stack[this.stack_top - 1];
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	public IDialog getDialogOnTop(){
		if (this.stack_top < 1) {
			return null;
		}
		return this.dialog_stack[this.stack_top - 1];
	}

	/**
	 * Only the top dialog is checked, and only when its id matches.
	 */
	public void dismissDialogIfOnTop(int dialog_id) {
		if (this.stack_top < 1) {
			return;
		}

		IDialog dialog = this.dialog_stack[this.stack_top - 1];
		if (dialog.getDialogId() == dialog_id) {
			dialog.dismiss();
		}
		return;
	}

	/**
	 * Dismisses the lowest matching dialog in the stack. It also drops every matching dialog from
	 * the queue, and i-- keeps the loop from skipping the element that shifts into the removed
	 * slot.
	 */
	public void dismissDialogIfInStack(int dialog_id) {

		for (int i = 0; i < stack_top; i++) {
			IDialog dialog = dialog_stack[i];
			if (dialog.getDialogId() == dialog_id) {
				dialog.dismiss();
				break;
			}
		}

		for (int i = 0; i < pending_dialog_array.size(); i++) {
			IDialog dialog = pending_dialog_array.get(i);
			if (dialog == null)
				continue;
			if (dialog.getDialogId() == dialog_id) {
				pending_dialog_array.remove(i--);
			}
		}
		return;
	}

	/**
	 * Forgets all dialogs without calling dismiss on them.
	 */
	public void clearDialogs() {
		LogUtils.out("===clear dialogs");
		this.pending_dialog_array.clear();
		this.stack_top = 0;
	}

	/**
	 * True only while the top dialog exists and is not already dismissing.
	 */
	public boolean hasDialogPopping() {
		boolean popping = (stack_top > 0)
				&& (!dialog_stack[stack_top - 1].isDismissing());

		return popping;
	}

	@Override
	public void dismiss(int dialog_id) {
		if (stack_top < 1) {
			return;
		}

		// find the index of the dialog in the dialog stack frame
		int index = -1;
		for (int i = stack_top - 1; i >= 0; i--) {
			IDialog dialog = dialog_stack[i];
			if (dialog.getDialogId() == dialog_id) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			return;
		}

		// remove the item from the stack
		dialog_stack[index] = null;
		stack_top--;
		for (int i = index; i < stack_top; i++) {
			dialog_stack[i] = dialog_stack[i + 1];
		}
	}

	@Override
	public void tick(long time_span) {
		for (int i = 0; i < stack_top; i++) {
			if (dialog_stack[i] != null)
				dialog_stack[i].tick(time_span);
		}

		// A queued dialog is promoted only when the stack is empty. A null entry is still removed
		// from the queue.
		if ((stack_top <= 0) && (pending_dialog_array.size() > 0)) {
			IDialog dialog = pending_dialog_array.get(0);
			if (dialog != null) {
				dialog.setIDialogDismissListener(this);
				dialog.show();
				dialog_stack[0] = dialog;
				stack_top = 0;
				stack_top++;
			}
			pending_dialog_array.remove(0);
		}
	}

	@Override
	public void commit(Engine engine, RenderQueueManager rqm) {

		if ((this.visible) && (this.alpha != 0.0f)) {
			precommit(engine, rqm);
			doCommit(engine, rqm);
			for (int i = 0; i < stack_top; i++) {
				if (dialog_stack[i] != null)
					dialog_stack[i].commit(engine, rqm);
			}
			postcommit(engine, rqm);
		}
	}

	@Override
	public boolean onKeyEvent(int keycode, KeyEvent event) {
		if (stack_top < 1) {
			return false;
		}

		// Key events go only to the top dialog and count as handled.
		dialog_stack[stack_top - 1].onKeyEvent(keycode, event);

		return true;
	}

	@Override
	public boolean onTouchDown(int finger_id) {
		if (stack_top < 1) {
			return false;
		}

		MotionService.MotionPoint point = MotionService.getPoint(finger_id);
		// Converts the touch point to center-origin coordinates. Touches outside the top dialog
		// are still reported as handled, so they reach nothing behind it.
		float x = point.x - width / 2.0f;
		float y = point.y - height / 2.0f;

		if (dialog_stack[stack_top - 1].isInside(x, y)) {
			MotionService.startMotion(finger_id,
					dialog_stack[stack_top - 1], width / 2.0f,
					height / 2.0f);
		}

		return true;
	}
}
