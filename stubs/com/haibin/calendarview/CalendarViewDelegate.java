// Stand-in for the calendar view library's view delegate (com.haibin:calendarview): the year view class to use,
// by name (getYearViewClassPath, empty for the default) and as a class (getYearViewClass).
package com.haibin.calendarview;

final class CalendarViewDelegate {
    private final String yearViewClassName;

    CalendarViewDelegate(String yearViewClassName) {
        this.yearViewClassName = yearViewClassName;
    }

    String getYearViewClassPath() {
        return yearViewClassName;
    }

    Class<?> getYearViewClass() throws ClassNotFoundException {
        return Class.forName(yearViewClassName);
    }
}
