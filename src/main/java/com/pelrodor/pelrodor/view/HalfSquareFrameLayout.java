/*
 * Overrides only measurement, passing the offered width through and replacing the incoming height
 * constraint, so the LinearLayout's children are laid out inside that fixed box.
 */
package com.pelrodor.pelrodor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A subclass of {@link LinearLayout} whose height is half of its width.
 */
public class HalfSquareFrameLayout extends LinearLayout {
    public HalfSquareFrameLayout(final Context context) {
        super(context);
    }

    public HalfSquareFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthMeasureSpec2;
        final int heightMeasureSpec2;
        final int baseSize;
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Whole-number halving: a width of 801 gives a height of 400.
        baseSize = (widthSize/2);
        // Both specs are EXACTLY, so the LinearLayout takes these sizes whatever modes the parent
        // passed.
        widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(baseSize, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec2,heightMeasureSpec2);
    }

}
