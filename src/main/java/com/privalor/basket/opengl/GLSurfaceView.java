package com.privalor.basket.opengl;

import android.content.Context;
import android.view.SurfaceHolder;

/**
 * Android's GLSurfaceView driving the engine's Renderer. It passes the client version on to the
 * renderer and tells it when the surface or context is lost (surface destroyed, or paused, which
 * releases the EGL context).
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {

	private int clientVersion = 1;
	// qualified: inside this class the simple name Renderer means android's GLSurfaceView.Renderer
	private com.privalor.basket.opengl.Renderer renderer;

	public GLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public void setEGLContextClientVersion(int version) {
		super.setEGLContextClientVersion(version);
		clientVersion = version;
	}

	public void setRenderer(com.privalor.basket.opengl.Renderer renderer) {
		this.renderer = renderer;
		renderer.setClientVersion(clientVersion);
		super.setRenderer(renderer);
	}

	/**
	 * The renderer the program set, for a host that runs its callbacks itself.
	 */
	public com.privalor.basket.opengl.Renderer getRenderer() {
		return renderer;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		if (renderer != null) {
			renderer.onSurfaceLost();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (renderer != null) {
			renderer.onSurfaceLost();
		}
	}
}
