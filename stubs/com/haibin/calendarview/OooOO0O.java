// Stand-in for the calendar view library's month item (com.haibin:calendarview): OooO0O0 is the year,
// OooO00o the month.
package com.haibin.calendarview;

final class OooOO0O {
    private final int year;
    private final int month;

    OooOO0O(int year, int month) {
        this.year = year;
        this.month = month;
    }

    int OooO0O0() {
        return year;
    }

    int OooO00o() {
        return month;
    }
}
