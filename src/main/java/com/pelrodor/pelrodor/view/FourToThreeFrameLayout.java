/*
 * Sizes a FrameLayout from the width its parent offers alone, with the height derived from that
 * width, so the parent's height limit has no effect.
 */
package com.pelrodor.pelrodor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FourToThreeFrameLayout extends FrameLayout {
    public FourToThreeFrameLayout(Context context) {
        super(context);
    }
    public FourToThreeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FourToThreeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Keep a 4:3 layout: height is three quarters of the width.
        final int widthMeasureSpec2;
        final int heightMeasureSpec2;
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);


        final int width;
        final int height;
        // Only the spec's size is read, whatever its mode. Division runs before the multiply, so a
        // width of 1001 gives 1001 / 4 = 250, times 3 = 750.
        width=widthSize;
        height=width/4*3;

        // Children are measured against AT_MOST limits of these sizes, and the layout params are
        // overwritten with the same sizes on every measure pass.
        widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        this.getLayoutParams().height=height;
        this.getLayoutParams().width=width;

        super.onMeasure(widthMeasureSpec2, heightMeasureSpec2);

    }

}
