/*
 * Compile-time switches grouped under Config; because they are static final constants, code that
 * reads them has their values inlined.
 */
package com.brirenix.pool.zgutils;

public class ZGConstants {
    public static final class Config {
        //是否是测试
        public static final boolean isTest = true;
        //是否打开所有关卡
        public static final boolean isOpenAllStage = false;
        //是否使用新的关卡类型
        public static final boolean isUseNewStageType = true;
        //是否显示引导第2步？
        public static final boolean isShowGuideStep2 = true;
    }
}
