/*
 * Assigns each player to an experiment group and answers game-feature questions from that group.
 * The basis is a persisted user id read through ZGDataUtils. getUserId first points ZGDataUtils at
 * the application context and then reads or creates the id. getRedSdkUserGroup reads the id
 * without doing that, so ZGDataUtils must already be initialised before it or any GameConfig
 * switch that calls it runs. The GameConfig switches either test the current group or return fixed
 * answers.
 */
package com.brirenix.pool.zgutils;

import android.content.Context;

import com.brirenix.pool.LevelManager;
import com.brirenix.pool.ZGLogUtils;

public class ZGABTestUtils {
    /**
     * Groups are picked by ordinal (id modulo the number of constants), not by the value passed to
     * each constant.
     */
    public enum GroupType {
        GT_Base(1),
        GT_ReboundLine(2),
        GT_HighLucky(3),
        GT_LowLucky(4),

        ;

        private int value;

        GroupType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    //--------组别--------

    private static Context context;

    public static void init(Context context) {
        ZGABTestUtils.context = context;
    }

    //------------公共API------------

    public static int getUserId(Context context) {
        // Passing the application context keeps ZGDataUtils from holding on to an Activity passed
        // in here.
        ZGDataUtils.init(context.getApplicationContext());
        return ZGDataUtils.GameConfig.getUserId();
    }

    public static boolean openAimLine(Context context) {
        int userId = ZGABTestUtils.getUserId(context);
        log("openAimLine", "userId=" + userId);
        // Ids are drawn from 0 to 9999, so only ids 0 to 499 get the aim line: 500 of the 10000
        // possible values.
        return userId < 500;
    }

    public static GroupType getRedSdkUserGroup() {
        int userId = ZGDataUtils.GameConfig.getUserId();
        // With four groups, id 4321 gives 4321 % 4 = 1, which is GT_ReboundLine; id 4320 gives 0,
        // which is GT_Base. A negative id would make the index negative and throw.
        return GroupType.values()[userId % GroupType.values().length];
    }

    //==========日志==========

    private static void log(String methodName, String msg) {
        ZGLogUtils.log("ZGABTestUtils", methodName, msg);
    }

    //------------游戏控制常量------------

    /**
     * 游戏控制常量。
     */
    public static final class GameConfig {
        //--------------非独立实验组--------------

        public static boolean showReboundLineWithBlocker() {
            // Only members of the rebound-line group get true; every other group falls through to
            // false.
            switch (getRedSdkUserGroup()) {
                case GT_ReboundLine://反弹线
                    return true;
            }

            return false;
        }

        public static int aimOutLinePower() {
            return 2;
        }

        public static boolean showGuideStep1() {
            return true;
        }

        //--------------实验组--------------

        public static boolean useHighLucky() {
            // The high-luck and low-luck groups are separate ordinals, so no id gets both
            // useHighLucky and useLowLucky.
            switch (getRedSdkUserGroup()) {
                case GT_HighLucky:
                    return true;
            }

            return false;
        }

        public static boolean useLowLucky() {
            switch (getRedSdkUserGroup()) {
                case GT_LowLucky:
                    return true;
            }

            return false;
        }

        //--------------独立实验组--------------

        public static LevelManager.StageLevelType useStageLevelType() {
            // Returns the same stage type for every user, whatever their group.
            return LevelManager.StageLevelType.Type_ver_3;
        }

        //使用【引导】第2步？
        public static boolean showGuideStep2() {
            return true;
        }

        public static boolean useStageType2() {
            return false;
        }

        public static boolean chooseAimBallHighAI() {
            return false;
        }

        public static boolean chooseAimBallLowAI() {
            return false;
        }

        //--------------辅助--------------

        private static boolean defaultOpenAimLine() {
            return true;
        }
    }
}
