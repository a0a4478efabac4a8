/*
 * Times how long the player spends in each game mode and reports entries and durations as
 * ZmlMainRedSdk events. onOneGameStart picks the mode from the concrete rule type, stamps a start
 * time and sends an entry event. onOneGameEnd uses the same classification: it adds the elapsed
 * time to a running total, reports the total in seconds and saves it. Totals live in a map that is
 * loaded from preferences on the first end event and written back after each update. init must
 * supply a context before either method runs. The instanceof order decides the mode when a rule
 * matches more than one type.
 */
package com.brirenix.pool.zgutils.statistic;

import android.content.Context;
import android.content.SharedPreferences;

import com.brirenix.pool.ZGLogUtils;
import com.brirenix.pool.rules.LevelRule;
import com.brirenix.pool.rules.PVP8Ball;
import com.brirenix.pool.rules.PoolRule;
import com.brirenix.pool.rules.TutorialRule;
import com.belvalix.ZMLStatistics.ZmlMainRedSdk;
import com.belvalix.ZMLStatistics.ZmlMainRedSdkConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the context shared by every nested statistics class.
 */
public class ZGStatisticUtils {
    private static Context context;

    public static void init(Context context) {
        ZGStatisticUtils.context = context;
    }

    private static void log(String methodName, String msg) {
        ZGLogUtils.log("ZGStatisticUtils", methodName, msg);
    }

    //====================辅助====================

    private static final class DataUtils {

    }

    //====================游戏模式====================

    /**
     * 游戏模式相关统计
     */
    public static final class InGameModeTime {
        /**
         * Zero means no game of that mode has started since the process began. A stamp is not
         * cleared when its game ends.
         */
        private static long levelStartTime, vsStartTime, pvpStartTime;//游戏起始时间

        /**
         * 游戏中各种模式的累计耗时（毫秒）。
         */
        private static Map<String, Long> mapGameModeTime = null;

        public static void onOneGameStart(PoolRule poolRule) {
            //<<<加入游戏耗时统计>>>
            if (poolRule instanceof LevelRule) {
                log("onOneGameStart", "level");
                levelStartTime = System.currentTimeMillis();
                // The entry event is sent for every level game. No timing has to succeed first.
                ZmlMainRedSdk.onEvent(context, ZmlMainRedSdkConstants.EventName_enterGameLevel);
            } else if (poolRule instanceof PVP8Ball) {
                log("onOneGameStart", "pvp");
                pvpStartTime = System.currentTimeMillis();
                ZmlMainRedSdk.onEvent(context, ZmlMainRedSdkConstants.EventName_enterGamePvp);
            } else if (poolRule instanceof TutorialRule) {
                log("onOneGameStart", "tutorial");
            } else {
                // Any rule that matches none of the three types counts as vs, including a null
                // rule, because instanceof is false for null.
                log("onOneGameStart", "vs");
                vsStartTime = System.currentTimeMillis();
                ZmlMainRedSdk.onEvent(context, ZmlMainRedSdkConstants.EventName_enterGameVS);
            }
        }

