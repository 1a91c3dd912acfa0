/*
 * Thin wrappers over android.util.Log: log and debug both write at debug level and info writes at
 * info level. The one-argument forms use the fixed tag "App". Messages pass through
 * String.valueOf, so a null message is logged as "null".
 */
package com.ralvovio.demo;

import android.util.Log;

/** The app's log: plain messages, or messages under a tag. */
public final class Logger {
    private static final String TAG = "App";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logState(Object state) {
        log("state " + state);
    }
}
