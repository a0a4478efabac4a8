package com.privalor.basket.resources;

import android.os.SystemClock;

import com.privalor.basket.interfaces.Loading;
import com.privalor.basket.opengl.GLCommon;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Keeps the active resources (those to (re)load on a new context) and the loaded ones (whose
 * handles die with the context). The engines drive it: onDeviceLost on a new or lost context,
 * startLoadResource, then loadResourceTick once per frame until it returns false.
 */
public class HWResourceManager {

	/** Time a tick may spend loading before it leaves the rest for the next frame. */
	private static final long TICK_BUDGET_MS = 30;

	private static final LinkedHashSet<HWResource> active = new LinkedHashSet<HWResource>();
	private static final LinkedHashSet<HWResource> loaded = new LinkedHashSet<HWResource>();
	private static final ArrayList<HWResource> queue = new ArrayList<HWResource>();
	private static int queueIndex = 0;

	public static synchronized void activeResource(HWResource r) {
		active.add(r);
	}

	/**
	 * Takes r out of the active set, so it is not loaded again after a context loss (a texture the
	 * game freed).
	 */
	public static synchronized void deactiveResource(HWResource r) {
		active.remove(r);
		loaded.remove(r);
	}

	public static synchronized void registerResource(HWResource r) {
		loaded.add(r);
	}

	public static synchronized void onDeviceLost() {
		for (HWResource r : loaded) {
			r.setUnloaded();
		}
		loaded.clear();
	}

	public static synchronized void startLoadResource(GLCommon gl, Loading l) {
		queue.clear();
		queueIndex = 0;
		for (HWResource r : active) {
			if (!r.isLoaded()) {
				queue.add(r);
			}
		}
		if (l != null) {
			l.onProgress(0, queue.size());
		}
	}

	/**
	 * Loads the next queued resources (each is visited once, even if it stays unloaded). Returns
	 * true while some remain, false once all are done.
	 */
	public static synchronized boolean loadResourceTick(GLCommon gl, Loading l) {
		long start = SystemClock.uptimeMillis();
		while (queueIndex < queue.size()) {
			HWResource r = queue.get(queueIndex++);
			if (!r.isLoaded()) {
				r.load(gl);
			}
			if (SystemClock.uptimeMillis() - start >= TICK_BUDGET_MS) {
				break;
			}
		}
		if (l != null) {
			l.onProgress(queueIndex, queue.size());
		}
		if (queueIndex < queue.size()) {
			return true;
		}
		queue.clear();
		queueIndex = 0;
		return false;
	}

	public static synchronized void clearActive() {
		for (HWResource r : active) {
			r.onDeactive();
		}
		active.clear();
		queue.clear();
		queueIndex = 0;
	}
}
