/*
 * Reports game analytics through the imported Statistics and Return classes. init must run first,
 * because it sets the shared static context that the counters, the device id and the level-end
 * averages read. Integer event ids are logged and written to Return's spare int list at index id
 * minus 7, either as a given value or as a persisted running count. Level sessions flow from the
 * Temp_Statistic helpers into statistics_levelInfoEvent, which puts the A/B user group on the
 * level type before calling Statistics.levelInfoEvent. LevelInfo gathers per-level play counters
 * on the local player's turn and at level end folds them into stored lifetime totals to report
 * per-level averages.
 */
package com.belvalix.ZMLStatistics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.brirenix.pool.ZGLogUtils;
import com.brirenix.pool.scene.GameScene;
import com.brirenix.pool.zgutils.ZGABTestUtils;
import com.brirenix.pool.zgutils.ZGDataUtils;
import com.belvalix.redreturnsdk.Return;
import com.belvalix.redstatisticssdk.main.Statistics;

public class ZmlMainRedSdk {
    /**
     * Application context stored by init; it stays null until init runs, and onSumEvent,
     * getDeviceUDID and LevelInfo.onLevelFinished all read it.
     */
    private static Context context;
    private static int userId = -1;

    public static void init(Activity activity) {
        context = activity.getApplicationContext();

        // 调用统计统计函数
        Statistics.init(activity);

        Return.setLogMode(false);
        Return.init(activity.getApplicationContext());

        // Both helpers must be initialised before the user group is read from ZGABTestUtils just
        // below.
        ZGDataUtils.init(activity.getApplicationContext());
        ZGABTestUtils.init(activity.getApplicationContext());

        // The same A/B group value is read again for every level record by
        // getLevelTypeForStatistic.
        int redSdkUserGroup = ZGABTestUtils.getRedSdkUserGroup().getValue();
        log("init", "red user group = " + redSdkUserGroup + ", user id = " + ZGDataUtils.GameConfig.getUserId());

        // The group goes to Return as its group setting and, through onEvent, as event 22, which
        // lands at spare index 15.
        Return.setGroup1_10(redSdkUserGroup);
        onEvent(Constants.EventName.GameConfig.redSdkUserGroup, redSdkUserGroup);
    }


    /**
     * Activity lifecycle forwarding: onResume and onPause pass straight to Return with no state of
     * their own.
     */
    public static void onResume() {
        Return.onResume();
    }
    public static void onPause() {
        Return.onPause();
    }



