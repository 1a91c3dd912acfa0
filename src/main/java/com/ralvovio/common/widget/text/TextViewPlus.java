/*
 * Sizes the left and right compound drawables of an AppCompat text view to the text size, or to
 * fixed sizes read from XML attributes, while top and bottom drawables keep their intrinsic size.
 * The constructor reads the three attributes and recycles the typed array. It then re-applies the
 * drawables already set, so the overridden setCompoundDrawablesWithIntrinsicBounds sizes them with
 * the values just read.
 */
package com.ralvovio.common.widget.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.ralvovio.demo.PlusStyleable;

public class TextViewPlus extends AppCompatTextView {

    /**
     * When true (the default), the left and right drawables take the text size as their height and
     * keep their aspect ratio. When false, the fixed sizes below are used.
     */
    private boolean drawableAlignTextLineHeight;
    /**
     * Fixed size in pixels, used only when alignment is off; it is -1 when the attribute is
     * absent.
     */
    private int drawableHeight;
    private int drawableWidth;

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, PlusStyleable.TextViewPlus);
        drawableAlignTextLineHeight = a.getBoolean(PlusStyleable.TextViewPlus_drawableAlignTextLingHeight, true);
        drawableHeight = a.getDimensionPixelSize(PlusStyleable.TextViewPlus_drawableHeight, -1);
        drawableWidth = a.getDimensionPixelSize(PlusStyleable.TextViewPlus_drawableWidth, -1);

        a.recycle();
        applyIntrinsicBounds();
    }

    private void applyIntrinsicBounds() {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        if (left != null) {
            int drawableHeight = drawableAlignTextLineHeight ? (int) getTextSize() : this.drawableHeight;
            // Width follows the intrinsic aspect ratio: a 48x24 drawable with 16px text gets a
            // height of 16 and a width of 48/24*16 = 32.
            int drawableWidth = drawableAlignTextLineHeight ? (int) ((float) left.getIntrinsicWidth() / left.getIntrinsicHeight() * drawableHeight) : this.drawableWidth;
            left.setBounds(0, 0, drawableWidth, drawableHeight);
        }

        if (right != null) {
            int drawableHeight = drawableAlignTextLineHeight ? (int) getTextSize() : this.drawableHeight;
            int drawableWidth = drawableAlignTextLineHeight ? (int) ((float) right.getIntrinsicWidth() / right.getIntrinsicHeight() * drawableHeight) : this.drawableWidth;
            right.setBounds(0, 0, drawableWidth, drawableHeight);
        }

        if (top != null) {
            top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
        }

        if (bottom != null) {
            bottom.setBounds(0, 0, bottom.getIntrinsicWidth(), bottom.getIntrinsicHeight());
        }
        setCompoundDrawables(left, top, right, bottom);
    }
}
