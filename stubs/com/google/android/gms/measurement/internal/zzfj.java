// Stand-in for Play services' measurement logger (play-services-measurement): writes to the Android log.
package com.google.android.gms.measurement.internal;

import android.util.Log;

import java.util.Arrays;

final class zzfj {
    private static final String TAG = "FA";

    static Object idOf(String id) {
        return id;
    }

    String getLogTag() {
        return TAG;
    }

    zzfl error() {
        return new zzfl();
    }

    static final class zzfl {
        void log(String message) {
            Log.e(TAG, message);
        }

        void log(String message, Object a) {
            Log.e(TAG, message + ": " + a);
        }

        void log(String message, Object a, Object b) {
            Log.e(TAG, message + ": " + a + ", " + b);
        }

        void log(String message, Object a, Object b, Object c) {
            Log.e(TAG, message + ": " + Arrays.asList(a, b, c));
        }
    }
}
