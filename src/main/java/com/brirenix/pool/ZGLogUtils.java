package com.brirenix.pool;

import android.util.Log;

import com.brirenix.pool.zgutils.ZGConstants;

/**
 * Debug log of the game and its analytics helpers. Writes to android.util.Log only while
 * ZGConstants.Config.isTest is on.
 */
public class ZGLogUtils {
	private static final String TAG = "ZGLog";

	public static void log(String tag, String method, String msg) {
		if (ZGConstants.Config.isTest) {
			Log.d(tag, method + ": " + msg);
		}
	}

	public static void log(String msg) {
		if (ZGConstants.Config.isTest) {
			Log.d(TAG, msg);
		}
	}
}
