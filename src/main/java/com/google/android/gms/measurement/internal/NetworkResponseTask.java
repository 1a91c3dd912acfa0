/*
 * Carries the outcome of a network request, namely the target, status code, error, body and
 * headers. When run, it passes them unchanged to the listener's onResponse. The class is annotated
 * to run on a worker thread.
 */
package com.google.android.gms.measurement.internal;

import androidx.annotation.WorkerThread;

import com.google.android.gms.common.internal.Preconditions;

import java.util.List;
import java.util.Map;

@WorkerThread
final class NetworkResponseTask implements Runnable {
    private final NetworkResponseListener listener;
    private final int statusCode;
    private final Throwable error;
    private final byte[] body;
    private final String target;
    private final Map<String, List<String>> headers;

    NetworkResponseTask(String target, NetworkResponseListener listener, int statusCode, Throwable error, byte[] body, Map<String, List<String>> headers) {
        // The listener is checked here, so a null one fails at construction rather than later on
        // the worker. The other values are stored unchecked.
        Preconditions.checkNotNull(listener);
        this.listener = listener;
        this.statusCode = statusCode;
        this.error = error;
        this.body = body;
        this.target = target;
        this.headers = headers;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.listener.onResponse(this.target, this.statusCode, this.error, this.body, this.headers);
    }
}
