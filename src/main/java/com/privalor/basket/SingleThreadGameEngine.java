/*
 * Drives an OpenGL ES game loop for a GameActivity on a single GL thread. attachActivity installs
 * a GLSurfaceView whose GameRenderer forwards each surface callback to this engine. On each frame
 * drawFrame updates timing and runs onLogicFrame, where the activity ticks and commits drawables
 * into the RenderQueueManager. The same frame then either advances one step of hardware resource
 * loading or swaps the queue and renders its entries. A new surface restarts resource loading, and
 * pause, resume and destroy forward to the view and flip the shared flags.
 */
package com.privalor.basket;

import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.privalor.basket.interfaces.Drawable;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.interfaces.Loading;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLSurfaceView;
import com.privalor.basket.opengl.Renderer;
import com.privalor.basket.resources.HWResourceManager;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.GLHelper;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * Also acts as the MotionService handler, so touch callbacks are relayed straight to the attached
 * activity.
 */
public class SingleThreadGameEngine implements Engine, MotionService.Handler {
	static int renderFrameCount = 0;
	static Object frameSwitchLock = new Object();

	private static Object pauseLock = new Object();
	/**
	 * Static, so it is shared by every engine instance; pause, resume and destroy write it while
	 * holding pauseLock.
	 */
	public static boolean paused = false;
	
	/**
	 * Filled by onLogicFrame and drained by drawFrame in the same frame; its own monitor guards
	 * the clear-and-commit step.
	 */
	private RenderQueueManager rqm = new RenderQueueManager();
	private Loading loading;
	/**
	 * Set on every new surface and cleared once loadResourceTick reports completion; while set,
	 * frames neither tick game logic nor draw.
	 */
	private boolean loadingResource = false;
	private GLSurfaceView glView = null;
	private GameActivity activity = null;
	private MatrixStack matrix_stack = new MatrixStack();
	@Override
	public void setLoading(Loading loading) {
		this.loading = loading;
	
	}
	
	/**
	 * Must run before any surface callback, because those callbacks call the activity without a
	 * null check; it also publishes the activity as Util.context and requests a GL ES 2 context.
	 */
	public void attachActivity(GameActivity activity) {
		
		this.activity = activity;
		
		Util.context = activity;

		glView = new GLSurfaceView(activity);
		glView.setEGLContextClientVersion(2);
		glView.setRenderer(new GameRenderer());
		
		activity.setContentView(glView);
	}
	
	@Override
	public MatrixStack getMatrixStack() {
		return matrix_stack;
	}
	
	private long lastTime = SystemClock.uptimeMillis();
	/**
	 * Makes activity.onEngineReady fire only once per engine; a recreated surface reloads
	 * resources but skips it until destroy clears the flag.
	 */
	boolean engineReady = false;
	
	/**
	 * Logic runs before drawing, so the queue rendered here is the one committed a moment earlier
	 * in the same call; on the GL10 path the activity hook runs only when Swap succeeds.
	 */
	protected void drawFrame(GL10 gl) {
		Time.update();
		FPSCounter.onFrame();
		onLogicFrame(Time.ticksSinceLastFrame);
		
		if(loadingResource) {
			// The frame on which loading finishes draws nothing; drawing starts on the next frame.
			if(!HWResourceManager.loadResourceTick(gl,loading)) {
				loadingResource = false;
			}
		} else {
			if(rqm.Swap()) {
				GameActivity activity = this.activity;
				
				if(activity != null) {
					activity.onDrawFrame(gl);
				}

				Drawable[] list = rqm.getRenderingList();
				Object[] data = rqm.getRenderingData();
				int count = rqm.getRenderingCount();

				// list and data are parallel arrays and only their first count slots are valid;
				// drawable i renders the snapshot stored at data[i].
				for(int i=0; i<count; i++) {
					list[i].render(gl, data[i]);
				}
			}
		} 
	}
	
	/**
	 * Unlike the GL10 path, activity.onDrawFrame runs on every frame that is not loading, even
	 * when Swap returns false.
	 */
	protected void drawFrame(GL20 gl) {
		Time.update();
		FPSCounter.onFrame();
		onLogicFrame(Time.ticksSinceLastFrame);
		
		if(loadingResource) {
			if(!HWResourceManager.loadResourceTick(gl,loading)) {
				loadingResource = false;
			}
		} else {
			GameActivity activity = this.activity;

			if(activity != null) {
				activity.onDrawFrame(gl);
			}
			
			if(rqm.Swap()) {
				Drawable[] list = rqm.getRenderingList();
				Object[] data = rqm.getRenderingData();
				int count = rqm.getRenderingCount();

				for(int i=0; i<count; i++) {
					list[i].render(gl, data[i]);
				}
			}
		} 
	}
	
	private float surfaceWidth, surfaceHeight;

	public float getSurfaceWidth() {
		return surfaceWidth;
	}
	
	public float getSurfaceHeight() {
		return surfaceHeight;
	}
	
	/**
	 * Stores the size, makes this gl the one GLHelper uses, sets a full-surface viewport and then
	 * notifies the activity.
	 */
	protected void onSurfaceChanged(GL10 gl, int w, int h) {
		Log.d("Basket","w="+w+" h="+h);
		surfaceWidth = w;
		surfaceHeight = h;
		GLHelper.setGL(gl);
		
		gl.glViewport(0, 0, w, h);
		activity.onSurfaceChanged(gl,w,h);
	}

