/*
 * Runs a game on a GL surface using two threads. The renderer thread calls into the engine through
 * GameRenderer. On each surface creation the engine resets hardware resources, starts the logic
 * thread once, and loads resources one step per frame. After loading, each frame swaps the render
 * queue and draws what the logic thread committed. The logic thread runs about every 16 ms: it
 * dispatches touches, ticks the activity and rebuilds the queue under the rqm monitor. pause,
 * resume and destroy coordinate both threads through pauseLock, paused, finished and rqm.paused.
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

public class GameEngine implements MotionService.Handler, Engine {
	
	static int logicFrameCount = 0;
	static int renderFrameCount = 0;
	
	static Object frameSwitchLock = new Object();
	
	/* the logic thread waits on this lock while paused */
	protected static Object pauseLock = new Object();
	/**
	 * Static, so it is shared by every engine instance. Written under pauseLock by pause, resume
	 * and destroy, and read under the same lock by the logic thread.
	 */
	public static boolean paused = false; 
	
	private Loading loading;

	private RenderQueueManager rqm = new RenderQueueManager();
	/**
	 * Set on every surface creation. While true, drawFrame only advances resource loading and the
	 * logic thread discards touch input instead of ticking the activity.
	 */
	private boolean loadingResource = false;
	private GLSurfaceView glView = null;
	
	public GameActivity activity = null;
	
	public void setLoading(Loading loading) {
		this.loading = loading;
	}
	
	protected Thread logicThread = null;
	
	/**
	 * The GL view is built only on the first call, with a GLES 2 context. Later calls reuse it and
	 * only install it as the new activity's content.
	 */
	public void attachActivity(GameActivity act) {
		activity = act;
		Util.context = activity;
		
		if(glView == null) {
			glView = new GLSurfaceView(activity);
			
			glView.setEGLContextClientVersion(2);
			
			glView.setRenderer(new GameRenderer());
		}
		
		act.setContentView(glView);
	}
	
	private MatrixStack matrix_stack = new MatrixStack();
	public MatrixStack getMatrixStack() {
		return matrix_stack;
	}
	
	/**
	 * Runs on the GL thread. During loading each call advances loading by one tick, and
	 * onResourceLoaded runs once, on the tick that returns false. Otherwise nothing is drawn on
	 * frames where Swap returns false.
	 */
	protected void drawFrame(GL10 gl) {
		Time.update();
		FPSCounter.onFrame();
		if(loadingResource) {
			if(HWResourceManager.loadResourceTick(gl,loading) == false) {
				loadingResource = false;
				this.activity.onResourceLoaded(gl);
			}
		} else if(rqm.Swap()) {

			// Textures queued through unLoadTexture are released here, on the render thread,
			// before any drawable of this frame runs.
			rqm.unLoadTextureInRender();
			
			// A local copy keeps the null check and the call on the same reference.
			GameActivity activity = this.activity;
			if(activity != null) 
				activity.onDrawFrame(gl);

			//render here
			{
				// list and data are parallel arrays; only the first n entries belong to this
				// frame, and they are drawn in commit order.
				Drawable[] list = rqm.getRenderingList();
				Object[] data = rqm.getRenderingData();
				int n = rqm.getRenderingCount();
				for(int i = 0; i < n; i++) {
					list[i].render(gl, data[i]);
				}
			}
		}
	}

	/**
	 * Same steps as the GL10 variant, for a GL20 context.
	 */
	protected void drawFrame(GL20 gl) {
		Time.update();
		FPSCounter.onFrame();
		if(loadingResource) {
			if(HWResourceManager.loadResourceTick(gl,loading) == false) {
				loadingResource = false;
				this.activity.onResourceLoaded(gl);
			}
		} else if(rqm.Swap()) {

			rqm.unLoadTextureInRender();
			
			GameActivity activity = this.activity;
			if(activity != null) 
				activity.onDrawFrame(gl);

			//render here
			{
				Drawable[] list = rqm.getRenderingList();
				Object[] data = rqm.getRenderingData();
				int n = rqm.getRenderingCount();
				for(int i = 0; i < n; i++) {
					list[i].render(gl, data[i]);
				}
			}
		}
	}
	
	private float surfaceWidth ;
	private float surfaceHeight ;
	public float getSurfaceWidth() {
		return surfaceWidth;
	}
	public float getSurfaceHeight() {
		return surfaceHeight;
	}
	/**
	 * Dereferences activity without a check, so attachActivity must have run before the surface
	 * exists. The viewport always covers the whole surface.
	 */
	protected void onSurfaceChanged(GL10 gl, int w, int h) {
		Log.d("Basket", "w="+w+" h="+h);
		surfaceWidth = w;
		surfaceHeight = h;
    	GLHelper.setGL(gl);
    	gl.glViewport(0, 0, w, h);
    	activity.onSurfaceChanged(gl,w,h); 
	}

	protected void onSurfaceChanged(GL20 gl, int w, int h) {
		Log.d("Basket", "w="+w+" h="+h);
		surfaceWidth = w;
		surfaceHeight = h;
    	GLHelper.setGL(gl);
    	gl.glViewport(0, 0, w, h);
    	activity.onSurfaceChanged(gl,w,h); 
	}

	/*******************************
	 * BELOW FOR THE LOGIC THREAD  *
	 *******************************/
	protected void onLogicFrame(long timeSpan) {
		Time.updateLoop();
		FPSCounter.onLoop();
		if(loadingResource) {
			MotionService.ignoreTouchEvent();
		} else {
			MotionService.onLogicFrame(this);
			GameActivity activity = this.activity;
	    	if( activity != null ){
	    		activity.tick(timeSpan);
	    	}

			// Clearing and committing happen as one step under the rqm monitor, and notifyAll
			// wakes any thread waiting on rqm for the new list.
			synchronized (rqm) {
				rqm.Clear();
				if( activity != null ){
					activity.commit(rqm);
				}
				rqm.notifyAll();
			}
		}
	}

	/**
	 * Uptime in ms at the start of the latest logic frame, not the latest render frame.
	 */
	public long getFrameTime() {
		return lastTime;
	}
	
	/*******************************
	 * ABOVE FOR THE LOGIC THREAD  *
	 *******************************/
	
	/*******************************
	 * BELOW FOR THE LOGIC         *
	 *******************************/
	protected boolean finished = false;

	/**
	 * Set at construction, so the first timeSpan counts from engine creation.
	 */
	protected long lastTime = SystemClock.uptimeMillis();

	/**
	 * Starts at most one logic thread per engine, because later surface recreations see
	 * logicThread non-null.
	 */
	protected void createLogicThread() {
		if(logicThread == null) {
			logicThread = new Thread(new Runnable() {
				@Override
				public void run() {
		            while(!finished) {
		            	
		            	// update the logic
		            	{
			            	long beg = SystemClock.uptimeMillis();
			            	long timeSpan  = beg - lastTime;
			            	
			            	// A logic frame runs only after more than 12 ms have passed since the
			            	// previous one. Example: beg=1000, work ends at 1005, diff=5, sleep
			            	// 11, next beg≈1016, timeSpan=16. If the work takes 20 ms there is no
			            	// sleep and timeSpan≈20 is passed on.
			            	if(timeSpan > 12) {
			            		lastTime = beg;
			            		
								onLogicFrame(timeSpan);
								
								Thread.yield();
								
				            	long end = SystemClock.uptimeMillis();
				            	long diff = end - beg;
				            	final int TOTAL_SPEND = 16;
				            	if(diff < TOTAL_SPEND) {
				            		try {
				            			Thread.sleep(TOTAL_SPEND - diff);
				            		} catch(Exception e) {
				            			
				            		}
				            	}
			            	}
		            	}
		            	
		            	// check for pause
	            		synchronized(pauseLock)
	            		{
	            			// The loop re-checks paused after every wake. destroy clears paused
	            			// before notifying, so a paused thread leaves the wait and then sees
	            			// finished.
	            			while(paused)
	            			{
	            				try
	            				{
	            					pauseLock.wait();
	            				}
	            				catch(InterruptedException e) {}
	            			}
	            		}
		            }
				}
			});
			logicThread.start();
		}
	}
	
    /**
     * Marks existing GPU resources lost so they are reloaded into the new context. engineReady
     * limits onEngineReady to the first creation until destroy resets it. Loading then starts,
     * which switches drawFrame into loading mode.
     */
    protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	HWResourceManager.onDeviceLost();
    	GLHelper.setGL(gl);
        
        createLogicThread();
		
     	if(!engineReady) {
     		engineReady = true;
     		activity.onEngineReady(gl); 
     	}
     	
    	loadingResource = true;
    	HWResourceManager.startLoadResource(gl,loading); 
    }
    
    protected void onSurfaceCreated(GL20 gl, EGLConfig config) {
    	HWResourceManager.onDeviceLost();
    	GLHelper.setGL(gl);
        
        createLogicThread();
		
     	if(!engineReady) {
     		engineReady = true;
     		activity.onEngineReady(gl); 
     	}
     	
    	loadingResource = true;
    	HWResourceManager.startLoadResource(gl,loading); 
    }   
    
    /**
     * Only invalidates resources; they are reloaded on the next onSurfaceCreated.
     */
    protected void onSurfaceLost() {
    	Log.w("Basket", "surface lost!");
    	HWResourceManager.onDeviceLost();
    }
    
    /**
     * requestFeature must come before any content is set, and attachActivity calls setContentView,
     * so this order is required.
     */
    public static GameEngine createFullScreen(GameActivity act) {
		act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    act.getWindow().requestFeature(Window.FEATURE_NO_TITLE);	
		act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		GameEngine engine = new GameEngine();
		engine.attachActivity(act);
		return engine;
	}
	/**
	 * Same as createFullScreen, but also locks the orientation to portrait.
	 */
	public static GameEngine createPortraitFullScreen(GameActivity act) {
		act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    act.getWindow().requestFeature(Window.FEATURE_NO_TITLE);	
		act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		GameEngine engine = new GameEngine();
		engine.attachActivity(act);
		return engine;
	}
	/**
	 * Same as createFullScreen, but also locks the orientation to landscape.
	 */
	public static GameEngine createLandscapeFullScreen(GameActivity act) {
		act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    act.getWindow().requestFeature(Window.FEATURE_NO_TITLE);	
		act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		GameEngine engine = new GameEngine();
		engine.attachActivity(act);
		return engine;
	}
	
	// interface Engine
	public void pause() {
		Log.d("Basket", "paused");

		// The logic thread finishes its current iteration, then blocks on pauseLock. notify on rqm
		// wakes one thread waiting on that monitor so it can see rqm.paused.
		if(glView != null)
			glView.onPause();
		synchronized(pauseLock)
		{
			paused = true;
		}
		rqm.paused = true;
		synchronized (rqm)
		{
			rqm.notify();
		}
	}
	public void resume() {
		Log.d("Basket", "resumed");
		// notify suffices on pauseLock because the logic thread is its only waiter here.
		if( glView != null)
			glView.onResume();
		rqm.paused = false;
		synchronized(pauseLock)
		{
			paused = false;
			pauseLock.notify();
		}
	}
	public void destroy() {
		Log.d("Basket", "finished");
		// Clearing paused together with setting finished lets a paused logic thread wake and leave
		// its loop. Replacing the content detaches the GL view. engineReady is reset so a later
		// surface creation calls onEngineReady again.
		synchronized(pauseLock)
		{
			paused = false;
			finished = true;
			pauseLock.notify();
			engineReady = false;
			activity.setContentView(new View(activity));
			HWResourceManager.onDeviceLost();
			HWResourceManager.clearActive();
		}
	}

	boolean engineReady = false;

	/**
	 * Called from MotionService.onLogicFrame on the logic thread; it forwards to the activity.
	 */
	public void onTouchDown(int index) {
		activity.onTouchDown(index);
	}
	public void onTouchUp(int index) {
		activity.onTouchUp(index);
	}
	
	/**
	 * May be called from logic code; the release itself happens later in drawFrame on the render
	 * thread.
	 */
	public void unLoadTexture(Texture texture) {
		rqm.unLoadTexture(texture);
	}
	
	/**
	 * Forwards each renderer callback, for both GL10 and GL20, to the matching engine method; it
	 * holds no state.
	 */
	private class GameRenderer extends Renderer {

		@Override
		protected void onDrawFrame(GL10 gl) {
			drawFrame(gl);
		}

		@Override
		protected void onSurfaceChanged(GL10 gl, int width, int height) {
			GameEngine.this.onSurfaceChanged(gl, width, height);
		}

		@Override
		protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
			GameEngine.this.onSurfaceCreated(gl, config);
		}

		@Override
		protected void onDrawFrame(GL20 gl) {
			drawFrame(gl);
		}

		@Override
		protected void onSurfaceChanged(GL20 gl, int width, int height) {
			GameEngine.this.onSurfaceChanged(gl, width, height);
		}

		@Override
		protected void onSurfaceCreated(GL20 gl, EGLConfig config) {
			GameEngine.this.onSurfaceCreated(gl, config);
		}

		@Override
		public void onSurfaceLost() {
			GameEngine.this.onSurfaceLost();
		}
		
	}
}
