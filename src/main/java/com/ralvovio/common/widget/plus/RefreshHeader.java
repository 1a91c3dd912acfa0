/*
 * Hooks a refresh indicator implements: pull percent, release, refreshing, completion and reset.
 */
package com.ralvovio.common.widget.plus;

public interface RefreshHeader {
    void reset();

    void onPull(float percent);

    void onRelease();

    void onRefreshing();

    void onComplete();

    void setIsHeaderOrFooter(boolean isHeaderOrFooter);
}
