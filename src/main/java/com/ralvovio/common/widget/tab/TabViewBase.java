/*
 * LinearLayout that keeps its own list of tab views, separate from its children, and tracks which
 * one is selected. Tabs enter that list through addCustomChild, the one-argument addView,
 * onFinishInflate or setCustomChildViewList, and each entry gets a click listener that calls
 * selectTab with animation. selectTab records the index, lets the subclass restyle through
 * onSelectionChanged, sets each view's selected state, then notifies the listener. Subclasses
 * decide which views are tabs with isTabView and read the color and background fields loaded from
 * styled attributes.
 */
package com.ralvovio.common.widget.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.ralvovio.demo.PlusStyleable;

import java.util.ArrayList;
import java.util.List;

public abstract class TabViewBase<T extends View> extends LinearLayout {


    public int selectedTextColor = 0;

    public int unselectedTextColor = 0;


    public Drawable selectedBackground;

    public Drawable unselectedBackground;

    /**
     * Starts at 0 even before any tab exists; -1 means nothing is selected.
     */
    private int selectedIndex = 0;

    private List<T> childViews = new ArrayList<>();

    private ViewPager viewPager;

    public abstract boolean isTabView(View view);

    public abstract void onSelectionChanged(int selectedPosition);

    private OnSelectorChangedListener<T> selectorListener;

    private void onChildClicked(int clickedPosition, View clickedView) {
        selectTab(clickedPosition, true);
    }

    private void bindClickListeners() {
        // Every tab is rebound each time, with its index captured in position, so a click selects
        // the index the view had at its last binding.
        for (int i = 0; i < childViews.size(); i++) {
            final int position = i;
            childViews.get(i).setOnClickListener((v) -> onChildClicked(position, v));
        }
    }

    public void addCustomChild(T tabView) {
        childViews.add(tabView);
        bindClickListeners();
    }

    public boolean selectTab(int pos, boolean smooth) {
        // A negative position clears every selected state and sets the index to -1 without calling
        // onSelectionChanged or the listener.
        if (pos < 0) {
            for (int i = 0; i < getCustomChildViewList().size(); i++) {
                getCustomChildViewList().get(i).setSelected(false);
            }
            selectedIndex = -1;
            return true;
        }

        // A position past the end returns false and changes nothing; with 3 tabs, selectTab(3,
        // true) does nothing.
        if (getCustomChildViewList().size() > pos) {

            selectedIndex = pos;
            onSelectionChanged(pos);
            for (int i = 0; i < getCustomChildViewList().size(); i++) {
                getCustomChildViewList().get(i).setSelected(i == pos);
            }
            if (selectorListener != null) {
                selectorListener.onSelectorChanged(pos, getCustomChildViewList().get(pos), smooth);
            }

            if (viewPager != null) {
                viewPager.setCurrentItem(pos, smooth);
            }
            return true;
        }
        return false;
    }

    public boolean selectTabInstant(int position) {
        return selectTab(position, false);
    }

    public TabViewBase(Context context) {
        this(context, null);
    }

    /**
     * Only this one-argument form registers tabs; addView calls that carry layout params do not
     * pass through here.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        if (isTabView(child)) {
            addCustomChild((T) child);
        }
    }

    public int getCustomChildCount() {
        return childViews.size();
    }

    public List<T> getCustomChildViewList() {
        return childViews;
    }

    public int getSelected() {
        return selectedIndex;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Views inflated from XML are added with layout params, so they are registered here
        // instead. If none pass isTabView, selectTabInstant(0) returns false.
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (isTabView(child)) {
                    addCustomChild((T) child);
                }
            }
            selectTabInstant(0);
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        childViews.clear();
    }

    /**
     * The given list becomes the tab list itself, so later addCustomChild calls add to it. The
     * views are not added as children, and the selected index is kept.
     */
    public void setCustomChildViewList(List<T> tabViews) {
        this.childViews = tabViews;
        bindClickListeners();
    }

    public void setOnSelectorChangedListener(OnSelectorChangedListener<T> listener) {
        this.selectorListener = listener;
    }

    public TabViewBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Only attributes present in XML overwrite the defaults, and the array is recycled once
        // read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, PlusStyleable.TabViewBase);

        if (typedArray.hasValue(PlusStyleable.TabViewBase_SelectedBackground)) {
            selectedBackground = typedArray.getDrawable(PlusStyleable.TabViewBase_SelectedBackground);
        }

        if (typedArray.hasValue(PlusStyleable.TabViewBase_UnSelectedBackground)) {
            unselectedBackground = typedArray.getDrawable(PlusStyleable.TabViewBase_UnSelectedBackground);
        }

        if (typedArray.hasValue(PlusStyleable.TabViewBase_SelectedTextColor)) {
            selectedTextColor = typedArray.getInteger(PlusStyleable.TabViewBase_SelectedTextColor, getResources().getColor(android.R.color.black));
        }
        if (typedArray.hasValue(PlusStyleable.TabViewBase_UnSelectTextColor)) {
            unselectedTextColor = typedArray.getInteger(PlusStyleable.TabViewBase_UnSelectTextColor, getResources().getColor(android.R.color.black));
        }

        typedArray.recycle();
    }
}
