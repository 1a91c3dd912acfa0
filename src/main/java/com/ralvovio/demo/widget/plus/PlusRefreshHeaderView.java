/*
 * A pull-to-refresh header that inflates its layout into itself and spins its icon while a refresh
 * runs. onRefreshing starts a looping rotation; the animator is created on first use and reused
 * afterwards. onComplete and reset end the rotation. Pull progress, release and the header or
 * footer role are ignored, so the icon does not follow the finger.
 */
package com.ralvovio.demo.widget.plus;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralvovio.common.widget.plus.RefreshHeader;
import com.ralvovio.demo.R;
import com.ralvovio.demo.ResourceIds;

public class PlusRefreshHeaderView extends FrameLayout implements RefreshHeader {

    public PlusRefreshHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public PlusRefreshHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlusRefreshHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.plus_pull_refresh, this);

        iconImage = findViewById(ResourceIds.image);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is measured AT_MOST 536870911 px, whatever the parent offered. The header
        // therefore takes its content's height even when the parent passes zero or an exact size.
        // Width passes through unchanged.
        int heightSpec = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    @Override
    public void setIsHeaderOrFooter(boolean isHeaderOrFooter) {

    }

    @Override
    public void reset() {
        if (rotateAnimator != null) {
            rotateAnimator.end();
        }
    }

    @Override
    public void onPull(float percent) {

    }

    ImageView iconImage;

    ObjectAnimator rotateAnimator;

    @Override
    public void onRefreshing() {
        // Each spin starts from an upright icon.
        iconImage.setRotation(0);
        if (rotateAnimator == null) {
            // The rotation makes one full turn per 1000 ms at constant speed and restarts from 0
            // with no end, so it runs until end() is called.
            rotateAnimator = ObjectAnimator.ofFloat(iconImage, "rotation", 0, 360);
            rotateAnimator.setDuration(1000);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        }
        rotateAnimator.start();
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onComplete() {
        iconImage.setRotation(0);
        if (rotateAnimator != null) {
            rotateAnimator.end();
        }
    }
}
