/*
 * Gives PlusFrameLayout its default child views. In onInitView, each create factory is called
 * once, and every non-null result is installed as the header, footer, loading, empty or error
 * view. The three state views are then hidden. Subclasses override a factory to swap a view, or
 * return null to skip installing it.
 */
package com.ralvovio.common.widget.plus.df;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralvovio.common.widget.plus.PlusFrameLayout;
import com.ralvovio.demo.PlusLayouts;

public class PlusDefaultFrameLayout extends PlusFrameLayout {
    public PlusDefaultFrameLayout(@NonNull Context context) {
        super(context);
    }

    public PlusDefaultFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PlusDefaultFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // The header is a PlusDefaultHeaderView built in code, so the inflater passed in goes
        // unused.
        View header = createHeaderView(LayoutInflater.from(getContext()));
        if (header != null) setHeaderView(header);
        View footer = createFooterView(LayoutInflater.from(getContext()));
        if (footer != null) setFooterView(footer);

        View loadingView = createLoadingView(LayoutInflater.from(getContext()));
        if (loadingView != null) setLoadingView(loadingView);
        View emptyView = createEmptyView(LayoutInflater.from(getContext()));
        if (emptyView != null) setEmptyView(emptyView);
        View errorView = createErrorView(LayoutInflater.from(getContext()));
        if (errorView != null) setErrorView(errorView);

        // Hiding all state views after installing them makes the layout start out showing its
        // content.
        hideLoadingView();
        hideEmptyView();
        hideErrorView();
    }

    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated against this layout with attachToRoot false, so the XML layout params resolve
        // here while adding the view is left to setEmptyView.
        View loadingView = inflater.inflate(PlusLayouts.plus_frame_refresh_empty, this, false);
        return loadingView;
    }

    protected View createErrorView(LayoutInflater inflater) {
        View loadingView = inflater.inflate(PlusLayouts.plus_frame_refresh_error, this, false);
        return loadingView;
    }

    protected View createHeaderView(LayoutInflater inflater) {
        View loadingView = new PlusDefaultHeaderView(getContext());
        return loadingView;
    }

    /**
     * Returning null means setFooterView is never called by default.
     */
    protected View createFooterView(LayoutInflater inflater) {
        return null;
    }

    protected View createLoadingView(LayoutInflater inflater) {
        View loadingView = inflater.inflate(PlusLayouts.plus_frame_refresh_loading, this, false);
        return loadingView;
    }
}
