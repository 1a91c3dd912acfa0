/*
 * Item decoration that leaves blank space before the first row or after the last row of a list, on
 * the side its scroll axis and reverse flag point to, so a view drawn there does not hide items.
 * Span count, orientation and reverse are read from the layout manager once at construction; call
 * updateFromLayoutManager if they change. Spacing values come from setters that return this for
 * chaining.
 */
package com.ralvovio.common.widget.plus;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private boolean vertical, reverse, includeEdge = true;
    /**
     * spanCount stays 1 for a plain LinearLayoutManager or an unrecognised layout manager.
     */
    private int spanCount = 1, verticalSpacing, horizontalSpacing;
    RecyclerView.LayoutManager layoutManager;

    SpacingItemDecoration(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        updateFromLayoutManager();
    }

    public void updateFromLayoutManager() {
        // GridLayoutManager is checked before LinearLayoutManager because it is a subclass.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            this.spanCount = gridLayoutManager.getSpanCount();
            this.reverse = gridLayoutManager.getReverseLayout();
            this.vertical = gridLayoutManager.getOrientation() == RecyclerView.VERTICAL;
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            this.spanCount = 1;
            this.reverse = linearLayoutManager.getReverseLayout();
            this.vertical = linearLayoutManager.getOrientation() == RecyclerView.VERTICAL;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            this.spanCount = staggeredGridLayoutManager.getSpanCount();
            this.reverse = staggeredGridLayoutManager.getReverseLayout();
            this.vertical = staggeredGridLayoutManager.getOrientation() == RecyclerView.VERTICAL;
        }
    }

    SpacingItemDecoration setIncludeEdge(boolean includeEdge) {
        this.includeEdge = includeEdge;
        return this;
    }

    public SpacingItemDecoration setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
        return this;
    }

    public SpacingItemDecoration setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // 包含边缘时仅首行留出间距, 否则仅末行留出间距
        boolean needSpacing;
        if (includeEdge) {
            // Start mode: the first spanCount positions, e.g. 0 to 2 with three spans.
            needSpacing = parent.getChildAdapterPosition(view) < spanCount;
        } else {
            int itemCount = layoutManager.getItemCount();
            // Size of the last row: 10 items in 3 spans gives 10 % 3 = 1, so only position 9; 9
            // items give a full row, positions 6 to 8.
            int lastLineCount = (itemCount <= 0 || spanCount <= 1) ? 1 : (itemCount % spanCount == 0) ? spanCount : (itemCount % spanCount);
            int lastPosition = itemCount - lastLineCount;
            needSpacing = parent.getChildAdapterPosition(view) >= lastPosition;
        }
        // Only the scroll axis gets space: vertical lists use verticalSpacing, horizontal ones
        // horizontalSpacing.
        int vSpace = needSpacing && vertical ? verticalSpacing : 0;
        int hSpace = needSpacing && !vertical ? horizontalSpacing : 0;

        if (includeEdge) {
            // A reversed layout draws the first row at the bottom or right, so start-mode space
            // goes there.
            if (reverse) {
                outRect.bottom = vSpace;
                outRect.right = hSpace;
            } else {
                outRect.top = vSpace;
                outRect.left = hSpace;
            }
        } else {
            // End mode mirrors it: the last row sits at the top or left when reversed.
            if (reverse) {
                outRect.top = vSpace;
                outRect.left = hSpace;
            } else {
                outRect.bottom = vSpace;
                outRect.right = hSpace;
            }
        }
    }
}
