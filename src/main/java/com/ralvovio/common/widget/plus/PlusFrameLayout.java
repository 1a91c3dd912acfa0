/*
 * Refresh layout that also overlays an error, an empty and a loading view, switching them by a
 * stored LoadingState. Public calls such as showError or showContent first run hideStateViews,
 * which finishes refresh and load-more and hides the loading view. They then call setLoadingState,
 * which stores the state and lets applyLoadingState show at most one of the empty and error views.
 * Only showLoadingView ever shows the loading view, so it must come after the state is applied.
 */
package com.ralvovio.common.widget.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.ralvovio.demo.PlusIds;

public class PlusFrameLayout extends PlusRefreshLayout {
    /**
     * Each may be null; every show and hide method skips a null view, and each setter adds its
     * view at full size.
     */
    protected View errorView, emptyView, loadingView;
    private LoadType loadingType = LoadType.Get;
    private LoadingState loadingState = LoadingState.None;

    public PlusFrameLayout(Context context) {
        this(context, null);
    }

    public PlusFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlusFrameLayout(Context context, AttributeSet attrs, int def) {
        super(context, attrs, def);
        // Called from the constructor, so an override runs before the subclass's own field
        // initializers.
        onInitView();
        setRefreshEnabled(true);
    }

    protected void onInitView() {
    }

    /**
     * Visibility is touched only when it would change; the same guard in the show methods makes
     * their hooks fire only on a real transition.
     */
    protected synchronized void hideEmptyView() {
        if (emptyView != null && emptyView.getVisibility() != GONE) {
            emptyView.setVisibility(GONE);
        }
    }

    /**
     * Binds clicks on the whole error view to onRetry; with no error view yet nothing is bound and
     * setErrorView does not rebind, so set the view first.
     */
    protected void bindErrorListener(ErrorListener errorListener) {
        if (errorView != null) {
            errorView.setOnClickListener(v -> errorListener.onRetry());
        }
    }

    protected synchronized void hideErrorView() {
        if (errorView != null && errorView.getVisibility() != GONE) {
            errorView.setVisibility(GONE);
        }
    }

    protected synchronized void hideLoadingView() {
        if (loadingView != null && loadingView.getVisibility() != GONE) {
            loadingView.setVisibility(GONE);
        }
    }

    /**
     * Leaves the empty and error views alone; the setLoadingState call that follows in each caller
     * decides them.
     */
    protected void hideStateViews() {
        finishRefresh();
        finishLoadMore();
        hideLoadingView();
    }

    public void showError() {
        hideStateViews();
        setLoadingState(LoadingState.Error);
    }

    public void showEmpty() {
        hideStateViews();
        setLoadingState(LoadingState.Empty);
    }

    /**
     * More maps to state Loading and the others to None; both hide the loading view, so only Get
     * brings it back right after, and Refresh leaves no state view shown.
     */
    public void setLoadingType(LoadType loadingType) {
        this.loadingType = loadingType;
        setLoadingState(loadingType == LoadType.More ? LoadingState.Loading : LoadingState.None);
        if (loadingType == LoadType.Get) {
            showLoadingView();
        }
    }

    /**
     * Order matters: the Loading state hides the loading view, then showLoadingView shows it again
     * and fires onLoadingShown.
     */
    public void showLoading() {
        hideStateViews();
        setLoadingState(LoadingState.Loading);
        showLoadingView();
    }

    /** Ends a load that succeeded: the header retracts and no state view shows. */
    public void showContent() {
        hideStateViews();
        setLoadingState(LoadingState.None);
    }

    protected synchronized void showEmptyView() {
        if (emptyView != null && emptyView.getVisibility() != VISIBLE) {
            emptyView.setVisibility(VISIBLE);
        }
    }

    /**
     * No state shows the loading view, and at most one of empty and error is visible afterwards; a
     * null state throws NullPointerException at the switch.
     */
    protected void applyLoadingState(LoadingState loadingState) {
        switch (loadingState) {
            case None:
            case NoMore:
            case Loading:
                hideLoadingView();
                hideEmptyView();
                hideErrorView();
                break;
            case Empty:
                hideLoadingView();
                showEmptyView();
                hideErrorView();
                break;
            case Error:
                hideLoadingView();
                hideEmptyView();
                showErrorView();
                break;
            default:
                break;
        }
    }

    protected synchronized void showErrorView() {
        if (errorView != null && errorView.getVisibility() != VISIBLE) {
            errorView.setVisibility(VISIBLE);
            onErrorShown();
        }
    }

    public View getEmptyView() {
        return emptyView;
    }

    public View getErrorView() {
        return errorView;
    }

    public LoadingState getLoadingState() {
        return loadingState;
    }

    public LoadType getLoadingType() {
        return loadingType;
    }

    public View getLoadingView() {
        return loadingView;
    }

    protected void onErrorShown() {
    }

    protected void onLoadingShown() {
    }

    protected synchronized void showLoadingView() {
        if (loadingView != null && loadingView.getVisibility() != VISIBLE) {
            loadingView.setVisibility(VISIBLE);
            onLoadingShown();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void initViews() {
    }

    public void setEmptyView(View emptyView) {
        if (this.emptyView != null) {
            removeView(this.emptyView);
        }
        if (emptyView != null) {
            this.emptyView = emptyView;
            // -1 is MATCH_PARENT for both width and height; added last, it draws above earlier
            // children.
            addView(this.emptyView, -1, -1);
        }
    }

    public void setErrorView(View errorView) {
        if (this.errorView != null) {
            removeView(this.errorView);
        }
        if (errorView != null) {
            this.errorView = errorView;
            addView(this.errorView, -1, -1);
        }
    }

    public void setFooterView(View footerView) {
        if (this.mFooterView != null) {
            removeView(this.mFooterView);
        }
        // footerView must be non-null; it is sized MATCH_PARENT wide and WRAP_CONTENT tall (-1,
        // -2).
        this.mFooterView = footerView;
        this.mFooterView.setId(PlusIds.plus_refresh_footer);
        addView(this.mFooterView, -1, -2);
    }

    public void setHeaderView(View headerView) {
        if (this.mHeaderView != null) {
            removeView(this.mHeaderView);
        }
        this.mHeaderView = headerView;
        this.mHeaderView.setId(PlusIds.plus_refresh_header);
        addView(this.mHeaderView, -1, -2);
    }

    public void setLoadingState(LoadingState loadingState) {
        // Stored before it is applied, so getLoadingState already returns the new state if a hook
        // reads it.
        this.loadingState = loadingState;
        applyLoadingState(loadingState);
    }

    public void setLoadingView(View loadingView) {
        if (this.loadingView != null) {
            removeView(this.loadingView);
        }
        if (loadingView != null) {
            this.loadingView = loadingView;
            addView(this.loadingView, -1, -1);
        }
    }

    public void setOnErrorListener(@NonNull final ErrorListener errorListener) {
        // Also kept in the inherited pullCallback field; the click binding below needs
        // setErrorView to have run already.
        pullCallback = errorListener;
        bindErrorListener(errorListener);
    }

}
