/*
 * Callback PlusRecyclerDecorationView fires when it reappears at the list's edge.
 */
package com.ralvovio.common.widget.plus;

public interface LoadMoreListener {
    void onLoadMore();
}