    /**
     * Returns the platform ANDROID_ID through the stored context, so init must have run.
     */
    public static String getDeviceUDID() {
        return Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
    /**
     * The channel is held by Return; getChannel reads it back from there.
     */
    public static void setChannel(String channel) {
        Return.setChannel(channel);
    }
    public static String getChannel() {
        return Return.getChannel();
    }
    /**
     * The only place this class writes a spare-list slot; onEvent supplies the already shifted
     * index.
     */
    private static void setIntSpareListForIndex(int idx,int num){
        Return.setIntSpareListForIndex(idx,num);
    }

    /**
     * Keeps a lifetime count per event in ZmlDataUtils under the key "a_" plus the id. It adds
     * one, reports the new total and only then stores it. For example, with 5 stored for
     * littleAdjust (11) it reports 6 at spare index 4 and saves 6.
     */
    public static void onSumEvent(int eventType) {
        int num = ZmlDataUtils.RedReturnSdk.getEventNum(context, "a_" + eventType);
        num++;
        onEvent(eventType, num);
        ZmlDataUtils.RedReturnSdk.setEventNum(context, "a_" + eventType, num);
    }
    /**
     * Logs the id with its name, then writes the value at spare index eventType - 7, so ids start
     * at 7: EnterGame.pvp (10) goes to index 3 and avgPotBall_0 (27) to index 20.
     */
    public static void onEvent(int eventType, int num) {
        log("onEvent", "eventType = " + eventType + ", name = " + Constants.getEventNameString(eventType) + ", value = " + num);
        setIntSpareListForIndex(eventType - 7, num);
    }

    /**
     * Same persisted count as onSumEvent, done by ZmlStatisticsUtils without the log line.
     */
    public static void onEvent(Context c, int eventType) {
        ZmlStatisticsUtils.onEvent(c, eventType);
    }

    /**
     * The context is not used; this only forwards to onEvent(eventType, num).
     */
    public static void onEvent(Context c, int eventType, int num) {
        onEvent(eventType, num);
    }


    /**
     * Builds one level record. It maps levelState to a label for the log and sends the record with
     * the grouped type from getLevelTypeForStatistic to Statistics.levelInfoEvent.
     */
    private static void statistics_levelInfoEvent(int levelType, int level, int levelState, int moves, int score, int star, int curLevelSkill, int skillLv) {
        int levelTypeForStatistic = getLevelTypeForStatistic(levelType);

        // Stays "unknown" when levelState matches none of the four Statistics state constants.
        String levelStateString = "unknown";
        if (levelState == Statistics.newLevelState_start) {
            levelStateString = "start";
        }
        if (levelState == Statistics.newLevelState_finish) {
            levelStateString = "finish";
        }
        if (levelState == Statistics.newLevelState_fail) {
            levelStateString = "fail";
        }
        if (levelState == Statistics.newLevelState_quit) {
            levelStateString = "quit";
        }
        // The log pairs each Statistics parameter with the metric the callers put in it: moves
        // carries useCue, score potBall_0, star pBallAdjust, curLevelSkill maxCombo and skillLv
        // littleAdjust.
        String msg = "{\n" +
                "\tlevelType = " + levelType + "\t levelType = " + levelTypeForStatistic + "\tname = " + Constants.getStatisticLevelTypeString(levelType) + "\n" +
                "\tlevel = " + level + "\n" +
                "\tlevelState = " + levelState + "\t name = " + levelStateString + "\n" +
                "\tmoves = " + "useCue" + " = " + moves + "\n" +
                "\tscore = " + "potBall_0" + " = " + score + "\n" +
                "\tstar = " + "pBallAdjust" + " = " + star + "\n" +
                "\tcurLevelSkill = " + "maxCombo" + " = " + curLevelSkill + "\n" +
                "\tskillLv = " + "littleAdjust" + " = " + skillLv +
                "\n}";
        log("statistics_levelInfoEvent", msg);
        // Each record carries the id from ZmlDataUtils.getRandomUUID(context), which again needs
        // init to have set context.
        Statistics.levelInfoEvent(ZmlDataUtils.getRandomUUID(context), levelTypeForStatistic, level, levelState, moves, score, star, curLevelSkill, skillLv, "");
    }

    /**
     * Packs the A/B group into the hundreds: group 3 with level type 2 gives 302, which keeps
     * groups apart while the type stays below 100.
     */
    private static int getLevelTypeForStatistic(int levelType) {
        int redSdkUserGroup = ZGABTestUtils.getRedSdkUserGroup().getValue();
        return redSdkUserGroup * 100 + levelType;
    }


    // 普通的日志打印
    private static void log(String methodName, String msg) {
        // Tags these lines with this class name; the nested Temp_Statistic_20170220 uses its own
        // tag.
        ZGLogUtils.log("ZmlMainRedSdk", methodName, msg);
    }



    // 关卡类型：1 新手引导，2 关卡，3 旧关卡，4 vsAi8，5 pvp，11 没有 step_2 的新手引导
    public static final class Temp_Statistic_20170220 {
        /**
         * Level number for the vsAi8 session. It is set at start from the persisted play count and
         * reused by finish, fail and quit, and stays 0 if no start ran in this process.
         */
        private static int vsAi8PlayTimes=0;
        /**
         * Same role as vsAi8PlayTimes, for pvp sessions.
         */
        private static int pvpPlayTimes=0;
        /**
         * Reads the stored vsAi8 play count, adds one and saves it before reporting, so the n-th
         * match ever started is reported as level n under type 4.
         */
        public static void vsAi8Start() {
            vsAi8PlayTimes=ZGDataUtils.LevelStatistic.getVsAi8PlayTimes();
            vsAi8PlayTimes++;
            ZGDataUtils.LevelStatistic.setVsAi8PlayTimes(vsAi8PlayTimes);

            statistics_levelStart(4, vsAi8PlayTimes);
        }
        /**
         * Reports the current LevelInfo counters. Calls made before LevelInfo.onLevelFinished see
         * this level only, because that method adds the stored lifetime totals into the same
         * fields.
         */
        public static void vsAi8Finished() {
            statistics_levelFinish(4, vsAi8PlayTimes, LevelInfo.getUseCue(), LevelInfo.getLittleAdjust(), LevelInfo.getpBall(), LevelInfo.getCombo());
        }
        public static void vsAi8Fail() {
            statistics_levelFail(4, vsAi8PlayTimes, LevelInfo.getUseCue(), LevelInfo.getLittleAdjust(), LevelInfo.getpBall(), LevelInfo.getCombo());
        }
        public static void vsAi8Quit() {
            statistics_levelQuit(4, vsAi8PlayTimes, LevelInfo.getUseCue(), LevelInfo.getLittleAdjust(), LevelInfo.getpBall(), LevelInfo.getCombo());
        }

        /**
         * Mirrors vsAi8Start with the persisted pvp count under type 5.
         */
        public static void pvpStart() {
            pvpPlayTimes = ZGDataUtils.LevelStatistic.getPvpPlayTimes();
            pvpPlayTimes++;
            ZGDataUtils.LevelStatistic.setPvpPlayTimes(pvpPlayTimes);

            statistics_levelStart(5, pvpPlayTimes);
        }
        public static void pvpFinished() {
            statistics_levelFinish(5, pvpPlayTimes, LevelInfo.getUseCue(), LevelInfo.getLittleAdjust(), LevelInfo.getpBall(), LevelInfo.getCombo());
        }
        public static void pvpFail() {
            statistics_levelFail(5, pvpPlayTimes, LevelInfo.getUseCue(), LevelInfo.getLittleAdjust(), LevelInfo.getpBall(), LevelInfo.getCombo());
        }
        public static void pvpQuit() {
            statistics_levelQuit(5, pvpPlayTimes, LevelInfo.getUseCue(), LevelInfo.getLittleAdjust(), LevelInfo.getpBall(), LevelInfo.getCombo());
        }

        /**
         * Picks type 1 when the guide shows step 2 and type 11 otherwise. tutorialFinish makes the
         * same check, so a start and its finish share a type.
         */
        public static void tutorialStart() {
            if (ZGABTestUtils.GameConfig.showGuideStep2()){
                statistics_levelStart(1, 1);
            }
            else{
                statistics_levelStart(11, 1);
            }
        }
        /**
         * The second step is always level 2 under type 1.
         */
        public static void tutorial2Start() {
            statistics_levelStart(1, 2);
        }
        public static void tutorialFinish() {
            if (ZGABTestUtils.GameConfig.showGuideStep2()){
                statistics_levelFinish(1, 1, LevelInfo.getUseCue(), LevelInfo.getLittleAdjust(), LevelInfo.getpBall(), LevelInfo.getCombo());
            }
            else{
                statistics_levelFinish(11, 1, LevelInfo.getUseCue(), LevelInfo.getLittleAdjust(), LevelInfo.getpBall(), LevelInfo.getCombo());
            }
        }
        public static void tutorial2Finish() {
            statistics_levelFinish(1, 2, LevelInfo.getUseCue(), LevelInfo.getLittleAdjust(), LevelInfo.getpBall(), LevelInfo.getCombo());
        }


        /**
         * Logs a label for the type, showing the default label for unmatched types. It then sends
         * a start record with every metric slot set to 0.
         */
        public static void statistics_levelStart(int levelType, int level) {
            switch (levelType) {
                case 1: {
                    log("statistics_levelStart", "tutorial, level=" + level);
                    break;
                }
                case 2: {
                    log("statistics_levelStart", "level, level=" + level);
                    break;
                }
                case 3: {
                    log("statistics_levelStart", "level_old, level=" + level);
                    break;
                }
                case 4: {
                    log("statistics_levelStart", "vsAi8, level=" + level);
                    break;
                }
                case 5: {
                    log("statistics_levelStart", "pvp, level=" + level);
                    break;
                }
                case 11: {
                    log("statistics_levelStart", "tutorial_noStep_2, level=" + level);
                    break;
                }
                default: {
                    log("statistics_levelStart", "unkonwn, level=" + level);
                    break;
                }
            }
            statistics_levelInfoEvent(levelType, level, Statistics.newLevelState_start, 0, 0, 0, 0, 0);
        }
        /**
         * Sends a finish record with the score slot fixed at 0, so the pot-ball count is not
         * reported here, then logs the values through print.
         */
        public static void statistics_levelFinish(int levelType, int level, int useCue, int littleAdjust, int pBallAdjust, int maxCombo) {
            statistics_levelInfoEvent(levelType, level, Statistics.newLevelState_finish, useCue, 0, pBallAdjust, maxCombo, littleAdjust);
            print(1, levelType, level, useCue, littleAdjust, pBallAdjust, maxCombo);
        }
        /**
         * As statistics_levelFinish, but with the fail state and print code 2.
         */
        public static void statistics_levelFail(int levelType, int level, int useCue, int littleAdjust, int pBallAdjust, int maxCombo) {
            statistics_levelInfoEvent(levelType, level, Statistics.newLevelState_fail, useCue, 0, pBallAdjust, maxCombo, littleAdjust);
            print(2, levelType, level, useCue, littleAdjust, pBallAdjust, maxCombo);
        }
        /**
         * As statistics_levelFinish, but with the quit state and print code 3.
         */
        public static void statistics_levelQuit(int levelType, int level, int useCue, int littleAdjust, int pBallAdjust, int maxCombo) {
            statistics_levelInfoEvent(levelType, level, Statistics.newLevelState_quit, useCue, 0, pBallAdjust, maxCombo, littleAdjust);
            print(3, levelType, level, useCue, littleAdjust, pBallAdjust, maxCombo);
        }
        /**
         * Log only. finishType 1, 2 and 3 map to finish, fail and quit, and levelType uses the
         * labels of statistics_levelStart; any other value leaves that part empty.
         */
        private static void print(int finishType, int levelType, int level, int useCue, int littleAdjust, int pBallAdjust, int maxCombo) {
            String finishStr = "";
            switch (finishType) {
                case 1: {
                    finishStr = "finish";
                    break;
                }
                case 2: {
                    finishStr = "fail";
                    break;
                }
                case 3: {
                    finishStr = "quit";
                    break;
                }
            }
            String levelStr = "";
            switch (levelType) {
                case 1: {
                    levelStr = "tutorial";
                    break;
                }
                case 2: {
                    levelStr = "level";
                    break;
                }
                case 3: {
                    levelStr = "level_old";
                    break;
                }
                case 4: {
                    levelStr = "vsAi8";
                    break;
                }
                case 5: {
                    levelStr = "pvp";
                    break;
                }
                case 11: {
                    levelStr = "tutorial_noStep_2";
                    break;
                }
            }
            log("print", finishStr + "_" + levelStr + " level=" + level + ", useCue=" + useCue + ", littleAdjust=" + littleAdjust + ", pBallAdjust" + pBallAdjust + ", maxCombo=" + maxCombo);
        }


        private static void log(String methodName, String msg) {
            ZGLogUtils.log("Temp_Statistic_20170220", methodName, msg);
        }
    }

    /**
     * Reports sessions with the codes from Constants.StatisticLevelType. Unlike
     * Temp_Statistic_20170220, it reads every metric, the pot-ball count included, straight from
     * LevelInfo at the moment of the call.
     */
    public static final class Temp_Statistic_20170302 {
        public static void statistics_levelStart(int levelType, int level) {
            statistics_levelInfoEvent(levelType, level, Statistics.newLevelState_start, 0, 0, 0, 0, 0);
        }
        public static void statistics_levelFinish(int levelType, int level) {
            statistics_levelInfoEvent(levelType, level, Statistics.newLevelState_finish, LevelInfo.getUseCue(), LevelInfo.getPotBall_0(), LevelInfo.getpBall(), LevelInfo.getCombo(), LevelInfo.getLittleAdjust());
        }
        public static void statistics_levelFail(int levelType, int level) {
            statistics_levelInfoEvent(levelType, level, Statistics.newLevelState_fail, LevelInfo.getUseCue(), LevelInfo.getPotBall_0(), LevelInfo.getpBall(), LevelInfo.getCombo(), LevelInfo.getLittleAdjust());
        }
        public static void statistics_levelQuit(int levelType, int level) {
            statistics_levelInfoEvent(levelType, level, Statistics.newLevelState_quit, LevelInfo.getUseCue(), LevelInfo.getPotBall_0(), LevelInfo.getpBall(), LevelInfo.getCombo(), LevelInfo.getLittleAdjust());
        }

        /**
         * The tutorial step number is sent as the level.
         */
        public static final class Tutorial {
            public static void start(int step) {
                statistics_levelStart(Constants.StatisticLevelType.tutorial, step);
            }
            public static void finish(int step) {
                statistics_levelFinish(Constants.StatisticLevelType.tutorial, step);
            }
        }

        public static final  class Level {
            public static void start(int level) {
                statistics_levelStart(Constants.StatisticLevelType.level, level);
            }
            public static void finished(int level) {
                statistics_levelFinish(Constants.StatisticLevelType.level, level);
            }
            public static void fail(int level) {
                statistics_levelFail(Constants.StatisticLevelType.level, level);
            }
            public static void quit(int level) {
                statistics_levelQuit(Constants.StatisticLevelType.level, level);
            }
        }
        /**
         * Shares the persisted vsAi8 play count with Temp_Statistic_20170220.vsAi8Start, so starts
         * from either class advance one number. Each class keeps its own copy for its later finish
         * calls.
         */
        public static final class VsAI8 {
            private static int vsAi8PlayTimes=0;

            public static void start() {
                vsAi8PlayTimes=ZGDataUtils.LevelStatistic.getVsAi8PlayTimes();
                vsAi8PlayTimes++;
                ZGDataUtils.LevelStatistic.setVsAi8PlayTimes(vsAi8PlayTimes);

                statistics_levelStart(Constants.StatisticLevelType.vsAi8, vsAi8PlayTimes);
            }
            public static void finish() {
                statistics_levelFinish(Constants.StatisticLevelType.vsAi8, vsAi8PlayTimes);
            }
            public static void fail() {
                statistics_levelFail(Constants.StatisticLevelType.vsAi8, vsAi8PlayTimes);
            }
            public static void quit() {
                statistics_levelQuit(Constants.StatisticLevelType.vsAi8, vsAi8PlayTimes);
            }
        }
        /**
         * Same pattern as VsAI8, using the persisted pvp play count.
         */
        public static final class Pvp {
            private static int pvpPlayTimes=0;

            public static void start() {
                pvpPlayTimes = ZGDataUtils.LevelStatistic.getPvpPlayTimes();
                pvpPlayTimes++;
                ZGDataUtils.LevelStatistic.setPvpPlayTimes(pvpPlayTimes);

                statistics_levelStart(Constants.StatisticLevelType.pvp, pvpPlayTimes);
            }
            public static void finished() {
                statistics_levelFinish(Constants.StatisticLevelType.pvp, pvpPlayTimes);
            }
            public static void fail() {
                statistics_levelFail(Constants.StatisticLevelType.pvp, pvpPlayTimes);
            }
            public static void quit() {
                statistics_levelQuit(Constants.StatisticLevelType.pvp, pvpPlayTimes);
            }
        }
    }
    public static final class Constants {
        /**
         * Level type codes 1 to 4 used by Temp_Statistic_20170302; getLevelTypeForStatistic adds
         * the user group times 100 to them.
         */
        public static final class StatisticLevelType {
            public static final int tutorial = 1;
            public static final int level = 2;
            public static final int vsAi8 = 3;
            public static final int pvp = 4;
        }
        /**
         * Holds the same values as StatisticLevelType under another name.
         */
        public static final class StatisticEventType {
            public static final int tutorial = StatisticLevelType.tutorial;
            public static final int level = StatisticLevelType.level;
            public static final int vsAi8 = StatisticLevelType.vsAi8;
            public static final int pvp = StatisticLevelType.pvp;
        }
        /**
         * Event ids for onEvent and onSumEvent. Each id minus 7 is its spare-list index in Return,
         * so ids 7 to 27 fill indexes 0 to 20, and two equal ids would write one slot.
         */
        public static final class EventName {
            public static final class DefaultGameConfig {
                /**
                 * getEventNameString has no case for 21, so this id logs under the default name.
                 */
                public static final int showGuideStep2 = 21;
            }
            public static final class EnterGame {
                public static final int vsAi8 = 7;
                public static final int level = 8;
                public static final int pvp = 10;
            }
            public static final class GameConfig {
                public static final int redSdkUserGroup = 22;
            }
            public static final class InGameOperation {
                public static final int littleAdjust = 11;
                public static final int pBallAdjust = 12;
                public static final int freeBall = 23; // 自由球
            }
            public static final class LevelInfo {
                public static final int avgLittleAdjust = 13; // 平均每关微调次数
                public static final int avgPBallAdjust = 14; // 平均每关打母球次数
                public static final int avgWinRate = 15;     // 平均每关胜率
                public static final int avgBallIn = 16;      // 平均每个球一杆进几个
                public static final int avgUseCue = 17;      // 平均每关挥杆次数
                public static final int avgMaxCombo = 18;    // 平均每关最大连击数
                public static final int avgPotBall_0 = 27;   // 平均每关自由球次数
            }
            public static final class Level {
                public static final int enterLevelTimes = 19;       // 进入关卡次数
                public static final int replayOneStage = 20;        // 同一关重玩次数
                public static final int winTimes = 24;              // 胜利次数
                public static final int loseTimes = 25;             // 失败次数
                public static final int maxLevel = 26;              // 最大关卡数
            }
        }

        /**
         * Used only for log text; any id without a case, such as 9 or 21, keeps the default
         * string.
         */
        private static String getEventNameString(int eventType) {
            String string = "unkonwn";
            switch (eventType) {
                case EventName.GameConfig.redSdkUserGroup: {
                    string = "GameConfig_redSdkUserGroup";
                    break;
                }
                case EventName.EnterGame.vsAi8: {
                    string = "EnterGame_vsAi8";
                    break;
                }
                case EventName.EnterGame.level: {
                    string = "EnterGame_level";
                    break;
                }
                case EventName.EnterGame.pvp: {
                    string = "EnterGame_pvp";
                    break;
                }
                case EventName.InGameOperation.littleAdjust: {
                    string = "InGameOperation_littleAdjust";
                    break;
                }
                case EventName.InGameOperation.pBallAdjust: {
                    string = "InGameOperation_pBallAdjust";
                    break;
                }
                case EventName.InGameOperation.freeBall: {
                    string = "InGameOperation_freeBall";
                    break;
                }
                case EventName.LevelInfo.avgLittleAdjust: {
                    string = "LevelInfo_avgLittleAdjust";
                    break;
                }
                case EventName.LevelInfo.avgPBallAdjust: {
                    string = "LevelInfo_avgPBallAdjust";
                    break;
                }
                case EventName.LevelInfo.avgWinRate: {
                    string = "LevelInfo_avgWinRate";
                    break;
                }
                case EventName.LevelInfo.avgBallIn: {
                    string = "LevelInfo_avgBallIn";
                    break;
                }
                case EventName.LevelInfo.avgUseCue: {
                    string = "LevelInfo_avgUseCue";
                    break;
                }
                case EventName.LevelInfo.avgMaxCombo: {
                    string = "LevelInfo_avgMaxCombo";
                    break;
                }
                case EventName.LevelInfo.avgPotBall_0: {
                    string = "LevelInfo_avgPotBall_0";
                    break;
                }
                case EventName.Level.enterLevelTimes: {
                    string = "Level_enterLevelTimes";
                    break;
                }
                case EventName.Level.replayOneStage: {
                    string = "Level_replayOneStage";
                    break;
                }
                case EventName.Level.winTimes: {
                    string = "Level_winTimes";
                    break;
                }
                case EventName.Level.loseTimes: {
                    string = "Level_loseTimes";
                    break;
                }
                case EventName.Level.maxLevel: {
                    string = "Level_maxLevel";
                    break;
                }
            }
            return string;
        }

        /**
         * Log label for the raw level type before grouping; values outside 1 to 4 stay "unknown".
         */
        private static String getStatisticLevelTypeString(int levelType) {
            String string = "unknown";
            switch (levelType) {
                case Constants.StatisticLevelType.tutorial: {
                    string = "tutrial";
                    break;
                }
                case Constants.StatisticLevelType.level: {
                    string = "level";
                    break;
                }
                case Constants.StatisticLevelType.vsAi8: {
                    string = "vsAi8";
                    break;
                }
                case Constants.StatisticLevelType.pvp: {
                    string = "pvp";
                    break;
                }
            }
            return string;
        }
    }

    /**
     * Holds the counters for the level in progress, counted only on the local player's turn, plus
     * lifetime totals in a private preferences file under the keys below. onLevelStart must run
     * first, since isMyTurn reads the scene it stores.
     */
    public static final class LevelInfo {
        private static final String FILE_NAME = "ZMLMRSLI_32";
        private static final String Key_littleAdjust = "a1";
        private static final String Key_pBall = "a2";
        private static final String Key_win = "a3";
        private static final String Key_ballIn = "a4";
        private static final String Key_useCue = "a5";
        private static final String Key_potBall_0 = "a8"; // 自由球
        private static final String Key_combo = "a7";
        private static final String Key_PlayTimes = "b1";

        /**
         * Scene of the current level; set by onLevelStart and read by isMyTurn.
         */
        private static GameScene gameScene;
        private static int littleAdjust = 0;
        private static int pBall = 0;
        private static int win = 0;
        private static int ballIn = 0;
        private static int useCue = 0;
        private static int potBall_0 = 0; // 自由球
        private static int combo = 0;

        /**
         * Zeroes every counter and remembers the scene; the counters then hold this level only,
         * until onLevelFinished.
         */
        public static void onLevelStart(GameScene gameScene) {
            log("onLevelStart", "");
            littleAdjust = 0;
            pBall = 0;
            win = 0;
            ballIn = 0;
            useCue = 0;
            potBall_0 = 0; // 自由球
            combo = 0;

            LevelInfo.gameScene = gameScene;
        }
        /**
         * Adds each stored total to this level's counter, so the fields become lifetime totals. It
         * then reports each total times 1000 divided by the play count, which keeps three decimals
         * in an int.
         */
        public static void onLevelFinished() {
            SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                    Context.MODE_PRIVATE);

            littleAdjust += sp.getInt(Key_littleAdjust, 0);
            pBall += sp.getInt(Key_pBall, 0);
            win += sp.getInt(Key_win, 0);
            ballIn += sp.getInt(Key_ballIn, 0);
            useCue += sp.getInt(Key_useCue, 0);
            potBall_0 += sp.getInt(Key_potBall_0, 0); // 自由球
            combo += sp.getInt(Key_combo, 0);

            // The stored count plus this level, so it is at least 1 and the divisions below never
            // divide by zero.
            int totalPlayTimes = sp.getInt(Key_PlayTimes, 0);
            totalPlayTimes++;

            // For example, stored littleAdjust 10 plus 2 this level, over 3 earlier plays plus
            // this one, gives 12 * 1000 / 4 = 3000, that is 3.0 per level. The result truncates,
            // and totals above about 2.1 million overflow the multiply.
            onEvent(Constants.EventName.LevelInfo.avgLittleAdjust, (littleAdjust * 1000 / totalPlayTimes));
            onEvent(Constants.EventName.LevelInfo.avgPBallAdjust, (pBall * 1000 / totalPlayTimes));
            onEvent(Constants.EventName.LevelInfo.avgWinRate, (win * 1000 / totalPlayTimes));
            onEvent(Constants.EventName.LevelInfo.avgBallIn, (ballIn * 1000 / totalPlayTimes));
            onEvent(Constants.EventName.LevelInfo.avgUseCue, (useCue * 1000 / totalPlayTimes));
            onEvent(Constants.EventName.LevelInfo.avgPotBall_0, (potBall_0 * 1000 / totalPlayTimes)); // 自由球
            // combo is each level's highest combo, so this averages the best combo per level.
            onEvent(Constants.EventName.LevelInfo.avgMaxCombo, (combo * 1000 / totalPlayTimes));

            // The new totals and play count are written back with apply, which saves
            // asynchronously.
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(Key_littleAdjust, littleAdjust);
            editor.putInt(Key_pBall, pBall);
            editor.putInt(Key_win, win);
            editor.putInt(Key_ballIn, ballIn);
            editor.putInt(Key_useCue, useCue);
            editor.putInt(Key_potBall_0, potBall_0); // 自由球
            editor.putInt(Key_combo, combo);
            editor.putInt(Key_PlayTimes, totalPlayTimes);
            editor.apply();
        }

        /**
         * Counts a fine adjustment twice: a lifetime count through onSumEvent (event 11, index 4)
         * and the per-level field.
         */
        public static void oneLittleAdjust() {
            if (isMyTurn()) {
                log("oneLittleAdjust", "");

                onSumEvent(Constants.EventName.InGameOperation.littleAdjust);

                littleAdjust++;
            }
        }
        /**
         * Same double count for the pBall adjustment, event 12 at index 5.
         */
        public static void onePBall() {
            if (isMyTurn()) {
                log("onePBall", "");

                onSumEvent(Constants.EventName.InGameOperation.pBallAdjust);

                pBall++;
            }
        }
        public static void oneWin() {
            if (isMyTurn()) {
                log("oneWin", "");
                win++;
            }
        }
        /**
         * Adds one potted ball and keeps combo as the highest value seen this level, not a sum;
         * combos 1, 3, 2 leave 3.
         */
        public static void oneBallIn(int combo) {
            if (isMyTurn()) {
                log("oneBallIn", "combo = " + combo);

                ballIn++;

                if (combo > LevelInfo.combo) {
                    LevelInfo.combo = combo;
                }
            }
        }
        public static void oneUseCue() {
            if (isMyTurn()) {
                log("oneUseCue", "");
                useCue++;
            }
        }

        /**
         * Same double count for the pot-ball, event 23 at index 16.
         */
        public static void onePotBall() {
            if (isMyTurn()) {
                log("onePotBall", "");

                onSumEvent(Constants.EventName.InGameOperation.freeBall);

                potBall_0++;
            }
        }

        /**
         * True when the table's current player index is 0; needs onLevelStart to have set the
         * scene.
         */
        public static boolean isMyTurn() {
            return gameScene.table.getRoundState().currentPlayer == 0;
        }

        /**
         * The getters return per-level values until onLevelFinished runs, and lifetime totals
         * after it until the next onLevelStart.
         */
        public static int getBallIn() {
            return ballIn;
        }
        public static int getLittleAdjust() {
            return littleAdjust;
        }
        public static int getpBall() {
            return pBall;
        }
        public static int getPotBall_0() {
            return potBall_0;
        }
        public static int getUseCue() {
            return useCue;
        }
        public static int getWin() {
            return win;
        }
        public static int getCombo() {
            return combo;
        }
    }
}
