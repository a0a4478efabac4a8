package com.privalor.basket.opengl;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * Android's GLSurfaceView.Renderer turned into the engine's callbacks: each Android callback is
 * passed on, with one wrapper kept for the renderer's life, to the GL10 overload for an ES 1.x
 * context or the GL20 overload for ES 2.0 (the client version set on GLSurfaceView).
 * Under a host without a GL thread the public callbacks may be called directly; the javax GL
 * argument is not used and may be null.
 */
public abstract class Renderer implements android.opengl.GLSurfaceView.Renderer {

	private int clientVersion = 1;
	private GL10 gl10;
	private GL20 gl20;

	void setClientVersion(int version) {
		clientVersion = version;
	}

	private boolean isES2() {
		return clientVersion >= 2;
	}

	private GL10 gl10() {
		if (gl10 == null) {
			gl10 = new AndroidGL10();
		}
		return gl10;
	}

	private GL20 gl20() {
		if (gl20 == null) {
			gl20 = new AndroidGL20();
		}
		return gl20;
	}

	@Override
	public final void onSurfaceCreated(javax.microedition.khronos.opengles.GL10 gl, EGLConfig config) {
		if (isES2()) {
			onSurfaceCreated(gl20(), config);
		} else {
			onSurfaceCreated(gl10(), config);
		}
	}

	@Override
	public final void onSurfaceChanged(javax.microedition.khronos.opengles.GL10 gl, int width, int height) {
		if (isES2()) {
			onSurfaceChanged(gl20(), width, height);
		} else {
			onSurfaceChanged(gl10(), width, height);
		}
	}

	@Override
	public final void onDrawFrame(javax.microedition.khronos.opengles.GL10 gl) {
		if (isES2()) {
			onDrawFrame(gl20());
		} else {
			onDrawFrame(gl10());
		}
	}

	protected abstract void onSurfaceCreated(GL10 gl, EGLConfig config);

	protected abstract void onSurfaceChanged(GL10 gl, int width, int height);

	protected abstract void onDrawFrame(GL10 gl);

	protected abstract void onSurfaceCreated(GL20 gl, EGLConfig config);

	protected abstract void onSurfaceChanged(GL20 gl, int width, int height);

	protected abstract void onDrawFrame(GL20 gl);

	/**
	 * Called by GLSurfaceView when its surface or GL context goes away; the GL handles of loaded
	 * resources are then no longer valid.
	 */
	public void onSurfaceLost() {
	}
}
