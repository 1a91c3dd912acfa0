package com.haibin.calendarview;

import android.content.Context;

/**
 * trunk 与 branch 字符串数组, 只加载一次
 */
public final class Oooo000 {

    private static String[] OooO00o, OooO0O0;

    public static void OooO00o(Context context) {
        if (OooO00o != null) {
            return;
        }
        OooO00o = context.getResources().getStringArray(OooOOO0.trunk_string_array);
        OooO0O0 = context.getResources().getStringArray(OooOOO0.branch_string_array);
    }

}
