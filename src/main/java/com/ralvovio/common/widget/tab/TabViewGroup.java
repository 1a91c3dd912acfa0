/*
 * Tab strip that counts every ViewGroup child as a tab, including LinearLayout and RelativeLayout
 * ones, and adds no styling of its own on selection.
 */
package com.ralvovio.common.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TabViewGroup extends TabViewBase<ViewGroup> {

    public TabViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isTabView(View view) {
        return view instanceof ViewGroup;
    }

    @Override
    public void onSelectionChanged(int selectedPosition) {

    }
}
