/*
 * Stores small integer game data in one private SharedPreferences file, with its keys kept in the
 * nested Constants class. The GameConfig, LevelData and LevelStatistic groups are thin getters and
 * setters over getInt and setInt. Those helpers use the static context, so init must run before
 * any accessor is called, or they throw on a null context.
 */
package com.brirenix.pool.zgutils;

import android.content.Context;
import android.content.SharedPreferences;

public class ZGDataUtils {
    private static Context context;

    public static void init(Context context) {
        ZGDataUtils.context = context;
    }

    //------------游戏配置------------

    /**
     * 游戏配置
     */
    public static final class GameConfig {
        /**
         * Creates the id lazily on the first read and persists it, so later calls and later
         * launches return the same value.
         */
        public static int getUserId() {
            int userId = getInt(Constants.GameConfig.userId, 0);
            // Zero doubles as "not set". If the random draw itself gives 0, that 0 is stored and
            // the next call draws again.
            if (userId == 0) { //没有就创建一个
                // Math.random() is in [0, 1), so 0.99995 * 10000 truncates to 9999 and 0.00001 *
                // 10000 truncates to 0.
                userId = (int) (Math.random() * 10000);//随机出[0, 9999]
                setInt(Constants.GameConfig.userId, userId);
            }
            return userId;
        }
    }

    //------------关卡数据------------

    /**
     * 关卡数据
     */
    public static final class LevelData {
        //上次关卡见面显示到哪一关
        public static int getLastShowLevel() {
            // Returns 0 until a level has been saved.
            return getInt(Constants.LevelData.lastShowLevel);
        }

        public static void setLastShowLevel(int level) {
            setInt(Constants.LevelData.lastShowLevel, level);
        }
    }

    //------------关卡统计------------

    /**
     * 关卡统计
     */
    public static final class LevelStatistic {
        public static int getVsAi8PlayTimes() {
            return getInt(Constants.LevelStatistic.TypePlayTimes.vsAi8);
        }

        public static void setVsAi8PlayTimes(int vsAi8PlayTimes) {
            setInt(Constants.LevelStatistic.TypePlayTimes.vsAi8, vsAi8PlayTimes);
        }

        public static int getPvpPlayTimes() {
            return getInt(Constants.LevelStatistic.TypePlayTimes.pvp);
        }

        public static void setPvpPlayTimes(int pvpPlayTimes) {
            setInt(Constants.LevelStatistic.TypePlayTimes.pvp, pvpPlayTimes);
        }
    }

    //------------辅助------------

    private static int getInt(String key) {
        return getInt(key, 0);
    }

    private static int getInt(String key, int defValue) {
        // Each call looks the preferences file up by name. Reads and writes through it see one
        // shared key space.
        SharedPreferences sp = context.getSharedPreferences(Constants.FILE_NAME, Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }

    private static void setInt(String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(Constants.FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so an
        // immediate getInt already sees the new value.
        editor.apply();
    }

    //------------常量------------

    /**
     * 常量
     */
    private static final class Constants {
        //文件名
        private static final String FILE_NAME = "zdu_213";

        //游戏配置
        private static final class GameConfig {
            /**
             * A key only needs to be unique within this file.
             */
            private static final String userId = "b1";
        }

        //关卡数据
        private static final class LevelData {
            private static final String lastShowLevel = "lastShowLevel";
        }

        //关卡统计
        private static final class LevelStatistic {
            //不同游戏类型次数
            private static final class TypePlayTimes {
                private static final String vsAi8 = "a1";
                private static final String pvp = "a2";
            }
        }
    }
}
