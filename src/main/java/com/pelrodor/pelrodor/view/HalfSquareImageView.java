package com.pelrodor.pelrodor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A subclass of {@link ImageView} whose height is half of its width.
 */
public class HalfSquareImageView extends ImageView {
    public HalfSquareImageView(final Context context) {
        super(context);
    }

    public HalfSquareImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthMeasureSpec2;
        final int heightMeasureSpec2;
        final int baseSize;
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Same measure as HalfSquareFrameLayout: the height is half the width, the incoming
        // height is ignored.
        baseSize = (widthSize/2);
        widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(baseSize, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec2,heightMeasureSpec2);
    }

}
