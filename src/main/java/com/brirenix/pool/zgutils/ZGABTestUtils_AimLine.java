package com.brirenix.pool.zgutils;

import android.content.Context;

import com.brirenix.pool.ZGLogUtils;

public class ZGABTestUtils_AimLine {
    /**
     * Users with an id below 500 get the aim line; every other id does not.
     */
    public static boolean openAimLine(Context context) {
        int userId = ZGABTestUtils.getUserId(context);
        log("openAimLine", "userId=" + userId);
        return userId < 500;
    }

    private static void log(String methodName, String msg) {
        ZGLogUtils.log("ZGABTestUtils_AimLine", methodName, msg);
    }
}
