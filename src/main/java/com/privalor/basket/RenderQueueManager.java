package com.privalor.basket;

import com.privalor.basket.interfaces.Drawable;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.GLHelper;

import java.util.ArrayList;

/**
 * Two lists of (drawable, snapshot) pairs passed between the logic thread and the render thread.
 * The logic thread, holding this object's lock, calls Clear(), then add() for each drawable, then
 * notifyAll(). The render thread calls Swap() and, when it returns true, draws the rendering
 * list. Clear() hands the snapshots of the list drawn before back to their drawables.
 */
public class RenderQueueManager {

	/**
	 * How long a Swap() waits for the logic thread before giving up on the frame.
	 */
	static final long SWAP_WAIT_MS = 100;

	public volatile boolean paused = false;

	private Drawable[] fillingList = new Drawable[64];
	private Object[] fillingData = new Object[64];
	private int fillingCount = 0;

	private Drawable[] renderingList = new Drawable[64];
	private Object[] renderingData = new Object[64];
	private int renderingCount = 0;

	/**
	 * Set by Clear(): the filling list holds a frame the render thread has not taken yet.
	 */
	private boolean hasNewFrame = false;

	private final ArrayList<Texture> texturesToUnload = new ArrayList<Texture>();

	/**
	 * Called with this object's lock held. Releases every snapshot in the filling list to its
	 * drawable and starts a new frame.
	 */
	public void Clear() {
		for (int i = 0; i < fillingCount; i++) {
			fillingList[i].releaseData(fillingData[i]);
			fillingList[i] = null;
			fillingData[i] = null;
		}
		fillingCount = 0;
		hasNewFrame = true;
	}

	public void add(Drawable d, Object data) {
		if (fillingCount == fillingList.length) {
			Drawable[] list = new Drawable[fillingCount * 2];
			Object[] datas = new Object[fillingCount * 2];
			System.arraycopy(fillingList, 0, list, 0, fillingCount);
			System.arraycopy(fillingData, 0, datas, 0, fillingCount);
			fillingList = list;
			fillingData = datas;
		}
		fillingList[fillingCount] = d;
		fillingData[fillingCount] = data;
		fillingCount++;
	}

	/**
	 * Takes the frame the logic thread built last, waiting up to SWAP_WAIT_MS for one. Returns
	 * false, and nothing is to be drawn, when no frame came or the engine is paused. The list
	 * drawn before goes back to the filling side, to be released by the next Clear().
	 */
	public synchronized boolean Swap() {
		long deadline = System.currentTimeMillis() + SWAP_WAIT_MS;
		while (!hasNewFrame && !paused) {
			long rest = deadline - System.currentTimeMillis();
			if (rest <= 0) {
				break;
			}
			try {
				wait(rest);
			} catch (InterruptedException e) {
				break;
			}
		}
		if (!hasNewFrame) {
			return false;
		}

		Drawable[] list = renderingList;
		Object[] data = renderingData;
		int count = renderingCount;
		renderingList = fillingList;
		renderingData = fillingData;
		renderingCount = fillingCount;
		fillingList = list;
		fillingData = data;
		fillingCount = count;
		hasNewFrame = false;
		return true;
	}

	public Drawable[] getRenderingList() {
		return renderingList;
	}

	public Object[] getRenderingData() {
		return renderingData;
	}

	public int getRenderingCount() {
		return renderingCount;
	}

	/**
	 * May be called from any thread; the texture is freed by the next unLoadTextureInRender().
	 */
	public void unLoadTexture(Texture t) {
		synchronized (texturesToUnload) {
			texturesToUnload.add(t);
		}
	}

	/**
	 * Render thread only: frees the queued textures with the current GL.
	 */
	public void unLoadTextureInRender() {
		synchronized (texturesToUnload) {
			for (int i = 0; i < texturesToUnload.size(); i++) {
				Texture t = texturesToUnload.get(i);
				t.unload(GLHelper.gl);
				t.setUnloaded();
			}
			texturesToUnload.clear();
		}
	}
}
