// Stand-in for the outside return/retention SDK (com.belvalix.redreturnsdk), which cannot be had
// here. It keeps only the members ZmlMainRedSdk and ZmlStatisticsUtils call and logs what it is
// asked; nothing is sent. The channel is kept so getChannel gives back what was set.
package com.belvalix.redreturnsdk;

import android.content.Context;
import android.util.Log;

public class Return {
	private static final String TAG = "Return(stand-in)";
	private static String channel;

	public static void setLogMode(boolean on) {
		Log.i(TAG, "setLogMode " + on);
	}

	public static void init(Context context) {
		Log.i(TAG, "init");
	}

	public static void setGroup1_10(int group) {
		Log.i(TAG, "setGroup1_10 " + group);
	}

	public static void onResume() {
		Log.i(TAG, "onResume");
	}

	public static void onPause() {
		Log.i(TAG, "onPause");
	}

	public static void setChannel(String c) {
		Log.i(TAG, "setChannel " + c);
		channel = c;
	}

	public static String getChannel() {
		return channel;
	}

	public static void setIntSpareListForIndex(int index, int value) {
		Log.i(TAG, "setIntSpareListForIndex " + index + " = " + value);
	}
}