	protected void onSurfaceChanged(GL20 gl, int w, int h) {
		Log.d("Basket","w="+w+" h="+h);
		surfaceWidth = w;
		surfaceHeight = h;
		GLHelper.setGL(gl);
		
		gl.glViewport(0, 0, w, h);
		activity.onSurfaceChanged(gl,w,h);
	}
	
	/**
	 * Runs on the GL thread from inside drawFrame. Motion events are dispatched even while
	 * loading, so touch handlers can fire before any tick.
	 */
	protected void onLogicFrame(long timeSpan) {
		Time.updateLoop();
		FPSCounter.onLoop();
		MotionService.onLogicFrame(this);
		
		// While resources are loading no game logic runs
		if(!loadingResource) {

			GameActivity activity = this.activity;

			// Clearing, ticking, committing and notifyAll all happen under rqm's monitor, so a
			// thread waiting on it only ever sees a complete list.
			synchronized (rqm) {
				rqm.Clear();
				if(activity != null) {
					activity.tick(timeSpan);
					activity.commit(rqm);
				}
				rqm.notifyAll();
			}
		}
		
	}
	
	public long getFrameTime() {
		return lastTime;
	}
	
	/**
	 * Each new surface needs fresh GL resources, so the following frames are spent on loading
	 * instead of logic.
	 */
	protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLHelper.setGL(gl);
		if(!engineReady) {
			engineReady = true;
			activity.onEngineReady(gl);
		}

		loadingResource = true;
		HWResourceManager.startLoadResource(gl, loading);
	}
	
	protected void onSurfaceCreated(GL20 gl, EGLConfig config) {
		GLHelper.setGL(gl);
		
		if(!engineReady) {
			engineReady = true;
			activity.onEngineReady(gl);
		}

		loadingResource = true;
		HWResourceManager.startLoadResource(gl, loading);
	}
	
	protected void onSurfaceLost() {
		Log.w("Basket","surface lost!");
		
		HWResourceManager.onDeviceLost();
		
	}
	
	/**
	 * requestFeature has to be called before attachActivity calls setContentView, which Android
	 * requires for window features.
	 */
	public static SingleThreadGameEngine createFullScreen(GameActivity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		SingleThreadGameEngine ret = new SingleThreadGameEngine();
		ret.attachActivity(activity);
		return ret;
	}
	
	public static SingleThreadGameEngine createPortraitFullScreen(GameActivity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SingleThreadGameEngine ret = new SingleThreadGameEngine();
		ret.attachActivity(activity);
		return ret;
	}
	
	public static SingleThreadGameEngine createLandscapeFullScreen(GameActivity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		SingleThreadGameEngine ret = new SingleThreadGameEngine();
		ret.attachActivity(activity);
		return ret;
	}
	
	/**
	 * A thin adapter that routes every GL10 and GL20 renderer callback to the matching engine
	 * method.
	 */
	private class GameRenderer extends Renderer {
		@Override
		protected void onSurfaceChanged(GL10 gl, int w, int h) {
			SingleThreadGameEngine.this.onSurfaceChanged(gl, w, h);
		}
		@Override
		protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
			SingleThreadGameEngine.this.onSurfaceCreated(gl,config);
		}
		@Override
		protected void onDrawFrame(GL10 gl) {
			SingleThreadGameEngine.this.drawFrame(gl);
		}
		@Override
		protected void onDrawFrame(GL20 gl) {
			SingleThreadGameEngine.this.drawFrame(gl);
		}
		@Override
		protected void onSurfaceChanged(GL20 gl, int w, int h) {
			SingleThreadGameEngine.this.onSurfaceChanged(gl, w, h);
		}
		
		@Override
		protected void onSurfaceCreated(GL20 gl, EGLConfig config) {
			SingleThreadGameEngine.this.onSurfaceCreated(gl,config);
		}
		@Override
		public void onSurfaceLost() {
			SingleThreadGameEngine.this.onSurfaceLost();
		}
		
	}

	@Override
	public void pause() {
		Log.d("Basket", "paused");
		if(glView != null) {
			glView.onPause();
		}
		synchronized (pauseLock) {
			paused = true;
		}
		
		rqm.paused = true;
		
		synchronized (rqm) {
			rqm.notify();
		}
		
	}

	@Override
	public void resume() {
		Log.d("Basket", "resumed");
		if(glView != null) {
			glView.onResume();
		}
		rqm.paused = false;
		synchronized (pauseLock) {
			paused = false;
			pauseLock.notify();
		}
		
	}

	@Override
	public void destroy() {
		Log.d("Basket", "finished");
		synchronized (pauseLock) {
			paused = false;
			pauseLock.notify();
			engineReady = false;
			activity.setContentView(new View(activity));
			HWResourceManager.onDeviceLost();
			HWResourceManager.clearActive();
		}
		
	}
	
	@Override
	public void onTouchDown(int index) {
		activity.onTouchDown(index);
	}

	@Override
	public void onTouchUp(int index) {
		activity.onTouchUp(index);
	}

	@Override
	public void unLoadTexture(Texture texture) {
	}

}
