/*
 * Loads the trunk and branch string arrays from resources into static fields, once per process.
 */
package com.haibin.calendarview;

import android.content.Context;

import com.ralvovio.demo.R;

/**
 * trunk 与 branch 字符串数组, 只加载一次
 */
public final class TrunkBranchAnnals {

    private static String[] trunkStrings, branchStrings;

    public static void init(Context context) {
        // Only trunkStrings is tested, but both arrays are assigned together, so any init after
        // the first returns at once.
        if (trunkStrings != null) {
            return;
        }
        trunkStrings = context.getResources().getStringArray(R.array.trunk_string_array);
        branchStrings = context.getResources().getStringArray(R.array.branch_string_array);
    }

}
