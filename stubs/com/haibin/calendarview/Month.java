// Stand-in for the calendar view library's month item (com.haibin:calendarview): a year and a month.
package com.haibin.calendarview;

final class Month {
    private final int year;
    private final int month;

    Month(int year, int month) {
        this.year = year;
        this.month = month;
    }

    int getYear() {
        return year;
    }

    int getMonth() {
        return month;
    }
}
