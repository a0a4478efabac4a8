/*
 * Lists integer event ids 7 to 21. Passed to ZmlStatisticsUtils.onEvent, each id minus 7 picks a
 * spare-list slot, so boost_click fills slot 0 and click_oneTapBoost fills slot 14.
 */
package com.belvalix.ZMLStatistics;

public class ZmlReturnSdkConstants {
    /**
     * The ids must stay distinct, because two equal ids would count into one slot.
     */
    public static class EventName {
        /**
         * 点击加速
         */
        public static int boost_click = 7;

        public static int boost_without_access = 8;

        public static int open_access = 9;

        /**
         * 加速结果
         */
        public static int boost_result = 10;

        /**
         * 打开通知栏 广告
         */
        public static int show_push_ad = 11;

        /**
         * 点击通知栏 广告
         */
        public static int click_push_ad = 12;

        /**
         * 打开通知栏 清理
         */
        public static int show_push_clean = 13;

        /**
         * 点击通知栏 清理
         */
        public static int click_push_clean = 14;

        /**
         * 打开充电锁屏 广告
         */
        public static int show_charging_lock = 15;

        public static int click_five_start = 16;

        /**
         * 关闭充电锁屏 广告
         */
        public static int close_charging_lock = 17;

        public static int close_charging_ad = 18;

        public static int close_push_ad = 19;

        public static int close_push_clean = 20;

        /**
         * 点击一键加速 按钮
         */
        public static int click_oneTapBoost = 21;
    }
}