        public static void onOneGameEnd(PoolRule poolRule) {
            //<<<加入游戏耗时统计>>>
            if (poolRule instanceof LevelRule) {
                // Skips the end of a level game if no level start has been stamped since launch,
                // so a bogus elapsed time is never added.
                if (levelStartTime != 0) { //肯定有起始时间
                    initGameModeTimeMap();
                    log("onOneGameEnd", "now=" + System.currentTimeMillis() + ", start=" + levelStartTime + ", map=" + mapGameModeTime.get(Constants.SP.InGameModeTime.level));
                    // Example: start 10000, now 70000 and a stored total of 120000 give 60000 +
                    // 120000 = 180000 ms.
                    long level = System.currentTimeMillis() - levelStartTime + mapGameModeTime.get(Constants.SP.InGameModeTime.level);
                    mapGameModeTime.put(Constants.SP.InGameModeTime.level, level);
                    //Red埋点
                    ZmlMainRedSdk.onEvent(context, ZmlMainRedSdkConstants.EventName_inLevelTime, (int) (level / 1000));
                    //保存
                    saveGameModeTime();
                    log("onOneGameEnd", mapGameModeTime.toString());
                }
            } else if (poolRule instanceof PVP8Ball) {
                if (pvpStartTime != 0) { //肯定有起始时间
                    initGameModeTimeMap();
                    long pvp = System.currentTimeMillis() - pvpStartTime + mapGameModeTime.get(Constants.SP.InGameModeTime.pvp);
                    mapGameModeTime.put(Constants.SP.InGameModeTime.pvp, pvp);
                    //Red埋点
                    ZmlMainRedSdk.onEvent(context, ZmlMainRedSdkConstants.EventName_inPvpTime, (int) (pvp / 1000));
                    //保存
                    saveGameModeTime();
                    log("onOneGameEnd", mapGameModeTime.toString());
                }
            } else if (!(poolRule instanceof TutorialRule)) {
                if (vsStartTime != 0) { //肯定有起始时间
                    initGameModeTimeMap();
                    long vs = System.currentTimeMillis() - vsStartTime + mapGameModeTime.get(Constants.SP.InGameModeTime.vs);
                    mapGameModeTime.put(Constants.SP.InGameModeTime.vs, vs);
                    //Red埋点
                    ZmlMainRedSdk.onEvent(context, ZmlMainRedSdkConstants.EventName_inVsTime, (int) (vs / 1000));
                    //保存
                    saveGameModeTime();
                    log("onOneGameEnd", mapGameModeTime.toString());
                }
            }
        }

        /**
         * Reads the stored totals only once per process; after that the in-memory map is the
         * source of truth.
         */
        private static void initGameModeTimeMap() {
            if (mapGameModeTime == null) { //初始化
                // Missing keys default to 0, so a fresh install starts every total at zero.
                SharedPreferences sp = context.getSharedPreferences(Constants.SP.fileName, Context.MODE_PRIVATE);
                Long vs = sp.getLong(Constants.SP.InGameModeTime.vs, 0);
                Long level = sp.getLong(Constants.SP.InGameModeTime.level, 0);
                Long pvp = sp.getLong(Constants.SP.InGameModeTime.pvp, 0);

                mapGameModeTime = new HashMap<>();
                mapGameModeTime.put(Constants.SP.InGameModeTime.vs, vs);
                mapGameModeTime.put(Constants.SP.InGameModeTime.level, level);
                mapGameModeTime.put(Constants.SP.InGameModeTime.pvp, pvp);
            }
        }

        private static void saveGameModeTime() {
            // Returns if no total has been loaded yet, so the file is never written with empty
            // values.
            if (mapGameModeTime == null) return;
            SharedPreferences.Editor editor = context.getSharedPreferences(Constants.SP.fileName, Context.MODE_PRIVATE).edit();
            // All three totals are rewritten even when only one changed.
            editor.putLong(Constants.SP.InGameModeTime.vs, mapGameModeTime.get(Constants.SP.InGameModeTime.vs));
            editor.putLong(Constants.SP.InGameModeTime.level, mapGameModeTime.get(Constants.SP.InGameModeTime.level));
            editor.putLong(Constants.SP.InGameModeTime.pvp, mapGameModeTime.get(Constants.SP.InGameModeTime.pvp));
            editor.apply();
        }
    }

    //====================游戏操作====================

    /**
     * 游戏操作相关统计
     */
    public static final class InGameOperation {
        public static void onOneLittleAdjust() {
            // Reported with no attached value, unlike the timing events.
            ZmlMainRedSdk.onEvent(context, 14);
        }

        public static void onOnePBallAdjust() {
            ZmlMainRedSdk.onEvent(context, 15);
        }
    }

    //====================自定义内容====================

    private static final class Constants {
        private static final class SP {
            /**
             * This is a different file from the one ZGDataUtils uses, so the short keys here can
             * repeat names used there without clashing.
             */
            private static final String fileName = "zgigmtu_238";

            private static final class InGameModeTime {
                private static final String vs = "a1";
                private static final String level = "a2";
                private static final String pvp = "a3";
            }
        }
    }
}
