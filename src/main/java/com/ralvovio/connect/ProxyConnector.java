/*
 * Defines a proxy backend: setup, line queries and delay probes returned as RxJava observables,
 * connect and disconnect, cleanup, and a connected check.
 */
package com.ralvovio.connect;

import android.content.Context;

import rx.Observable;

import java.util.List;

public interface ProxyConnector {
    void init();

    Observable<List<Line>> queryLines(ConnectOptions options, ConnectOptions lastOptions);

    Observable<Long> measureDelay(Line line);

    Observable<Boolean> isPrepared();

    void connect(Context context, Object... params);

    void disconnect();

    void onDestroy();

    boolean isConnected();
}
