/*
 * Keeps one random 50-character id per app install and a set of integer counters, each in its own
 * private SharedPreferences file. getRandomUUID checks a static cache, then the stored value, and
 * only creates and saves a new id when both are empty. Each nested store class pairs one file name
 * with the BaseDataUtils helpers.
 */
package com.belvalix.ZMLStatistics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class ZmlDataUtils {

    /**
     * An empty string means not loaded yet; after the first getRandomUUID call, later calls return
     * this cached value without reading preferences.
     */
    private static String mRandomUUID = "";
    /**
     * 36 symbols, digits then lowercase letters; createRandomUUID picks each character by a
     * uniform random index into this table.
     */
    private static final char[] mRandomCharList = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
            'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
            'u', 'v', 'w', 'x', 'y', 'z'
    };
    private static Random mRandom = new Random();

    public static String getRandomUUID(Context c) {
        if (mRandomUUID.equals("")) {
            // A missing key reads back as "", so a first launch falls through to creating a new
            // id.
            mRandomUUID = RandomUUID.getStringForKey(c);
            // 未被初始化
            if (mRandomUUID.equals("")) {
                mRandomUUID = createRandomUUID();
                // Saving through setRandomUUID keeps the cache and the stored file the same.
                setRandomUUID(c, mRandomUUID);
            }
        }
        return mRandomUUID;
    }

    /**
     * Passing "" here makes the next getRandomUUID create a fresh id.
     */
    public static void setRandomUUID(Context c, String s) {
        mRandomUUID = s;
        RandomUUID.putStringForKey(c, s);
    }

    public static String createRandomUUID() {
        StringBuilder randomUUID = new StringBuilder();
        // Each of the 50 positions draws an index from 0 to 35, for example index 10 gives 'a' and
        // index 35 gives 'z'.
        int num = mRandomCharList.length, randomUUIDLength = 50;
        for (int i = 0; i < randomUUIDLength; i++) {
            int index = mRandom.nextInt(num);
            randomUUID.append(mRandomCharList[index]);
        }
        return randomUUID.toString();
    }

    public static class BaseDataUtils {
        /**
         * MODE_PRIVATE keeps the file readable only by this app.
         */
        protected static SharedPreferences getSharedPreferencesPrivate(Context context, String name) {
            return context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        protected static SharedPreferences.Editor getSharedPreferencesEditorPrivate(Context context, String name) {
            return getSharedPreferencesPrivate(context, name).edit();
        }

    }


    private static final class FileNames {
        private static final String RandomUUID = "zml_red_random_uuid";

        private static final String redSdk = "zml_red_return_sdk";

    }

    public static final class RandomUUID extends BaseDataUtils {
        private static final String FileName = FileNames.RandomUUID;

        private static void putStringForKey(Context c, String s) {
            SharedPreferences.Editor sp = getSharedPreferencesEditorPrivate(c, FileName);
            sp.putString("RandomUUID", s);
            // commit writes synchronously, so the id is on disk when setRandomUUID returns.
            sp.commit();
        }

        private static String getStringForKey(Context c) {
            SharedPreferences sp = getSharedPreferencesPrivate(c, FileName);
            return sp.getString("RandomUUID", "");
        }
    }


    public static final class RedReturnSdk extends BaseDataUtils {
        private static final String FileName = FileNames.redSdk;

        public static int getEventNum(Context c, String key) {
            SharedPreferences sp = getSharedPreferencesPrivate(c, FileName);
            // A key that was never set reads as 0.
            return sp.getInt(key, 0);
        }

        public static void setEventNum(Context c, String key, int value) {
            SharedPreferences.Editor editor = getSharedPreferencesEditorPrivate(c, FileName);
            editor.putInt(key, value);
            // apply writes in the background, unlike the synchronous commit used for the id.
            editor.apply();
        }
    }

}
