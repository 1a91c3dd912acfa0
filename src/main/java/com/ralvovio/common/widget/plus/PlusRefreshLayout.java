/*
 * A FrameLayout that lets the user drag a header down from above its content or a footer up from
 * below it, and calls a refresh or load-more listener when the drag passes a threshold.
 * onFinishInflate finds the header, content, footer and scroll views by id and checks their types.
 * onInterceptTouchEvent and onTouchEvent pick a pull direction in mScrollState, and handleTouch
 * turns finger motion into a damped offset. updateOffset applies that offset by scrolling the
 * whole layout with a Scroller (style 0) or by translations that layoutChildren reads in onLayout.
 * mHeaderRefreshing and mFooterLoading block a new pull until finishRefresh or finishLoadMore
 * slides the view back after mDuration ms.
 */
package com.ralvovio.common.widget.plus;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.ralvovio.demo.PlusIds;
import com.ralvovio.demo.PlusStyleable;

import java.util.ArrayList;
import java.util.List;

/**
 * Frame layout that adds pull-to-refresh and pull-to-load-more to its content view.
 */
public class PlusRefreshLayout extends FrameLayout {

    public static String TAG = PlusRefreshLayout.class.getSimpleName();

    /**
     * Values kept in mScrollState: no pull, header being pulled down, and footer being pulled up.
     */
    private static byte STATE_NONE = 0x00;
    private static byte STATE_PULL_DOWN = 0x01;
    private static byte STATE_PULL_UP = 0x02;

    /**
     * Header and footer are optional but must implement RefreshHeader, and the content view is
     * required; onFinishInflate enforces all three.
     */
    protected View mHeaderView;
    protected View mFooterView;
    /**
     * Read only in coordinator mode, where it decides whether the content can still scroll toward
     * its end.
     */
    protected View mScrollView;
    protected View mContentView;

    protected AppBarLayout mAppBarLayout;

    /**
     * Header and footer heights are measured height plus vertical margins, unless a setter fixed
     * them. A refresh height of 0 means the header height is used as the refresh threshold.
     */
    protected int mHeaderHeight;
    protected int mFooterHeight;
    protected int mRefreshHeight;

    private boolean mHeaderHeightSet;
    private boolean mHeaderRefreshing;

    private boolean mFooterHeightSet;
    private boolean mFooterLoading;

    protected ActionListener refreshListener;
    protected LoadMoreListener loadMoreListener;
    protected ErrorListener pullCallback;

    /**
     * Raw finger travel summed over the current gesture; its sign tells handleTouch whether the
     * net drag is still in the pull direction.
     */
    private int mAccumulatedDelta;
    /**
     * Pixel shifts read by layoutChildren: the header is shown by mHeaderTranslation, the footer
     * rises by mFooterTranslation, and content and extra children move by mContentTranslation.
     */
    private int mHeaderTranslation;
    private int mContentTranslation;
    private int mFooterTranslation;

    /**
     * 0 means no earlier sample in this gesture, so the next move records a position without
     * producing a delta.
     */
    private float mLastPointerY;
    private int mDeltaY;

    /**
     * mCurrentOffset is the sum of damped deltas: negative while pulling down and positive while
     * pulling up. mRemainingScroll is the distance a smooth-scroll animation still has to cover.
     */
    private int mRemainingScroll;
    private int mCurrentOffset;

    /**
     * getRatio subtracts 30% of this from the damping factor, so a friction of 0.01 lowers every
     * step's ratio by 0.003.
     */
    private float mFriction = 0.01f;

    protected boolean mRefreshEnabled = true;
    protected boolean mLoadMoreEnabled = true;

    /**
     * Style 0 scrolls the layout, 1 moves only the header or footer, 2 pins the header or footer
     * fully shown and moves the content, and 3 moves both, the header at half speed.
     */
    private int mHeaderStyle = 0;
    private int mFooterStyle = 0;

    /**
     * mDuration is the delay before a finish animation starts. Smooth scrolling moves
     * mSmoothLength pixels per step, with mSmoothDuration ms between steps.
     */
    private int mDuration = 300;
    private int mSmoothLength = 50;
    private int mSmoothDuration = 3;

    private int mRefreshBackgroundResource;
    private int mLoadMoreBackgroundResource;

    private int mScrollState = STATE_NONE;

