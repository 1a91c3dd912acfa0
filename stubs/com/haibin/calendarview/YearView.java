// Stand-in for the calendar view library's YearView (com.haibin:calendarview): a view for one month of a year;
// init sets the year and month, setItemSize the item size.
package com.haibin.calendarview;

import android.content.Context;
import android.view.View;

public abstract class YearView extends View {
    CalendarViewDelegate delegate;
    int year, month, itemWidth, itemHeight;

    public YearView(Context context) {
        super(context);
    }

    final void setup(CalendarViewDelegate delegate) {
        this.delegate = delegate;
    }

    final void init(int year, int month) {
        this.year = year;
        this.month = month;
    }

    final void setItemSize(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
    }
}
