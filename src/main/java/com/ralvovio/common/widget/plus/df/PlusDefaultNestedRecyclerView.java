/*
 * A PlusDefaultFrameLayout with a NestedScrollView added in its constructor to fill the whole
 * layout, after the superclass constructor has run.
 */
package com.ralvovio.common.widget.plus.df;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

public class PlusDefaultNestedRecyclerView extends PlusDefaultFrameLayout {
    /**
     * Kept only in this field, with no getter, so other code cannot reach it through this class.
     */
    private NestedScrollView scrollView;

    public PlusDefaultNestedRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public PlusDefaultNestedRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlusDefaultNestedRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scrollView = new NestedScrollView(context);
        addView(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onFinishInflate() {
        // Adds nothing to the inherited behavior.
        super.onFinishInflate();
    }


}
