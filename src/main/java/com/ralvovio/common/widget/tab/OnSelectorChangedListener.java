package com.ralvovio.common.widget.tab;

import android.view.View;

public interface OnSelectorChangedListener<T extends View> {

    /**
     * 选择的时候调用
     *
     * @param position 所在的位置
     * @param tabView  所在的tabView
     * @param smooth   是否相关的动画 比如滚动，放大缩小动画，或者相关的ViewPager带有动画
     */
    void onSelectorChanged(int position, T tabView, boolean smooth);
}
