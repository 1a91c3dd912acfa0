package com.ralvovio.connect;

import android.content.Context;

import com.ralvovio.demo.AdLoadResult;

import java.util.List;

public interface ProxyConnector {
    void init();

    AdLoadResult<List<Line>> queryLines(ConnectOptions options, ConnectOptions lastOptions);

    AdLoadResult<Long> insertLine(Line line);

    AdLoadResult<Boolean> isPrepared();

    void connect(Context context, Object... params);

    void disconnect();

    void onDestroy();

    boolean isConnected();
}
