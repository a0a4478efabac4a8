// Stand-in for the phone's GL surface and touchscreen, under Robolectric (the host here).
// It builds Main, calls the renderer the program set on its GLSurfaceView as a GL thread would
// (surface created, surface changed to 800x480, then a frame every 16 ms of the main looper's
// clock), and turns touches and keys into the Android events the activity receives. It shows the
// native dialogs (AlertDialog) as text, presses their buttons and types into their text box.
// GLES calls are answered by Robolectric and draw nothing.
package com.brirenix.pool.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.brirenix.pool.Main;
import com.privalor.basket.opengl.GLSurfaceView;
import com.privalor.basket.opengl.Renderer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class Phone {
	public static final int WIDTH = 800;
	public static final int HEIGHT = 480;
	public static final int FRAME_MS = 16;
	private static final int[] DIALOG_BUTTONS = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};

	/** The renderer makes its own GL wrapper: Android's GL argument is not used. */
	private static final javax.microedition.khronos.opengles.GL10 NO_GL = null;

	public final ActivityController<Main> controller;
	public final Main main;
	private final Renderer renderer;
	private int toastsSeen = 0;
	private AlertDialog dialogSeen;

	public Phone() {
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		ViewGroup content = main.findViewById(android.R.id.content);
		renderer = ((GLSurfaceView) content.getChildAt(0)).getRenderer();
		renderer.onSurfaceCreated(NO_GL, null);
		renderer.onSurfaceChanged(NO_GL, WIDTH, HEIGHT);
	}

	/** One frame of the GL thread, then FRAME_MS of the main looper (which moves the clock). */
	public void frame() {
		renderer.onDrawFrame(NO_GL);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
		try {
			// the logic thread paces itself in real time: give it its turn
			Thread.sleep(FRAME_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Frames for ms of the game's time. */
	public void run(long ms) {
		for (long t = 0; t < ms; t += FRAME_MS) {
			frame();
		}
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		main.dispatchTouchEvent(e);
		e.recycle();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		run(5 * FRAME_MS);
		touch(MotionEvent.ACTION_UP, x, y);
		run(5 * FRAME_MS);
	}

	/** Press at (x1,y1), move to (x2,y2) in steps of one frame, release there. */
	public void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		run(5 * FRAME_MS);
		int steps = 20;
		for (int i = 1; i <= steps; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
			run(2 * FRAME_MS);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		run(5 * FRAME_MS);
	}

	public void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		run(5 * FRAME_MS);
	}

	/** The text of the latest toast if one was shown since the last call, else null. */
	public String newToast() {
		int shown = ShadowToast.shownToastCount();
		if (shown == toastsSeen) {
			return null;
		}
		toastsSeen = shown;
		return ShadowToast.getTextOfLatestToast();
	}

	/** The native dialog showing, or null. */
	private static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The dialog's text box, or null. */
	private static EditText textBox(AlertDialog d) {
		View v = d == null ? null : shadowOf(d).getView();
		return v instanceof EditText ? (EditText) v : null;
	}

	/** Title, message, buttons and text box of a native dialog shown since the last call, else null. */
	public String newDialog() {
		AlertDialog d = dialog();
		if (d == dialogSeen) {
			return null;
		}
		dialogSeen = d;
		if (d == null) {
			return null;
		}
		ShadowAlertDialog s = shadowOf(d);
		StringBuilder b = new StringBuilder().append(s.getTitle());
		if (!TextUtils.isEmpty(s.getMessage())) {
			b.append(" | ").append(s.getMessage());
		}
		b.append(" | buttons:");
		for (int which : DIALOG_BUTTONS) {
			Button button = d.getButton(which);
			if (button != null && button.getVisibility() == View.VISIBLE) {
				b.append(' ').append(button.getText());
			}
		}
		EditText box = textBox(d);
		if (box != null) {
			b.append(" | text: ").append(box.getText());
		}
		return b.toString();
	}

	/** Presses the native dialog's button that shows this word; false if there is none. */
	public boolean press(String word) {
		AlertDialog d = dialog();
		for (int which : DIALOG_BUTTONS) {
			Button button = d == null ? null : d.getButton(which);
			if (button != null && button.getVisibility() == View.VISIBLE && button.getText().toString().equalsIgnoreCase(word)) {
				button.performClick();
				run(5 * FRAME_MS);
				return true;
			}
		}
		return false;
	}

	/** Puts the text into the native dialog's text box; false if there is none. */
	public boolean type(String text) {
		EditText box = textBox(dialog());
		if (box == null) {
			return false;
		}
		box.setText(text);
		return true;
	}

	public void quit() {
		controller.pause().stop().destroy();
	}
}
