package com.google.android.gms.measurement.internal;

import androidx.annotation.WorkerThread;

import com.google.android.gms.common.internal.Preconditions;

import java.util.List;
import java.util.Map;

@WorkerThread
final class oo0ooO implements Runnable {
    private final o0OO00OO OooO0oO;
    private final int OooO0oo;
    private final Throwable OooO;
    private final byte[] OooOO0;
    private final String OooOO0O;
    private final Map<String, List<String>> OooOO0o;

    oo0ooO(String target, o0OO00OO listener, int statusCode, Throwable error, byte[] body, Map<String, List<String>> headers) {
        Preconditions.OooOO0O(listener);
        this.OooO0oO = listener;
        this.OooO0oo = statusCode;
        this.OooO = error;
        this.OooOO0 = body;
        this.OooOO0O = target;
        this.OooOO0o = headers;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.OooO0oO.OooO00o(this.OooOO0O, this.OooO0oo, this.OooO, this.OooOO0, this.OooOO0o);
    }
}
