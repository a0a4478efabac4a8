package com.privalor.basket;

import android.os.SystemClock;

/**
 * Counts render frames and logic loops per second. fps and lps hold the counts of the last whole
 * second.
 */
public class FPSCounter {

	public static int fps = 0;
	public static int lps = 0;

	private static int frames = 0;
	private static long frameSecond = 0;
	private static int loops = 0;
	private static long loopSecond = 0;

	public static void onFrame() {
		long second = SystemClock.uptimeMillis() / 1000;
		if (second != frameSecond) {
			fps = frames;
			frames = 0;
			frameSecond = second;
		}
		frames++;
	}

	public static void onLoop() {
		long second = SystemClock.uptimeMillis() / 1000;
		if (second != loopSecond) {
			lps = loops;
			loops = 0;
			loopSecond = second;
		}
		loops++;
	}
}
