/*
 * Holds integer event ids 7 to 13, on the same base as ZmlMainRedSdk.Constants.EventName, whose
 * reporting subtracts 7 to get a spare-list index.
 */
package com.belvalix.ZMLStatistics;

public class ZmlMainRedSdkConstants {
    /**
     * 默认瞄准线的开启状态
     */
    public static int EventName_defaultOpenAimLine = 7;

    public static int EventName_inVsTime = 8;

    /**
     * 进入关卡关卡时间
     */
    public static int EventName_inLevelTime = 9;

    /**
     * 进入pvp时间
     */
    public static int EventName_inPvpTime = 10;

    public static int EventName_enterGameVS = 11;

    /**
     * 进入关卡次数
     */
    public static int EventName_enterGameLevel = 12;

    /**
     * 进入pvp次数
     */
    public static int EventName_enterGamePvp = 13;
}
