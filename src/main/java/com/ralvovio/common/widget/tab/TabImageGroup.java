/*
 * Tab strip whose tabs are ImageView children. On each selection it gives the selected image the
 * selected background and every other image the unselected background, but only when both
 * drawables were set in XML.
 */
package com.ralvovio.common.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class TabImageGroup extends TabViewBase<ImageView> {

    public TabImageGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isTabView(View view) {
        return view instanceof ImageView;
    }

    @Override
    public void onSelectionChanged(int selectedPosition) {
        for (int i = 0; i < getCustomChildCount(); i++) {
            if (selectedBackground != null && unselectedBackground != null) {
                getCustomChildViewList().get(i).setBackgroundDrawable(i == selectedPosition ? selectedBackground : unselectedBackground);
            }
        }
    }
}
