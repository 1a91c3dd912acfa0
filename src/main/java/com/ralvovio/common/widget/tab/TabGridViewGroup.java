package com.ralvovio.common.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class TabGridViewGroup extends TabViewBase<ViewGroup> {

    private GridView gridView;

    private ListAdapter adapter;

    public TabGridViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        removeAllViews();
        if (adapter == null) return;
        this.adapter = adapter;

        gridView.setAdapter(this.adapter);

        addView(gridView, -1, -1);

        for (int i = 0; i < this.adapter.getCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) this.adapter.getView(i, null, this);
            addCustomChild(viewGroup);
        }
        selectTabInstant(0);
    }
}
