/*
 * Vertical tab list whose tabs are built from a ListAdapter. setAdapter registers a data observer
 * and rebuilds, and every later change or invalidation of the adapter's data rebuilds again. Each
 * rebuild removes all views, adds one view per adapter entry as a tab, and selects the first one
 * without animation.
 */
package com.ralvovio.common.widget.tab;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class TabListViewGroup extends TabViewBase<ViewGroup> {

    private ListAdapter adapter;

    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildChildViews();
        }

        @Override
        public void onInvalidated() {
            rebuildChildViews();
        }
    };

    @Override
    public boolean isTabView(View view) {
        return true;
    }

    public TabListViewGroup(Context context) {
        // Passes a null attribute set to the two-argument constructor, which also sets the
        // vertical orientation.
        this(context, null);
    }

    @Override
    public void onSelectionChanged(int selectedPosition) {

    }

    private void rebuildChildViews() {
        removeAllViews();
        if (adapter == null) return;

        for (int i = 0; i < adapter.getCount(); i++) {
            View viewGroup = (View) adapter.getView(i, null, this);
            // TabViewBase overrides the one-argument addView, so every view added here also
            // becomes a tab.
            addView(viewGroup);
        }
        // Selection resets to the first tab on every rebuild. With no entries this call finds no
        // tab and changes nothing.
        selectTabInstant(0);
    }

    public void setAdapter(ListAdapter adapter) {
        if (adapter == null) return;
        // Unregistering first stops changes in the old adapter from rebuilding this list.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(dataSetObserver);
        rebuildChildViews();
    }

    public TabListViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }
}
