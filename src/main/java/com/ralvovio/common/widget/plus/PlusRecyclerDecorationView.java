/*
 * Frame that sits at the start or end of a RecyclerView's content and moves with it.
 * attachToRecyclerView installs a SpacingItemDecoration that reserves this view's size plus
 * margins, either before the first row (includeEdge true) or after the last row, and registers
 * scroll and child-attach listeners. On each scroll, layout change or attach, updateVisibility
 * shows the view only while the list has data and its first (or last) item is visible. It then
 * translates the view along the scroll axis by computeScrollDistance. attachToRecyclerView must
 * run first, because every later path reads recyclerView and layoutManager.
 */
package com.ralvovio.common.widget.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ralvovio.common.widget.recyclerview.adapter.HeaderAdapter;

import java.util.Arrays;

/**
 * RecyclerView Item 偏移视图
 */
public class PlusRecyclerDecorationView extends FrameLayout {
    public PlusRecyclerDecorationView(@NonNull Context context) {
        super(context);
    }

    public PlusRecyclerDecorationView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlusRecyclerDecorationView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private LoadMoreListener loadMoreListener;
    private SpacingItemDecoration spacingDecoration;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * includeEdge picks start mode (true) or end mode; wasHidden and pendingLoadMore together gate
     * onLoadMore, which starts armed but needs a hide before its first call.
     */
    private boolean vertical, reverseLayout, attached, includeEdge = true, loadEnabled = true, wasHidden, pendingLoadMore = true;


    /**
     * 根据 Decoration 策略来计算移动向量.
     *
     * @param includeEdge 为 true 时取起点偏移值, 否则取结尾偏移值
     */
    private int computeOffset(boolean includeEdge) {
        // E.g. range 2000, this view 100, scrolled 500: the end offset is 2000 - 100 - 500 = 1400,
        // and the start offset is -500.
        if (!includeEdge) {
            // 结尾偏移值: 滚动范围 - 本视图大小 - 已滚动距离
            return getScrollRange() - getSize() - getScrollOffset();
        }
        // 起点偏移值: 已滚动距离取负
        return -getScrollOffset();
    }

    private int computeScrollDistance() {
        // A reversed layout puts the first item at the far end, so mode and reverseLayout together
        // pick the side; e.g. start mode with reverseLayout uses the end offset.
        if (includeEdge) {
            return computeOffset(!reverseLayout);
        }
        return computeOffset(reverseLayout);
    }

    /**
     * 是否有内容
     *
     * @return 是否有内容
     */
    private boolean hasContent() {
        // 未设置 Adapter 直接返回
        if (recyclerView.getAdapter() == null) {
            // With no adapter the view never shows; a HeaderAdapter is judged by getDataCount()
            // rather than getItemCount().
            return false;
        }
        // 检查是否为可设置 Header 的 Adapter
        return recyclerView.getAdapter() instanceof HeaderAdapter ?
                ((HeaderAdapter) recyclerView.getAdapter()).getDataCount() > 0 :
                recyclerView.getAdapter().getItemCount() > 0;
    }

