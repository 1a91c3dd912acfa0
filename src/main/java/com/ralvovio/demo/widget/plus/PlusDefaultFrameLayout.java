/*
 * Supplies the app's own views for the shared refreshable frame layout: inflated empty, error and
 * loading pages, and a spinning-icon pull header. The base class calls the create methods.
 * createErrorView stores the error page's retry button, and bindErrorListener later wires that
 * button to the listener's onRetry.
 */
package com.ralvovio.demo.widget.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvovio.common.widget.plus.ErrorListener;
import com.ralvovio.demo.R;
import com.ralvovio.demo.ResourceIds;

public class PlusDefaultFrameLayout extends com.ralvovio.common.widget.plus.df.PlusDefaultFrameLayout {

    public PlusDefaultFrameLayout(Context context) {
        super(context);
    }

    public PlusDefaultFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlusDefaultFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing if createErrorView hasn't run yet or the error layout has no such button, so in
     * those cases no retry handler is set.
     */
    @Override
    protected void bindErrorListener(ErrorListener listener) {
        if (refreshButton != null) {
            refreshButton.setOnClickListener(v -> listener.onRetry());
        }
    }

    @Override
    protected void onErrorShown() {
        super.onErrorShown();
    }

    @Override
    protected void onLoadingShown() {
        super.onLoadingShown();
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.plus_page_empty, this, false);
    }

    View refreshButton;
    @Override
    protected View createErrorView(LayoutInflater inflater) {
        final View view = inflater.inflate(R.layout.plus_page_error, this, false);
        refreshButton = view.findViewById(ResourceIds.btnRefresh);
        return view;
    }

    @Override
    protected View createHeaderView(LayoutInflater inflater) {
        return new PlusRefreshHeaderView(getContext());
    }

    @Override
    protected View createLoadingView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.plus_page_loading, this, false);
    }
}
