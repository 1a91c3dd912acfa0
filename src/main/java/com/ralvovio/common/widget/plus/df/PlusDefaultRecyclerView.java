/*
 * A ready-made list that builds its RecyclerView in the constructor, gives it the
 * plus_content_view id, and makes it fill the layout. initViews then hands the list to
 * PlusRecyclerView and installs a LinearLayoutManagerWrapper, which also attaches the footer.
 */
package com.ralvovio.common.widget.plus.df;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvovio.common.widget.recyclerview.LinearLayoutManagerWrapper;
import com.ralvovio.demo.PlusIds;

public class PlusDefaultRecyclerView extends PlusRecyclerView {
    RecyclerView recyclerView;

    public PlusDefaultRecyclerView(Context context) {
        this(context, null);
    }

    public PlusDefaultRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlusDefaultRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The same attrs and style are passed on, so XML attributes on this view also reach the
        // inner RecyclerView.
        recyclerView = new RecyclerView(context, attrs, defStyleAttr);
        recyclerView.setId(PlusIds.plus_content_view);
        addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void initViews() {
        super.initViews();
        // setRecycler must come first, because setLayoutManager does nothing while no recycler is
        // set.
        setRecycler(recyclerView);
        setLayoutManager(new LinearLayoutManagerWrapper(getContext()));
    }


}
