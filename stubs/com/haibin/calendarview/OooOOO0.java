// Stand-in for the calendar view library's array resources (com.haibin:calendarview): the stems and branches of
// the sexagenary cycle, in the app's res/values/arrays.xml.
package com.haibin.calendarview;

import com.ralvovio.demo.R;

final class OooOOO0 {
    static final int trunk_string_array = R.array.trunk_string_array;
    static final int branch_string_array = R.array.branch_string_array;
}
