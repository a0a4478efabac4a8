// Stand-in for the outside level-statistics SDK (com.belvalix.redstatisticssdk), which cannot be had
// here. It keeps only the members ZmlMainRedSdk calls and logs what it is asked; nothing is sent.
package com.belvalix.redstatisticssdk.main;

import android.app.Activity;
import android.util.Log;

public class Statistics {
	private static final String TAG = "Statistics(stand-in)";

	public static final int newLevelState_start = 1;
	public static final int newLevelState_finish = 2;
	public static final int newLevelState_fail = 3;
	public static final int newLevelState_quit = 4;

	public static void init(Activity activity) {
		Log.i(TAG, "init " + activity);
	}

	public static void levelInfoEvent(String uuid, int levelType, int level, int levelState, int moves,
			int score, int star, int curLevelSkill, int skillLv, String extra) {
		Log.i(TAG, "levelInfoEvent uuid=" + uuid + " levelType=" + levelType + " level=" + level
				+ " levelState=" + levelState + " moves=" + moves + " score=" + score + " star=" + star
				+ " curLevelSkill=" + curLevelSkill + " skillLv=" + skillLv + " extra=" + extra);
	}
}
