/*
 * Material bottom sheet dialog that keeps its sheet open. When the dialog starts, the peek height
 * is set to the content's natural height. show() asks for the expanded state, and any drag is
 * turned back to expanded unless dragging is true. setContentView must run before show(), because
 * that is where the sheet's behavior is looked up and the drag callback installed.
 */
package com.ralvovio.common.widget.dialog;

import android.content.Context;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Bottom Sheet Dialog
 */
public class BottomSheetDialog extends com.google.android.material.bottomsheet.BottomSheetDialog {
    /**
     * Behavior of the sheet container; null until setContentView(View) runs, so show() skips
     * expanding before that.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private View contentView;
    private boolean dragging = false;

    public BottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    private void adjustPeekHeight() {
        if (contentView == null) {
            return;
        }

        final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) contentView.getParent());
        // A zero MeasureSpec is UNSPECIFIED with size 0, so the view reports its full natural
        // height, not limited by the screen.
        contentView.measure(0, 0);

        bottomSheetBehavior.setPeekHeight(contentView.getMeasuredHeight());
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();

        adjustPeekHeight();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        // Routes through setContentView(View) so inflated layouts also get the behavior lookup and
        // drag callback.
        setContentView(View.inflate(getContext(), layoutResId, null));
    }

    @Override
    public void show() {
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        super.show();
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);

        this.contentView = contentView;
        // The superclass has wrapped the view in its sheet container; from() needs that parent to
        // carry a BottomSheetBehavior.
        this.bottomSheetBehavior = BottomSheetBehavior.from((View) contentView.getParent());
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Puts the sheet back to expanded as soon as a drag starts, unless dragging is set
                if (newState == BottomSheetBehavior.STATE_DRAGGING && !BottomSheetDialog.this.dragging) {
                    BottomSheetDialog.this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
    }
}
