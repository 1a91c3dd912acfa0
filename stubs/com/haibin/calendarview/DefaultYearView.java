// Stand-in for the calendar view library's DefaultYearView (com.haibin:calendarview).
package com.haibin.calendarview;

import android.content.Context;

public class DefaultYearView extends YearView {
    public DefaultYearView(Context context) {
        super(context);
    }
}
