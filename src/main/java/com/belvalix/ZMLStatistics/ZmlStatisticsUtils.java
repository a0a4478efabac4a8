/*
 * Counts one more occurrence of an event id: it persists the running total in ZmlDataUtils and
 * writes it to Return's spare list at index id minus 7.
 */
package com.belvalix.ZMLStatistics;

import android.content.Context;

import com.belvalix.redreturnsdk.Return;

public class ZmlStatisticsUtils {
    public static void onEvent(Context context, int eventType) {
        int num = ZmlDataUtils.RedReturnSdk.getEventNum(context, "a_" + eventType);
        num++;
        // Event 7 maps to index 0, so ids below 7 would give a negative index.
        Return.setIntSpareListForIndex(eventType - 7, num);
        ZmlDataUtils.RedReturnSdk.setEventNum(context, "a_" + eventType, num);
    }
}