    /**
     * True only while the app bar's vertical offset is 0, that is, fully expanded.
     */
    private boolean mAppBarExpanded = true;
    private boolean mDoubleScrollable = false;

    /**
     * Drives style 0. Each new scroll starts from the scroller's final position, so successive
     * moves chain without jumps.
     */
    private Scroller scroller = new Scroller(getContext());

    private boolean mIsCoordinator;

    private boolean mMultiTouch = false;

    /**
     * mPointerId holds the id of the pointer handleTouch tracks; -1 means none, set on up or
     * cancel so later moves are ignored.
     */
    private final int invalidPointerId = -1;
    private int mPointerId;

    public PlusRefreshLayout(@NonNull Context context) {
        this(context, null);
    }

    public PlusRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only attributes present in XML are applied; anything absent keeps its field default. The
     * TypedArray is recycled in finally, so it is returned even if a getter throws.
     */
    public PlusRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, PlusStyleable.PlusRefreshLayout, defStyleAttr, 0);
        try {
            int N = ta.getIndexCount();
            for (int i = 0; i < N; i++) {
                int attr = ta.getIndex(i);
                if (attr == PlusStyleable.PlusRefreshLayout_plus_enabled_up) {
                    setRefreshEnabled(ta.getBoolean(attr, true));
                } else if (attr == PlusStyleable.PlusRefreshLayout_plus_enabled_down) {
                    setLoadMoreEnabled(ta.getBoolean(attr, true));
                } else if (attr == PlusStyleable.PlusRefreshLayout_plus_style_up) {
                    mHeaderStyle = ta.getInt(attr, 0);
                } else if (attr == PlusStyleable.PlusRefreshLayout_plus_style_down) {
                    mFooterStyle = ta.getInt(attr, 0);
                } else if (attr == PlusStyleable.PlusRefreshLayout_plus_friction) {
                    setFriction(ta.getFloat(attr, 0.01f));
                } else if (attr == PlusStyleable.PlusRefreshLayout_plus_duration) {
                    mDuration = ta.getInt(attr, 300);
                } else if (attr == PlusStyleable.PlusRefreshLayout_plus_smooth_duration) {
                    mSmoothDuration = ta.getInt(attr, 3);
                } else if (attr == PlusStyleable.PlusRefreshLayout_plus_smooth_length) {
                    mSmoothLength = ta.getInt(attr, 50);
                } else if (attr == PlusStyleable.PlusRefreshLayout_plus_bg_up) {
                    mRefreshBackgroundResource = ta.getResourceId(attr, android.R.color.transparent);
                } else if (attr == PlusStyleable.PlusRefreshLayout_plus_bg_down) {
                    mLoadMoreBackgroundResource = ta.getResourceId(attr, android.R.color.transparent);
                } else if (attr == PlusStyleable.PlusRefreshLayout_plus_is_coo) {
                    mIsCoordinator = ta.getBoolean(attr, false);
                }
            }
        } finally {
            ta.recycle();
        }
    }

    /**
     * True when the view can still scroll toward its end. On API 14 and above the platform check
     * is used directly. Below that, a list counts as scrollable if its last child is not yet
     * visible or sits past the bottom padding; other views also count if scrolled above their
     * origin.
     */
    private boolean canScrollDown(View view) {
        if (Build.VERSION.SDK_INT < 14) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                return absListView.getChildCount() > 0
                        && (absListView.getLastVisiblePosition() < absListView.getChildCount() - 1
                        || absListView.getChildAt(absListView.getChildCount() - 1).getBottom() > absListView.getPaddingBottom());
            } else {
                return ViewCompat.canScrollVertically(view, 1) || view.getScrollY() < 0;
            }
        } else {
            return ViewCompat.canScrollVertically(view, 1);
        }
    }

    /**
     * Mirror of canScrollDown toward the start. On old APIs a list is scrollable if its first item
     * is not visible or the first child's top is above the top padding.
     */
    private boolean canScrollUp(View view) {
        if (Build.VERSION.SDK_INT < 14) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return ViewCompat.canScrollVertically(view, -1) || view.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(view, -1);
        }
    }

    /**
     * With a factor of 0.2 the curve is 1 - (1 - x)^0.4, which falls steeply as x nears 0.
     */
    DecelerateInterpolator interpolator = new DecelerateInterpolator(0.2f);

    /**
     * Damping used in double-scrollable mode, shrinking as the offset nears the child's height.
     * Example: height 100 and offset 50 give x 0.5 and a ratio of about 0.24. An offset at or
     * beyond the height returns 0, which stops the drag.
     */
    private float getInterpolatedRatio(View childAt) {
        int viewHeight = childAt.getMeasuredHeight();
        if (Math.abs(mCurrentOffset) >= viewHeight) {
            return 0;
        }
        float var = 1.0f - (float) Math.abs(mCurrentOffset) / childAt.getMeasuredHeight();
        return interpolator.getInterpolation(var);
    }

    /**
     * Lays out each child from the translations rather than from the onLayout bounds. Example:
     * header height 120 with translation 0 puts its top at -120, hidden; translation 120 puts it
     * at 0, fully shown. The footer's top is the layout height minus mFooterTranslation.
     */
    private void layoutChildren() {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        if (mHeaderView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) mHeaderView.getLayoutParams();
            final int left = paddingLeft + lp.leftMargin;
            final int top = paddingTop + lp.topMargin - mHeaderHeight + mHeaderTranslation;
            final int right = left + mHeaderView.getMeasuredWidth();
            final int bottom = top + mHeaderView.getMeasuredHeight();
            mHeaderView.layout(left, top, right, bottom);
        }
        if (mFooterView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) mFooterView.getLayoutParams();
            final int left = paddingLeft + lp.leftMargin;
            final int top = paddingTop + getMeasuredHeight() + lp.topMargin - mFooterTranslation;
            final int right = left + mFooterView.getMeasuredWidth();
            final int bottom = top + mFooterView.getMeasuredHeight();
            mFooterView.layout(left, top, right, bottom);
        }
        if (mContentView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) mContentView.getLayoutParams();
            final int left = paddingLeft + lp.leftMargin;
            final int top = paddingTop + lp.topMargin + mContentTranslation;
            final int right = left + mContentView.getMeasuredWidth();
            final int bottom = top + mContentView.getMeasuredHeight();
            mContentView.layout(left, top, right, bottom);
        }
        // Children that are not header, footer or content are placed with the content translation,
        // so they move with the content.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView && child != mContentView) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                final int left = paddingLeft + lp.leftMargin;
                final int top = paddingTop + lp.topMargin + mContentTranslation;
                final int right = left + child.getMeasuredWidth();
                final int bottom = top + child.getMeasuredHeight();
                child.layout(left, top, right, bottom);
            }
        }
    }

    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int height = mAppBarLayout.getMeasuredHeight() / 2;
        // Only the expanded state is kept; canContentScrollDown and canContentScrollUp read it in
        // coordinator mode.
        mAppBarExpanded = verticalOffset == 0;
    }

    /**
     * Starts the return animation for translation styles; only two targets act, and any other
     * offset does nothing. Example with header 120 and a pull of 200: mRemainingScroll starts at
     * 200, steps to 150, then 100 is at or below 120, so it lands on 120.
     */
    private void prepareSmoothScroll(final boolean top, final int offset, final int header) {
        if (offset == header) {
            mRemainingScroll = Math.abs(mCurrentOffset);
            smoothScrollStep(top, offset);
        } else if (offset == 0) {
            // A released pull slides back from where it is; a finished refresh or load from the full height
            mRemainingScroll = mCurrentOffset == 0 ? header : Math.abs(mCurrentOffset);
            smoothScrollStep(top, offset);
        }
    }

    /**
     * With show true, sets translations at once. Example for style 3, offset 60, header 120:
     * header translation 90, content 60. With show false it hands off to the stepped animation.
     * Style 0 sets nothing here, because updateOffset routes it to the Scroller.
     */
    private void applyOffset(boolean top, boolean show, final int offset) {
        if (show) {
            if (top) {
                if (mHeaderStyle == 1) {
                    mHeaderTranslation = offset;
                } else if (mHeaderStyle == 2) {
                    mHeaderTranslation = mHeaderHeight;
                    mContentTranslation = offset;
                } else if (mHeaderStyle == 3) {
                    mHeaderTranslation = offset / 2 + mHeaderHeight / 2;
                    mContentTranslation = offset;
                }
            } else {
                if (mFooterStyle == 1) {
                    mFooterTranslation = offset;
                } else if (mFooterStyle == 2) {
                    mFooterTranslation = mFooterHeight;
                    mContentTranslation = -offset;
                } else if (mFooterStyle == 3) {
                    mFooterTranslation = offset / 2 + mFooterHeight / 2;
                    mContentTranslation = -offset;
                }
            }
        } else {
            int header = top ? mHeaderHeight : mFooterHeight;
            prepareSmoothScroll(top, offset, header);
        }
        // layoutChildren reads the translations only during layout, so without this the new values
        // would not appear.
        requestLayout();
    }

    /**
     * Subtracts one step before comparing, then applies either the target or the current value.
     * Example: remaining 120, target 0, step 50 gives 70, 20, then -30, which clamps to 0, so the
     * view shows three frames.
     */
    private void smoothScrollStep(final boolean top, final int offset) {
        mRemainingScroll -= mSmoothLength;
        if (mRemainingScroll <= offset) {
            applyOffset(top, true, offset);
        } else {
            applyOffset(top, true, mRemainingScroll);
            Runnable next = new Runnable() {
                @Override
                public void run() {
                    smoothScrollStep(top, offset);
                }
            };
            // Each step reposts itself until the target is reached, so the animation runs on the
            // UI thread between events.
            postDelayed(next, mSmoothDuration);
        }
    }

    /**
     * Ends the gesture: clears direction, pointer samples and offsets. Translations and scroll
     * position are left alone, because the release animation owns them.
     */
    private void resetTouchState() {
        lastX = lastY = 0;
        mScrollState = STATE_NONE;
        mLastPointerY = 0;
        mAccumulatedDelta = 0;
        mCurrentOffset = 0;
    }

    /**
     * The busy flag is set before the callback, so canLoadMore is already false if the listener
     * triggers more touch handling.
     */
    private void startLoadMore() {
        mFooterLoading = true;
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    private void startRefresh() {
        mHeaderRefreshing = true;
        if (refreshListener != null) {
            refreshListener.onAction();
        }
    }

    /**
     * The lambda forwards each offset change so mAppBarExpanded tracks the app bar.
     */
    private void addAppBarListener() {
        if (mAppBarLayout != null) {
            mAppBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> onAppBarOffsetChanged(appBarLayout, verticalOffset));
        }
    }

    // Style 0 scrolls the whole layout; the other styles move header/footer and content by translation.
    private void updateOffset(final boolean top, final boolean initiatedByUser, final int scrollBy, final int offset) {
        // For translation styles, initiatedByUser also acts as applyOffset's show flag: true
        // applies the offset now, false animates toward it. For style 0 it selects a relative
        // scroll per move or an absolute scroll target. The magnitude is used because
        // mCurrentOffset's sign depends on direction.
        final int absOffset = Math.abs(offset);
        if (top) {
            if (mHeaderStyle == 0) {
                if (initiatedByUser) {
                    smoothScrollBy(0, scrollBy);
                } else {
                    smoothScrollTo(0, scrollBy);
                }
            } else {
                applyOffset(top, initiatedByUser, absOffset);
            }
        } else {
            if (mFooterStyle == 0) {
                if (initiatedByUser) {
                    smoothScrollBy(0, scrollBy);
                } else {
                    smoothScrollTo(0, scrollBy);
                }
            } else {
                applyOffset(top, initiatedByUser, absOffset);
            }
        }
    }

    /**
     * In coordinator mode an expanded app bar counts as able to scroll down, so load-more stays
     * blocked until the bar collapses and the scroll view reaches its end.
     */
    protected boolean canContentScrollDown() {
        return mIsCoordinator
                ? mAppBarExpanded || canScrollDown(mScrollView)
                : canScrollDown(mContentView);
    }

    /**
     * In coordinator mode the content counts as able to scroll up whenever the app bar is not
     * fully expanded, so refresh is allowed only with the bar expanded.
     */
    protected boolean canContentScrollUp() {
        return mIsCoordinator
                ? !mAppBarExpanded
                : canScrollUp(mContentView);
    }

    private int getCompleteRefreshHeight() {
        return mRefreshHeight == 0 ? mHeaderHeight : mRefreshHeight;
    }

    /**
     * The casts hold because onFinishInflate rejects a header or footer that is not a
     * RefreshHeader; callers still need the view to be non-null.
     */
    private RefreshHeader getFooterInterface() {
        return (RefreshHeader) mFooterView;
    }

    private RefreshHeader getHeaderInterface() {
        return (RefreshHeader) mHeaderView;
    }

    /**
     * Runs one pull gesture, with top choosing header or footer. Moves add damped offset and
     * update the header or footer view; release settles to the loaded position or back to zero and
     * resets state.
     */
    private boolean handleTouch(MotionEvent event, final boolean top) {
        float y;
        final int pointerIndex = event.getActionIndex();
        // The masked action lets pointer-down and pointer-up events for any finger match.
        // getAction keeps the pointer index in its high bits, so such events for a second finger
        // fall to the default branch.
        final int action = mDoubleScrollable ? event.getActionMasked() : event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down keeps this view receiving the rest of the gesture.
                mPointerId = event.getPointerId(0);
                mLastPointerY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPointerId == invalidPointerId) {
                    return false;
                }
                int activePointerIndex = event.findPointerIndex(mPointerId);
                try {
                    // For the header the tracked pointer's y is read; for the footer the primary
                    // pointer's. If the index lookup fails and getY throws, the last y is reused,
                    // giving a zero delta.
                    y = top ? event.getY(activePointerIndex) : event.getY();
                } catch (Exception e) {
                    e.printStackTrace();
                    y = mLastPointerY;
                }
                // The first move after a reset has no earlier sample, so it only records y.
                if (mLastPointerY > 0) {
                    mDeltaY = (int) (y - mLastPointerY);
                    mAccumulatedDelta += mDeltaY;
                }
                mLastPointerY = y;
                // Offsets change only while the net drag points in the pull direction; dragging
                // back past the start point stops moving the view.
                if (top ? mAccumulatedDelta > 0 : mAccumulatedDelta < 0) {
                    float ratio;
                    if (mDoubleScrollable) {
                        ratio = getInterpolatedRatio(top ? mHeaderView : mFooterView);
                    } else {
                        ratio = getRatio();
                    }
                    // getRatio turns negative once the accumulated drag exceeds the layout height,
                    // so clamping to 0 freezes the offset instead of reversing it.
                    if (ratio < 0f) {
                        ratio = 0f;
                    }
                    // Negated so a downward finger move makes the offset more negative. Example:
                    // delta 10 with ratio 0.6 gives dy -6.
                    int dy = -(int) (mDeltaY * ratio);
                    if (top) {
                        mCurrentOffset += dy;
                        mLastPointerY = y;
                        setBackgroundResource(mRefreshBackgroundResource);
                        updateOffset(true, true, dy, mCurrentOffset);

                        // Past the threshold the header switches to its refreshing look. onPull
                        // gets the pull as a fraction of header height, for example 60 / 120 =
                        // 0.5.
                        if (Math.abs(mCurrentOffset) > getCompleteRefreshHeight()) {
                            getHeaderInterface().onRefreshing();
                        }
                        getHeaderInterface().onPull(Math.abs(mCurrentOffset) / (float) mHeaderHeight);
                    } else {
                        mCurrentOffset += dy;
                        setBackgroundResource(mLoadMoreBackgroundResource);
                        updateOffset(false, true, dy, mCurrentOffset);

                        // The footer's threshold is always its own height; mRefreshHeight is not
                        // used here.
                        if (Math.abs(mCurrentOffset) > mFooterHeight) {
                            getFooterInterface().onRefreshing();
                        }
                        getFooterInterface().onPull(Math.abs(mCurrentOffset) / (float) mFooterHeight);
                    }
                }
                return true;
            // A new finger becomes the tracked pointer, and its y replaces the last sample so the
            // offset does not jump.
            case MotionEvent.ACTION_POINTER_DOWN:
                mMultiTouch = true;
                mPointerId = event.getPointerId(pointerIndex);
                String pointerDownMessage = "ACTION_POINTER_DOWN ID " + mPointerId;
                mLastPointerY = event.getY(pointerIndex);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                mMultiTouch = false;
                String pointerUpMessage = "ACTION_POINTER_UP ID " + event.getPointerId(pointerIndex);
                // If the tracked finger lifts, tracking moves to the other index, 1 if index 0
                // left and 0 otherwise.
                if (mPointerId == event.getPointerId(pointerIndex)) {
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mPointerId = event.getPointerId(newPointerIndex);
                    mLastPointerY = event.getY(newPointerIndex);
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mPointerId = invalidPointerId;
                // Offsets of 3 px or less count as a tap and settle nowhere; resetTouchState still
                // runs.
                if (Math.abs(mCurrentOffset) > 3) {
                    if (top) {
                        if (Math.abs(mCurrentOffset) > getCompleteRefreshHeight()) {
                            // Past the threshold, style 0 scrolls to minus the refresh height
                            // above the top, and other styles animate to the header height. Then
                            // the header is told of the release and the refresh listener fires.
                            updateOffset(true, false, -getCompleteRefreshHeight(), mHeaderHeight);

                            getHeaderInterface().onRelease();

                            startRefresh();
                        } else {
                            updateOffset(true, false, 0, 0);
                        }
                    } else {
                        if (Math.abs(mCurrentOffset) > mFooterHeight) {
                            // The scroll target leaves the footer visible below the content.
                            // Example: content 1000, layout 1000, footer 150 gives a scroll y of
                            // 150. Below the threshold it returns to the content-minus-layout
                            // difference.
                            updateOffset(false, false, mContentView.getMeasuredHeight() - getMeasuredHeight() + mFooterHeight, mFooterHeight);

                            getFooterInterface().onRelease();

                            startLoadMore();
                        } else {
                            updateOffset(false, false, mContentView.getMeasuredHeight() - getMeasuredHeight(), 0);
                        }
                    }
                }
                // Runs after the release branch, so the next gesture starts with no direction and
                // zero offsets.
                resetTouchState();
                break;
        }
        return super.onTouchEvent(event);
    }

    private float getRatio() {
        // Damping for ordinary mode, falling as the total drag nears the layout height. Example:
        // height 1000, accumulated 200, friction 0.01 gives 1 - 0.2 - 0.003 = 0.797.
        return 1.0f - (float) Math.abs(mAccumulatedDelta) / getMeasuredHeight() - mFriction * 0.3f;
    }

    public boolean canLoadMore() {
        // All four must hold: not already loading, enabled, a footer present, and the content
        // unable to scroll further toward its end.
        return !mFooterLoading && mLoadMoreEnabled && mFooterView != null && !canContentScrollDown();
    }

    public boolean canRefresh() {
        // Mirror of canLoadMore for the header and the content's start.
        return !mHeaderRefreshing && mRefreshEnabled && mHeaderView != null && !canContentScrollUp();
    }

    public void finishLoadMore() {

        // Does nothing unless a load is running. The flag is cleared only inside the delayed
        // runnable, so no new load-more can start during the mDuration wait.
        if (!mFooterLoading) return;

        Runnable next = new Runnable() {
            @Override
            public void run() {
                // The footer slides back before the busy flag clears, then the footer view is
                // reset and told the load is complete.
                updateOffset(false, false, mContentView.getMeasuredHeight() - getMeasuredHeight(), 0);
                mFooterLoading = false;
                getFooterInterface().reset();
                getFooterInterface().onComplete();
            }
        };

        postDelayed(next, mDuration);
    }

    public void finishRefresh() {

        // Does nothing unless a refresh is running. After mDuration ms the header returns to
        // offset 0 before the flag clears and the header is notified.
        if (!mHeaderRefreshing) return;

        Runnable next = new Runnable() {
            @Override
            public void run() {
                updateOffset(true, false, 0, 0);
                mHeaderRefreshing = false;
                getHeaderInterface().reset();
                getHeaderInterface().onComplete();
            }
        };

        postDelayed(next, mDuration);
    }

    /**
     * Sets the z-order: later children draw on top, and bringChildToFront moves a child to the
     * end. Styles 2 and 3 put the content above the header or footer; styles 0 and 1 put the
     * header or footer above the content. Extra children are then raised above all of them, in
     * their existing order.
     */
    public void setStyle(@IntRange(from = 0, to = 3) int headerStyle, @IntRange(from = 0, to = 3) int footerStyle) {
        mHeaderStyle = headerStyle;
        mFooterStyle = footerStyle;
        if (mHeaderStyle == 2 || mHeaderStyle == 3) {
            bringChildToFront(mContentView);
        }
        if (mFooterStyle == 2 || mFooterStyle == 3) {
            bringChildToFront(mContentView);
        }
        if (mHeaderView != null && (mHeaderStyle == 0 || mHeaderStyle == 1)) {
            bringChildToFront(mHeaderView);
        }
        if (mFooterView != null && (mFooterStyle == 0 || mFooterStyle == 1)) {
            bringChildToFront(mFooterView);
        }
        int childCount = getChildCount();
        List<View> others = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView && child != mContentView) {
                others.add(child);
            }
        }
        for (View view : others) bringChildToFront(view);
    }

    public void smoothScrollTo(int x, int y) {
        // The target is taken relative to the scroller's final position, so it stays absolute
        // mid-animation. Example: final y -80 and target -120 give a scroll of -40.
        smoothScrollBy(x - scroller.getFinalX(), y - scroller.getFinalY());
    }

    public void smoothScrollBy(int dx, int dy) {
        // Starts from the last final position with the Scroller's default duration; invalidate
        // schedules the computeScroll frames that apply it.
        scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, dy);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the scroller is running, each frame scrolls the layout and asks for another frame
        // until it finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * Previous touch position used for direction detection; a value of 0 means unset, and the next
     * move is skipped.
     */
    float lastX, lastY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public LoadMoreListener getLoadMoreListener() {
        return loadMoreListener;
    }

    @Override
    protected void onFinishInflate() {

        // Children are found by id anywhere in the hierarchy, not by position.
        if (getChildCount() > 0) {
            mHeaderView = findViewById(PlusIds.plus_refresh_header);
            mContentView = findViewById(PlusIds.plus_content_view);
            mFooterView = findViewById(PlusIds.plus_refresh_footer);
            mScrollView = findViewById(PlusIds.plus_scroll_view);
        }

        if (mContentView == null) {
            throw new IllegalStateException("mContentView is null");
        }

        // Coordinator mode needs the content to be a CoordinatorLayout whose first child is cast
        // to AppBarLayout, plus a nested-scrolling scroll view. A missing or wrong view throws
        // during inflation.
        if (mIsCoordinator) {
            if (mContentView instanceof CoordinatorLayout) {
                mAppBarLayout = (AppBarLayout) ((CoordinatorLayout) mContentView).getChildAt(0);
                addAppBarListener();
            } else {
                throw new IllegalStateException("mContentView is not CoordinatorLayout");
            }
            if (mScrollView == null) {
                throw new IllegalStateException("mScrollView is null");
            }
            if (!(mScrollView instanceof NestedScrollingChild)) {
                throw new IllegalStateException("mScrollView is not NestedScrollingChild");
            }
        }

        if (mHeaderView != null && !(mHeaderView instanceof RefreshHeader)) {
            throw new IllegalStateException("mHeaderView  error");
        }

        if (mFooterView != null && !(mFooterView instanceof RefreshHeader)) {
            throw new IllegalStateException("mFooterView error");
        }

        // Header and footer are told their role before setStyle runs, which only reorders
        // children.
        if (mHeaderView != null) {
            getHeaderInterface().setIsHeaderOrFooter(true);
        }

        if (mFooterView != null) {
            getFooterInterface().setIsHeaderOrFooter(false);
        }

        super.onFinishInflate();

        // Runs after the views are found, because bringChildToFront needs the content reference.
        setStyle(mHeaderStyle, mFooterStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Intercepted gestures never reach handleTouch's down case, so pointer id 0, the
                // first pointer, is assumed here.
                mPointerId = 0;
                lastY = ev.getY();
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY <= 0 || lastX <= 0) break;
                float y = ev.getY();
                float x = ev.getX();
                float dy = y - lastY;
                float dx = x - lastX;
                lastY = y;
                lastX = x;
                // Claims the gesture only for a mainly vertical move in an allowed direction. A
                // pull down needs more than 2 px per event, while any upward move can start
                // load-more.
                boolean vertical = Math.abs(dy) > Math.abs(dx);
                if (dy > 2 && vertical && canRefresh()) {
                    mScrollState = STATE_PULL_DOWN;
                } else if (dy < 0 && vertical && canLoadMore()) {
                    mScrollState = STATE_PULL_UP;
                } else {
                    mScrollState = STATE_NONE;
                }
                if (mScrollState == STATE_PULL_UP || mScrollState == STATE_PULL_DOWN) return true;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The bounds are ignored; every position comes from padding, margins and the current
        // translations.
        layoutChildren();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // FrameLayout's own pass sizes the layout, then each child is measured again with its
        // margins. Header and footer heights are refreshed on each pass unless a setter fixed
        // them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mHeaderView != null) {
            measureChildWithMargins(mHeaderView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) mHeaderView.getLayoutParams();
            if (!mHeaderHeightSet) {
                mHeaderHeight = mHeaderView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }
        }

        if (mFooterView != null) {
            measureChildWithMargins(mFooterView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) mFooterView.getLayoutParams();
            if (!mFooterHeightSet) {
                mFooterHeight = mFooterView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }
        }

        if (mContentView != null) {
            measureChildWithMargins(mContentView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView && child != mContentView) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If the content can scroll either way, refresh wins over load-more when both are allowed.
        // Otherwise a direction set earlier is continued, or, with none set, direction is detected
        // here and true is returned to keep receiving events.
        if (canContentScrollDown() || canContentScrollUp()) {
            if (canRefresh()) {
                return handleTouch(ev, true);
            } else if (canLoadMore()) {
                return handleTouch(ev, false);
            }
        } else {
            if (mScrollState == STATE_PULL_DOWN) {
                if (canRefresh()) return handleTouch(ev, true);
            } else if (mScrollState == STATE_PULL_UP) {
                if (canLoadMore()) return handleTouch(ev, false);
            } else {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastY = ev.getY();
                        lastX = ev.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (lastY <= 0 || lastX <= 0) break;
                        float y = ev.getY();
                        float x = ev.getX();
                        float dy = y - lastY;
                        float dx = x - lastX;
                        lastY = y;
                        lastX = x;
                        boolean vertical = Math.abs(dy) > Math.abs(dx);
                        if (dy > 0 && vertical && canRefresh()) {
                            mScrollState = STATE_PULL_DOWN;
                        } else if (dy < 0 && vertical && canLoadMore()) {
                            mScrollState = STATE_PULL_UP;
                        } else {
                            mScrollState = STATE_NONE;
                        }
                        break;
                }
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setDoubleScrollable(boolean mDoubleScrollable) {
        // Switches handleTouch to masked actions and to height-based damping for the header or
        // footer.
        this.mDoubleScrollable = mDoubleScrollable;
    }

    public void setDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    public void setFooterHeight(int mFooterHeight) {
        // Fixing the height stops onMeasure from overwriting it with the measured value.
        this.mFooterHeight = mFooterHeight;
        this.mFooterHeightSet = true;
    }

    /**
     * Annotated for 0 to 1; with 1 every ratio drops by 0.3.
     */
    public void setFriction(@FloatRange(from = 0.0, to = 1.0) float mFriction) {
        this.mFriction = mFriction;
    }

    public void setHeaderHeight(int mHeaderHeight) {
        // Fixing the height stops onMeasure from overwriting it; the value is also the default
        // refresh threshold.
        this.mHeaderHeight = mHeaderHeight;
        this.mHeaderHeightSet = true;
    }

    public void setLoadMoreBackgroundResource(int mLoadMoreBackgroundResource) {
        this.mLoadMoreBackgroundResource = mLoadMoreBackgroundResource;
    }

    public void setLoadMoreEnabled(boolean mLoadMoreEnabled) {
        this.mLoadMoreEnabled = mLoadMoreEnabled;
    }

    public void setOnLoadMoreListener(@NonNull LoadMoreListener onLoadMoreListener) {
        this.loadMoreListener = onLoadMoreListener;
    }

    public void setOnRefreshListener(@NonNull ActionListener onRefreshListener) {
        this.refreshListener = onRefreshListener;
    }

    public void setRefreshBackgroundResource(int mRefreshBackgroundResource) {
        this.mRefreshBackgroundResource = mRefreshBackgroundResource;
    }

    public void setRefreshEnabled(boolean mRefreshEnabled) {
        this.mRefreshEnabled = mRefreshEnabled;
    }

    public void setRefreshHeight(int mRefreshHeight) {
        // 0 restores the header height as the threshold; any other value sets the pull needed to
        // start a refresh.
        this.mRefreshHeight = mRefreshHeight;
    }

    public void setSmoothDuration(int mSmoothDuration) {
        // Delay in ms between steps of the translation animation.
        this.mSmoothDuration = mSmoothDuration;
    }

    public void setSmoothLength(int mSmoothLength) {
        // Pixels per step; larger values give fewer, coarser frames.
        this.mSmoothLength = mSmoothLength;
    }

}
