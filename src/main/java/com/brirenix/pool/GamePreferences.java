package com.brirenix.pool;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The player's ids that login and heartbeat send, kept on the device in the "GamePreferences"
 * file: the install's unique id, the linked Facebook id and a generated UUID.
 */
public class GamePreferences {
	private static final String FILE_NAME = "GamePreferences";
	private static final String KEY_UNIQUE_ID = "UNIQUE_ID";
	private static final String KEY_FACEBOOK_ID = "FACEBOOK_ID";
	private static final String KEY_UUID = "UUID";

	private static SharedPreferences prefs() {
		return Main.app.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Made once from the device's ANDROID_ID (a random UUID when there is none) and kept after.
	 */
	public static synchronized String getUniqueId() {
		SharedPreferences sp = prefs();
		String id = sp.getString(KEY_UNIQUE_ID, null);
		if (id == null) {
			id = Settings.Secure.getString(Main.app.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (id == null || id.length() == 0) id = UUID.randomUUID().toString();
			sp.edit().putString(KEY_UNIQUE_ID, id).apply();
		}
		return id;
	}

	/**
	 * Null while no Facebook account is linked.
	 */
	public static String getFacebookId() {
		return prefs().getString(KEY_FACEBOOK_ID, null);
	}

	/**
	 * Made once at random and kept after.
	 */
	public static synchronized String getUUID() {
		SharedPreferences sp = prefs();
		String id = sp.getString(KEY_UUID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString(KEY_UUID, id).apply();
		}
		return id;
	}
}
