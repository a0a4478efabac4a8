// Stand-in for the ad service: the "feature game" (a banner/promo shown over the game) and the
// "feature screen" (a full-screen interstitial), which cannot be had here. It keeps only what Main
// calls and logs what it is asked; nothing is shown.
package com.brirenix.pool.stub;

import android.util.Log;

public class Ads {
	private static final String TAG = "Ads(stand-in)";

	public static void showFeatureGame() {
		Log.i(TAG, "showFeatureGame");
	}

	public static void hideFeatureGame() {
		Log.i(TAG, "hideFeatureGame");
	}

	public static void showFeatureScreen() {
		Log.i(TAG, "showFeatureScreen");
	}
}
