/*
 * Callbacks for each stage of a list load: refresh, loading, empty, no more, error.
 */
package com.ralvovio.common.widget.plus;

public interface LoadListener {
    void onRefresh();

    void onNoMore();

    void onLoadError();

    void onEmpty();

    void onLoading();
}
