/*
 * Retry callback; PlusFrameLayout calls onRetry when its error view is clicked.
 */
package com.ralvovio.common.widget.plus;

public interface ErrorListener {
    void onRetry();
}
