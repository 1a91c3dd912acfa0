// Stand-in for the calendar view library's view delegate (com.haibin:calendarview): the year view class to use,
// by name (OoooOOO, empty for the default) and as a class (o000oOoO).
package com.haibin.calendarview;

final class OooO0o {
    private final String yearViewClassName;

    OooO0o(String yearViewClassName) {
        this.yearViewClassName = yearViewClassName;
    }

    String OoooOOO() {
        return yearViewClassName;
    }

    Class<?> o000oOoO() throws ClassNotFoundException {
        return Class.forName(yearViewClassName);
    }
}
