package com.ralvovio.common.widget.plus;

public interface LoadListener {
    void onRefresh();

    void onLoadMore();

    void onGetData();

    void onRetry();

    void onLoading();
}
