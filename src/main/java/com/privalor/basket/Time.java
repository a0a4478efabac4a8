package com.privalor.basket;

import android.os.SystemClock;

/**
 * Frame and loop clocks, in milliseconds. update() runs once per render frame, updateLoop() once
 * per logic loop.
 */
public class Time {

	/**
	 * A longer gap (a stall, a pause) counts as this much, so one step never jumps too far.
	 */
	static final long MAX_TICKS = 100;

	public static long ticksSinceLastFrame = 0;
	public static long ticksSinceLastLoop = 0;

	private static long lastFrame = -1;
	private static long lastLoop = -1;

	public static void update() {
		long now = SystemClock.uptimeMillis();
		ticksSinceLastFrame = lastFrame < 0 ? 0 : Math.min(now - lastFrame, MAX_TICKS);
		lastFrame = now;
	}

	public static void updateLoop() {
		long now = SystemClock.uptimeMillis();
		ticksSinceLastLoop = lastLoop < 0 ? 0 : Math.min(now - lastLoop, MAX_TICKS);
		lastLoop = now;
	}
}
