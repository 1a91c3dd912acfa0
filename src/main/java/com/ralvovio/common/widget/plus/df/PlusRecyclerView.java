/*
 * Links PlusDefaultFrameLayout's loading states to a RecyclerView and a footer. onInitView finds
 * the footer by id or adds the default one. setRecycler and then setLayoutManager attach that
 * footer to the list. applyLoadingState turns each state and the current load type into error view
 * visibility, then one LoadListener call on the footer through updateFooter. Load-more requests
 * from the footer go to the listener set with setOnLoadMoreListener, which is wired only once the
 * footer exists.
 */
package com.ralvovio.common.widget.plus.df;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvovio.common.widget.plus.LoadListener;
import com.ralvovio.common.widget.plus.LoadMoreListener;
import com.ralvovio.common.widget.plus.LoadType;
import com.ralvovio.common.widget.plus.LoadingState;
import com.ralvovio.common.widget.plus.PlusRecyclerDecorationView;
import com.ralvovio.common.widget.recyclerview.adapter.AdapterPlus;
import com.ralvovio.demo.CollectionUtil;
import com.ralvovio.demo.Logger;
import com.ralvovio.demo.PlusIds;

public class PlusRecyclerView extends PlusDefaultFrameLayout {
    @Override
    protected void hideStateViews() {
        // Hiding the state views also resets the footer's load-more trigger.
        super.hideStateViews();
        if (footerView != null) {
            footerView.resetLoadMore();
        }
    }

    /**
     * Either the view with id plus_recycler_footer from the inflated layout or a default footer;
     * either way it must also implement LoadListener.
     */
    PlusRecyclerDecorationView footerView;

    public PlusRecyclerView(@NonNull Context context) {
        super(context);
    }

    public PlusRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PlusRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setLoadingType(LoadType loadingType) {
        super.setLoadingType(loadingType);
        // A Get load empties an adapter that still holds items, so a fresh fetch starts from an
        // empty list.
        if (loadingType == LoadType.Get) {
            if (getAdapter() != null && !CollectionUtil.isEmpty(getAdapter().getItems())) {
                getAdapter().clearItems();
            }
        }
    }

    @Override
    protected void applyLoadingState(LoadingState loadingState) {
        Logger.logState(loadingState);
        super.applyLoadingState(loadingState);
        switch (loadingState) {
            case Error: {
                // On a Refresh error, the error view appears only when the adapter has no items:
                // 12 cached items hide it and keep the list, 0 items show it, and a null adapter
                // or item list leaves it as it was.
                switch (getLoadingType()) {
                    case Refresh: {
                        if (getAdapter() != null && getAdapter().getItems() != null) {
                            if (getAdapter().getItems().size() > 0) {
                                hideErrorView();
                            } else {
                                showErrorView();
                            }
                        }
                        updateFooter(loadingState);
                        return;
                    }
                    case More: {
                        // A failed More load never shows the full error view; the footer shows the
                        // error instead.
                        hideErrorView();
                        updateFooter(loadingState);
                        return;
                    }
                    default: {
                        updateFooter(loadingState);
                        return;
                    }
                }
            }
            default:
                break;
        }
        updateFooter(loadingState);
    }

