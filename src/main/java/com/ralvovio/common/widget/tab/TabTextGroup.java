/*
 * Tab strip of TextView children that recolors every tab, and swaps its background, on each
 * selection.
 */
package com.ralvovio.common.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class TabTextGroup extends TabViewBase<TextView>{

    public TabTextGroup(Context context,AttributeSet attrs){
        super(context,attrs);
    }

    @Override
    public boolean isTabView(View view) {
        return view instanceof TextView;
    }

    @Override
    public void onSelectionChanged(int selectedPosition) {
        for(int i =0;i<getCustomChildCount();i++){
            TextView textView = (TextView)getCustomChildViewList().get(i);

            // A color of 0 means the XML attribute was not given, so text colors change only when
            // both are nonzero; a configured color whose int value is 0 counts as not set.
            // Backgrounds likewise need both drawables.
            if(selectedTextColor!=0&& unselectedTextColor!=0){
                textView.setTextColor(i == selectedPosition ? selectedTextColor : unselectedTextColor);
            }

            if(selectedBackground!=null && unselectedBackground!=null)
                textView.setBackgroundDrawable(i == selectedPosition ? selectedBackground : unselectedBackground);
        }
    }
}