    /**
     * 获取布局排列方向
     */
    private void updateOrientation() {
        // GridLayoutManager is tested before LinearLayoutManager because it extends it;
        // orientation 1 is RecyclerView.VERTICAL, and other layout managers leave both flags
        // unchanged.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            reverseLayout = gridLayoutManager.getReverseLayout();
            vertical = gridLayoutManager.getOrientation() == 1;
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            reverseLayout = linearLayoutManager.getReverseLayout();
            vertical = linearLayoutManager.getOrientation() == 1;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            reverseLayout = staggeredGridLayoutManager.getReverseLayout();
            vertical = staggeredGridLayoutManager.getOrientation() == 1;
        }
    }

    /**
     * 列表是否位于顶部
     *
     * @return 列表是否位于顶部
     */
    private boolean isAtStart() {
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition() == 0;

        } else if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() == 0;

        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // 最小值为 0 时
            final int[] into = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            // One position per span: e.g. [3, 0] sorts to [0, 3], and a smallest value of 0 means
            // the first item shows.
            Arrays.sort(into);
            return into[0] == 0;
        }
        // Other layout managers never count as at the start, so the view stays hidden.
        return false;
    }

    /**
     * 列表是否位于底部
     *
     * @return 列表是否位于底部
     */
    private boolean isAtEnd() {
        if (layoutManager instanceof GridLayoutManager) {
            // updateVisibility checks hasContent first, so this is skipped for an empty adapter.
            return ((GridLayoutManager) layoutManager).findLastVisibleItemPosition() == layoutManager.getItemCount() - 1;
        } else if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() == layoutManager.getItemCount() - 1;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            final StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;

            final int[] into = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
            // After sorting, index spanCount - 1 holds the largest: spans [7, 9, 8] become [7, 8,
            // 9], and 9 >= 10 - 1 for ten items.
            Arrays.sort(into);
            // 可见最后一个Item的所有偏移状态查找最大值
            return into[staggeredGridLayoutManager.getSpanCount() - 1] >= layoutManager.getItemCount() - 1;
        }
        return false;
    }

    /**
     * 获取布局大小
     *
     * @return {width, height}.
     */
    private int[] measureDecorationSize() {
        int width = 0, height = 0;
        final ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            height = marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
            width = marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
        }
        // Margins plus current size: a height of 120 with margins 8 and 8 reserves 136 pixels.
        height += getHeight();
        width += getWidth();
        spacingDecoration.setVerticalSpacing(height).setHorizontalSpacing(width);
        return new int[]{width, height};
    }

    /**
     * 根据列表内容与位置更新显示状态
     */
    private void updateVisibility() {
        if (includeEdge) {
            setDecorationVisible(hasContent() && isAtStart());
        } else {
            setDecorationVisible(hasContent() && isAtEnd());
        }
    }

    private void setDecorationVisible(boolean display) {
        // INVISIBLE rather than GONE keeps this view laid out, so getSize() stays valid for the
        // translation.
        setVisibility(display ? VISIBLE : INVISIBLE);
        if (display) {
            // Fires only when showing follows a hide, then clears both flags; another call needs
            // resetLoadMore and a fresh hide-and-show.
            if (loadEnabled && pendingLoadMore && wasHidden && loadMoreListener != null) {
                loadMoreListener.onLoadMore();
                wasHidden = false;
                pendingLoadMore = false;
            }
            final int shift = computeScrollDistance();
            if (vertical) {
                setTranslationY(shift);
            } else {
                setTranslationX(shift);
            }
        } else {
            // Arms the next onLoadMore for when the view reappears.
            wasHidden = true;
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Each scroll step recomputes visibility and translation, keeping the view aligned
            // with the content.
            updateVisibility();
        }
    };
    private RecyclerView.OnChildAttachStateChangeListener childAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }

        private void scrollAndUpdate() {
            // RecyclerView rejects invalidateItemDecorations while computing layout, so only the
            // visibility update runs then.
            if (!recyclerView.isComputingLayout()) {
                recyclerView.invalidateItemDecorations();
            }
            updateVisibility();
        }

        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Posted so it runs after the layout pass that attached the child, when scroll offsets
            // include it.
            post(this::scrollAndUpdate);
        }
    };

    private int getScrollOffset() {
        return vertical ? recyclerView.computeVerticalScrollOffset() : recyclerView.computeHorizontalScrollOffset();
    }

    private int getScrollRange() {
        return vertical ? recyclerView.computeVerticalScrollRange() : recyclerView.computeHorizontalScrollRange();
    }

    private int getSize() {
        return vertical ? getHeight() : getWidth();
    }

    /**
     * 绑定到 RecyclerView.
     *
     * @param recyclerView 要绑定的视图.
     * @param includeEdge  绑定的模式.
     */
    public void attachToRecyclerView(@NonNull RecyclerView recyclerView, boolean includeEdge) {
        // Requires a LayoutManager, since orientation, the reverse flag and span count are all
        // read from it here.
        if (recyclerView.getLayoutManager() == null) {
            throw new IllegalStateException("no LayoutManager.");
        }
        this.includeEdge = includeEdge;
        this.recyclerView = recyclerView;
        layoutManager = recyclerView.getLayoutManager();
        updateOrientation();
        attached = true;
        // 替换已注册的偏移样式
        if (spacingDecoration != null) {
            // Removes the decoration this view added earlier so repeated attaches don't stack
            // spacing.
            this.recyclerView.removeItemDecoration(spacingDecoration);
        }
        spacingDecoration = new SpacingItemDecoration(layoutManager)
                .setIncludeEdge(includeEdge);

        this.recyclerView.addItemDecoration(spacingDecoration);

        // 已完成布局时
        if (getWidth() > 0 && getHeight() > 0) {
            // Already laid out: apply the spacing now; otherwise onLayout applies it once this
            // view has a size.
            int[] size = measureDecorationSize();
            spacingDecoration.setHorizontalSpacing(size[0]).setVerticalSpacing(size[1]);
            this.recyclerView.invalidateItemDecorations();
        }

        // Removed before added, so calling attach again registers each listener once.
        this.recyclerView.removeOnScrollListener(scrollListener);
        this.recyclerView.addOnScrollListener(scrollListener);
        this.recyclerView.removeOnChildAttachStateChangeListener(childAttachListener);
        this.recyclerView.addOnChildAttachStateChangeListener(childAttachListener);
    }

    public void resetLoadMore() {
        // Re-arms onLoadMore; it still fires only after the view next hides and reappears.
        pendingLoadMore = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs only when bounds changed after attaching, since before that recyclerView is null.
        if (changed && attached) {
            if (spacingDecoration != null) {
                // 按本视图大小更新间距.
                int[] size = measureDecorationSize();
                spacingDecoration.setHorizontalSpacing(size[0]).setVerticalSpacing(size[1]);
                recyclerView.invalidateItemDecorations();
            }
            updateVisibility();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * When false, reappearing never calls onLoadMore, but wasHidden and pendingLoadMore keep their
     * values.
     */
    public void setLoadEnabled(boolean loadEnabled) {
        this.loadEnabled = loadEnabled;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
