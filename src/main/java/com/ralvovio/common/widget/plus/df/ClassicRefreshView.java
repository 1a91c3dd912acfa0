/*
 * A pull indicator with a hint text, an arrow and a progress bar, driven by the host through
 * onPull, onRelease, onComplete and reset. onPull swaps the text and plays one rotate animation
 * each time the pull fraction crosses 1, using the flipped flag to avoid replaying it. The other
 * callbacks hide the arrow, clear the flag and show or hide the spinner. The four hint texts are
 * plain fields that setters replace.
 */
package com.ralvovio.common.widget.plus.df;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvovio.common.widget.plus.RefreshHeader;
import com.ralvovio.demo.PlusAnims;
import com.ralvovio.demo.PlusIds;
import com.ralvovio.demo.PlusLayouts;

public class ClassicRefreshView extends FrameLayout implements RefreshHeader {

    private Animation rotateUpAnim;
    private Animation rotateDownAnim;

    /**
     * True once rotateUpAnim has been started and not yet reversed; onRelease, reset and
     * onComplete set it back to false so the next pull starts unflipped.
     */
    private boolean flipped = false;

    private CharSequence completeStr = "加载完成";
    private CharSequence refreshingStr = "加载中...";
    private CharSequence pullStr = "上拉加载更多";
    private CharSequence releaseStr = "松开加载更多";

    private TextView hintView;
    private ImageView arrowView;
    private ProgressBar progressBar;

    public ClassicRefreshView(Context context) {
        this(context, null);
    }

    public ClassicRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rotateUpAnim = AnimationUtils.loadAnimation(context, PlusAnims.plus_rotate_up);
        rotateDownAnim = AnimationUtils.loadAnimation(context, PlusAnims.plus_rotate_down);
        // Inflated with no parent and then added, so this FrameLayout's default layout params
        // apply to the inflated root.
        addView(LayoutInflater.from(getContext()).inflate(PlusLayouts.plus_layout_classic_refresh, null));

        // These lookups rely on the layout holding these ids; a missing one leaves the field null
        // and the first state callback throws.
        hintView = findViewById(PlusIds.tvRefresh);
        arrowView = findViewById(PlusIds.ivArrow);
        progressBar = findViewById(PlusIds.progressbar);
    }

    @Override
    public void onPull(float fraction) {
        arrowView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);

        // Below 1 the pull is not yet far enough: 0.6 shows pullStr and plays rotateDownAnim only
        // if the arrow was flipped, while 1.0 or 1.3 shows releaseStr and plays rotateUpAnim only
        // once per crossing.
        if (fraction < 1) {
            if (flipped) {
                arrowView.clearAnimation();
                arrowView.startAnimation(rotateDownAnim);
                flipped = false;
            }
            hintView.setText(pullStr);
        } else {
            hintView.setText(releaseStr);
            if (!flipped) {
                arrowView.clearAnimation();
                arrowView.startAnimation(rotateUpAnim);
                flipped = true;
            }
        }
    }

    @Override
    public void setIsHeaderOrFooter(boolean isHeader) {
        if (!isHeader) {
            // As a footer, the arrow is turned 180 degrees; passing true later does not turn it
            // back.
            arrowView.setRotation(180);
        }
    }

    @Override
    public void onRelease() {
        // Clearing the flag and animation here means a later pull starts from the resting arrow;
        // the spinner stands in for it while refreshing.
        flipped = false;
        arrowView.clearAnimation();
        arrowView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        hintView.setText(refreshingStr);
    }

    @Override
    public void reset() {
        flipped = false;
        arrowView.clearAnimation();
        arrowView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        // Both indicators are hidden, but the text switches to completeStr.
        hintView.setText(completeStr);
    }

    /**
     * Does nothing; the refreshing look is already set by onRelease.
     */
    @Override
    public void onRefreshing() {

    }

    @Override
    public void onComplete() {
        // Same as reset, except the hint text is left as it was.
        flipped = false;
        arrowView.clearAnimation();
        arrowView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public CharSequence getCompleteStr() {
        return completeStr;
    }

    public CharSequence getPullStr() {
        return pullStr;
    }

    public CharSequence getRefreshingStr() {
        return refreshingStr;
    }

    public CharSequence getReleaseStr() {
        return releaseStr;
    }

    /**
     * Setters change only the stored text; the visible hint updates at the next callback that sets
     * it.
     */
    public void setCompleteStr(CharSequence completeStr) {
        this.completeStr = completeStr;
    }

    public void setPullStr(CharSequence pullStr) {
        this.pullStr = pullStr;
    }

    public void setRefreshingStr(CharSequence refreshingStr) {
        this.refreshingStr = refreshingStr;
    }

    public void setReleaseStr(CharSequence releaseStr) {
        this.releaseStr = releaseStr;
    }
}
