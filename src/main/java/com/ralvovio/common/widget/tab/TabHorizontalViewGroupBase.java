/*
 * Horizontally scrollable tab bar that wraps a single TabViewBase built by the subclass in
 * createTabView. Selections in the inner strip flow through dispatchSelected, which scrolls the
 * chosen tab into place and then calls the outer listener set with setOnSelectorChangedListener.
 * Child-list queries and replacements are forwarded to the inner strip.
 */
package com.ralvovio.common.widget.tab;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

public abstract class TabHorizontalViewGroupBase<T extends View> extends HorizontalScrollView {


    public static abstract class TabAdapter<T> extends BaseAdapter {

    }

    /**
     * Called from the constructor, before the subclass's own fields are initialized, so an
     * implementation must not depend on them.
     */
    public abstract TabViewBase<T> createTabView(Context context, AttributeSet attrs);

    private OnSelectorChangedListener<T> onSelectorChangedListener;

    private TabViewBase<T> tabView;
    private TabAdapter<T> adapter;

    public TabHorizontalViewGroupBase(Context context, AttributeSet attrs) {
        super(context, attrs);

        setHorizontalScrollBarEnabled(false);

        tabView = createTabView(context, attrs);
        tabView.setOrientation(LinearLayout.HORIZONTAL);
        // A HorizontalScrollView holds a single child, so all tabs live inside this strip, which
        // is sized from the same XML attributes.
        addView(tabView, new FrameLayout.LayoutParams(context, attrs));

        tabView.setOnSelectorChangedListener((selectedPosition, selectedView, animated) -> {
            dispatchSelected(selectedPosition, selectedView, animated);
        });
    }

    /**
     * The scroll starts before the outer listener runs.
     */
    private void dispatchSelected(int position, T tabSelectedView, boolean animated) {
        scrollToTab(position);
        if (onSelectorChangedListener != null) {
            onSelectorChangedListener.onSelectorChanged(position, tabSelectedView, animated);
        }
    }

    public int getCustomChildCount() {
        return tabView.getCustomChildCount();
    }

    public List<T> getCustomChildViewList() {
        return tabView.getCustomChildViewList();
    }

    public int getSelected() {
        return tabView.getSelected();
    }

    /**
     * Scrolls so the selected tab sits where the second tab starts. With tab lefts at 0, 100 and
     * 200, selecting index 2 scrolls to 100 and index 0 gives -100. At least two tabs are needed
     * because index 1 is read.
     */
    private void scrollToTab(int tabIndex) {
        int tabStripChildCount = tabView.getCustomChildCount();

        if (tabStripChildCount > 1) {
            View selectedTitle = tabView.getCustomChildViewList().get(tabIndex);

            smoothScrollTo(selectedTitle.getLeft() - tabView.getCustomChildViewList().get(1).getLeft(), 0);
        }
    }

    public void setAdapter(TabAdapter<T> adapter) {
        if (adapter == null) return;
        // Any non-null adapter ends in a NullPointerException
        if (this.adapter != null) {
            throw null;
        }
        throw null;
    }

    private void onDataChanged() {
        tabView.removeAllViews();
        if (adapter != null) {
            throw null;
        }
    }

    /**
     * Replaces the strip's tab list without adding those views as children of the strip.
     */
    public void setCustomChildViewList(List<T> tabViews) {
        tabView.setCustomChildViewList(tabViews);
    }

    public void setOnSelectorChangedListener(OnSelectorChangedListener<T> listener) {
        this.onSelectorChangedListener = listener;
    }

    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };


}
