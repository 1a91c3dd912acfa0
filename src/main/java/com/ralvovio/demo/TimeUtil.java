package com.ralvovio.demo;

import java.util.Locale;

/** Formats a duration in seconds as HH:mm:ss. */
public final class TimeUtil {

    public static String formatDuration(long seconds) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