    /**
     * Maps a state to exactly one footer callback at most; states with no case here leave the
     * footer unchanged.
     */
    private void updateFooter(LoadingState loadingState) {
        switch (loadingState) {
            case Error:
                // A failed Get or Refresh hides the footer; a failed More shows the footer error
                // only while load-more is enabled, and otherwise does nothing.
                if (getLoadingType() == LoadType.Get || getLoadingType() == LoadType.Refresh) {
                    if (getFooterWrapper() != null) getFooterWrapper().onRefresh();
                } else if (mLoadMoreEnabled) {
                    if (getFooterWrapper() != null) getFooterWrapper().onLoadError();
                }
                break;
            case Empty:
                if (getFooterWrapper() != null) getFooterWrapper().onEmpty();
                break;
            case NoMore:
                // The no-more footer shows only at the end of a More load with load-more on; in
                // any other case the footer is hidden.
                if (getLoadingType() == LoadType.More && mLoadMoreEnabled) {
                    if (getFooterWrapper() != null) getFooterWrapper().onNoMore();
                } else {
                    if (getFooterWrapper() != null) getFooterWrapper().onRefresh();
                }
                break;
            case Loading:
                // The spinner footer appears only when load-more is enabled.
                if (mLoadMoreEnabled) {
                    if (getFooterWrapper() != null) getFooterWrapper().onLoading();
                } else {
                    if (getFooterWrapper() != null) getFooterWrapper().onRefresh();
                }
                break;
            case None:
                // None is treated like Empty, so the footer is hidden and loading disabled.
                if (getFooterWrapper() != null) getFooterWrapper().onEmpty();
                break;
        }
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        footerView = findViewById(PlusIds.plus_recycler_footer);
        if (footerView != null) {
            // Fails at once if the footer cannot act as a LoadListener, since getFooterWrapper
            // casts to it.
            if (!(footerView instanceof LoadListener)) {
                throw new IllegalStateException("mRecyclerFooter  error");
            }
        } else {
            footerView = new PlusDefaultRecyclerFooterView(getContext());
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            addView(footerView, -1, -2);
        }
        if (footerView != null) {
            // Reapplies the current flag so a newly found or created footer matches it.
            setLoadMoreEnabled(mLoadMoreEnabled);
        }
    }

    private void onLoadMore() {
        getLoadMoreListener().onLoadMore();
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        super.setLoadMoreEnabled(enabled);
        // Turning load-more off also hides the footer through onRefresh.
        if (footerView != null) footerView.setLoadEnabled(enabled);
        if (!enabled && getFooterWrapper() != null) {
            getFooterWrapper().onRefresh();
        }
    }


    private LoadListener getFooterWrapper() {
        // The cast relies on the LoadListener check in onInitView.
        return (LoadListener) footerView;
    }

    @Override
    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        super.setOnLoadMoreListener(loadMoreListener);
        if (footerView != null) {
            // The lambda calls onLoadMore, which reads the listener when the footer fires, so the
            // latest listener is used.
            footerView.setLoadMoreListener(() -> {
                onLoadMore();
            });
        }
    }

    private RecyclerView recycler;

    public AdapterPlus getAdapter() {
        // The recycler's adapter must be an AdapterPlus, or this cast throws.
        return recycler == null ? null : (AdapterPlus) recycler.getAdapter();
    }

    public void setAdapter(AdapterPlus adapterPlus) {
        // Ignored until setRecycler has been called.
        if (recycler != null) recycler.setAdapter(adapterPlus);
    }

    public RecyclerView getRecycler() {
        return recycler;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Exceptions thrown while laying out children are printed and not rethrown.
        try {
            super.onLayout(changed, l, t, r, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLayoutManager(@NonNull RecyclerView.LayoutManager layout) {
        if (recycler != null) {
            // The footer is attached only after the layout manager is set, and each call attaches
            // it again.
            recycler.setLayoutManager(layout);
            if (footerView != null) {
                footerView.attachToRecyclerView(recycler, false);
            }
        }
    }

    public void setRecycler(RecyclerView recyclerView) {
        recycler = recyclerView;
        // A null recycler clears the field and adds no scroll listener.
        if (recycler == null) return;
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only logs the new scroll state.
                Logger.log("onScrollStateChanged " + newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Once the list is back at the top, stop any scroll still in progress shortly after
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    // Each onScrolled at offset 0 posts its own check; a list that has gone idle
                    // within the 100 ms is left alone.
                    recyclerView.postDelayed(() -> {
                        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                            recyclerView.stopScroll();
                        }
                    }, 100);
                }
            }
        });
    }
}
