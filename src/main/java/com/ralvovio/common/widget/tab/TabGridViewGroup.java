/*
 * Tab strip that lays its tabs out in a GridView. setAdapter builds one view per adapter entry and
 * registers each as a tab with a click listener. It then hands the same views to the grid through
 * an ArrayAdapter whose getView returns them unchanged. Selection adds no styling here, so only
 * each view's selected state changes.
 */
package com.ralvovio.common.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

public class TabGridViewGroup extends TabViewBase<View> {

    private GridView gridView;

    private ListAdapter adapter;

    public TabGridViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The grid takes the same XML attributes as this layout.
        gridView = new GridView(context, attrs);
    }

    @Override
    public boolean isTabView(View view) {
        return true;
    }

    @Override
    public void onSelectionChanged(int selectedPosition) {

    }

    public void setAdapter(ListAdapter adapter) {
        // Clears both the children and the tab list. A null adapter leaves the strip empty and
        // keeps the previous adapter field.
        removeAllViews();
        if (adapter == null) return;
        this.adapter = adapter;

        for (int i = 0; i < this.adapter.getCount(); i++) {
            View view = this.adapter.getView(i, null, this);
            addCustomChild(view);
        }

        // The grid shows the tab views themselves, so their clicks and selection reach the items on screen
        gridView.setAdapter(new ArrayAdapter<View>(getContext(), 0, getCustomChildViewList()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getItem(position);
            }
        });

        // The three-argument addView does not pass through the one-argument override in
        // TabViewBase, so the grid itself is not registered as a tab. -1 is MATCH_PARENT for both
        // width and height.
        addView(gridView, -1, -1);
        selectTabInstant(0);
    }
}
