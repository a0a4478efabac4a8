// Stand-in for the Flurry-style analytics service behind Main.flurryLogEvent and Main.onEvent,
// which cannot be had here. It keeps only what Main calls and logs each event; nothing is sent.
package com.brirenix.pool.stub;

import android.util.Log;

import java.util.Map;

public class Flurry {
	private static final String TAG = "Flurry(stand-in)";

	public static void logEvent(String name, Map<String, String> params) {
		Log.i(TAG, "logEvent " + name + (params == null ? "" : " " + params));
	}
}
