/*
 * Tab strip that treats only LinearLayout children as tabs. Selection adds no styling of its own,
 * so a tab shows it only through the selected state that TabViewBase sets on each view.
 */
package com.ralvovio.common.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class TabLinearLayoutGroup extends TabViewBase<LinearLayout> {

    public TabLinearLayoutGroup(Context context) {
        super(context);
    }

    @Override
    public boolean isTabView(View view) {
        return view instanceof LinearLayout;
    }

    @Override
    public void onSelectionChanged(int selectedPosition) {

    }

    public TabLinearLayoutGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLinearLayoutGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
