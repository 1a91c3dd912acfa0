// Stand-in for the calendar view library's YearView (com.haibin:calendarview): a view for one month of a year;
// OooO0OO sets the year and month, OooO0o0 the item size.
package com.haibin.calendarview;

import android.content.Context;
import android.view.View;

public abstract class YearView extends View {
    OooO0o delegate;
    int year, month, itemWidth, itemHeight;

    public YearView(Context context) {
        super(context);
    }

    final void setup(OooO0o delegate) {
        this.delegate = delegate;
    }

    final void OooO0OO(int year, int month) {
        this.year = year;
        this.month = month;
    }

    final void OooO0o0(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
    }
}
