// Stand-in for Play services' measurement logger (play-services-measurement): writes to the Android log.
package com.google.android.gms.measurement.internal;

import android.util.Log;

import java.util.Arrays;

final class zzfj {
    private static final String TAG = "FA";

    static Object OooOo00(String id) {
        return id;
    }

    String Oooo0o0() {
        return TAG;
    }

    zzfl OooOoo() {
        return new zzfl();
    }

    static final class zzfl {
        void OooO00o(String message) {
            Log.e(TAG, message);
        }

        void OooO0O0(String message, Object a) {
            Log.e(TAG, message + ": " + a);
        }

        void OooO0OO(String message, Object a, Object b) {
            Log.e(TAG, message + ": " + a + ", " + b);
        }

        void OooO0Oo(String message, Object a, Object b, Object c) {
            Log.e(TAG, message + ": " + Arrays.asList(a, b, c));
        }
    }
}
