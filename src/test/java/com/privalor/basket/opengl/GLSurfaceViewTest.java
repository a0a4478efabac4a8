/*
 * Drives a GLSurfaceView set to client version 2 by hand, calling the Android renderer it hands
 * out with null GL arguments. It checks that all three Recorder callbacks get the same wrapper,
 * that this wrapper is a GL20 reporting a version of at least 131072, and that pausing the view
 * calls onSurfaceLost.
 */
package com.privalor.basket.opengl;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import javax.microedition.khronos.egl.EGLConfig;

@RunWith(RobolectricTestRunner.class)
public class GLSurfaceViewTest {

	/** Records the wrapper each callback got. */
	static class Recorder extends Renderer {
		/**
		 * Typed GLCommon so that either the GL10 or the GL20 overload can store its argument; the
		 * test then tells them apart with instanceof.
		 */
		GLCommon created, changed, drawn;
		boolean lost;

		protected void onSurfaceCreated(GL10 gl, EGLConfig c) { created = gl; }
		protected void onSurfaceChanged(GL10 gl, int w, int h) { changed = gl; }
		protected void onDrawFrame(GL10 gl) { drawn = gl; }
		protected void onSurfaceCreated(GL20 gl, EGLConfig c) { created = gl; }
		protected void onSurfaceChanged(GL20 gl, int w, int h) { changed = gl; }
		protected void onDrawFrame(GL20 gl) { drawn = gl; }
		@Override
		public void onSurfaceLost() { lost = true; }
	}

	@Test
	public void es2ViewGivesTheRendererOneGL20WrapperAndReportsLoss() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GLSurfaceView view = new GLSurfaceView(activity);
		view.setEGLContextClientVersion(2);
		Recorder r = new Recorder();
		view.setRenderer(r);
		activity.setContentView(view);

		// as a host without a GL thread drives it
		android.opengl.GLSurfaceView.Renderer android = view.getRenderer();
		// The view's renderer is called with a null GL and config, so the wrapper Recorder
		// receives must come from the view itself.
		android.onSurfaceCreated(null, null);
		android.onSurfaceChanged(null, 800, 480);
		android.onDrawFrame(null);
		assertTrue(r.created instanceof GL20);
		assertTrue(r.created.glVersion() >= 131072);
		// One wrapper object serves creation, resizing and drawing.
		assertSame(r.created, r.changed);
		assertSame(r.created, r.drawn);

		view.onPause();
		assertTrue(r.lost);
	}
}
