/*
 * A footer shown under a RecyclerView's items. It reacts to LoadListener callbacks by switching
 * between a progress view, a hint text and an image, and it turns loading on or off through the
 * inherited setLoadEnabled. onNoMore, onLoading, onLoadError and onEmpty each end with
 * resetLoadMore. onRefresh hides the footer and disables loading without calling it.
 */
package com.ralvovio.common.widget.plus.df;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralvovio.common.widget.plus.LoadListener;
import com.ralvovio.common.widget.plus.PlusRecyclerDecorationView;
import com.ralvovio.demo.PlusIds;
import com.ralvovio.demo.PlusLayouts;
import com.ralvovio.demo.PlusStrings;

public class PlusDefaultRecyclerFooterView extends PlusRecyclerDecorationView implements LoadListener {
    /**
     * Resource ids passed straight to setText(int), which resolves them on each call.
     */
    private static final int loadingRes = PlusStrings.plus_refresh_footer_loading;
    private static final int errorRes = PlusStrings.plus_refresh_footer_error;
    private static final int noMoreRes = PlusStrings.plus_refresh_footer_nomore;
    View footerLayout;
    View progressView;
    TextView hintView;
    View imageView;

    public PlusDefaultRecyclerFooterView(@NonNull Context context) {
        this(context, null);
    }

    public PlusDefaultRecyclerFooterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlusDefaultRecyclerFooterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FrameLayout.inflate(context, PlusLayouts.plus_recycler_footerview, this);
        footerLayout = findViewById(PlusIds.plus_footer_layout);
        progressView = findViewById(PlusIds.plus_footer_progress);
        hintView = findViewById(PlusIds.plus_footer_hint);
        imageView = findViewById(PlusIds.plus_footer_image);
    }

    @Override
    public void onNoMore() {
        showLayout();
        // Loading stops once the end is reached; only the image shows, and the hint text is set
        // but hidden.
        setLoadEnabled(false);
        imageView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        hintView.setText(noMoreRes);
        resetLoadMore();
    }

    @Override
    public void onLoading() {
        showLayout();
        // Loading stays enabled, with the spinner and hint both visible.
        setLoadEnabled(true);
        imageView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.VISIBLE);
        hintView.setText(loadingRes);
        resetLoadMore();
    }

    @Override
    public void onLoadError() {
        showLayout();
        // Loading stays enabled after an error, so the list can ask again.
        setLoadEnabled(true);
        imageView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        hintView.setVisibility(View.VISIBLE);
        hintView.setText(errorRes);
        resetLoadMore();
    }

    @Override
    public void onEmpty() {
        // With no data, the whole footer is hidden and loading is disabled.
        setLoadEnabled(false);
        hideLayout();
        resetLoadMore();
    }

    @Override
    public void onRefresh() {
        // Unlike the other callbacks, this one does not call resetLoadMore.
        setLoadEnabled(false);
        footerLayout.setVisibility(View.GONE);
    }

    public void showLayout() {
        footerLayout.setVisibility(View.VISIBLE);
    }

    public void hideLayout() {
        footerLayout.setVisibility(View.GONE);
    }
}
