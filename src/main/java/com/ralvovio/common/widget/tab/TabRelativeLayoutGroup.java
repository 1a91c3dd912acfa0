/*
 * Tab strip that counts only RelativeLayout children as tabs. It adds no selection styling, so the
 * chosen tab is marked only by the selected state set on every tab view.
 */
package com.ralvovio.common.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class TabRelativeLayoutGroup extends TabViewBase<RelativeLayout> {

    public TabRelativeLayoutGroup(Context context) {
        super(context);
    }

    @Override
    public boolean isTabView(View view) {
        return view instanceof RelativeLayout;
    }

    @Override
    public void onSelectionChanged(int selectedPosition) {

    }

    public TabRelativeLayoutGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabRelativeLayoutGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
