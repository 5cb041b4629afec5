package com.pelrodor.pelrodor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A {@link GridView} that, once expanded, measures to the height of all its rows, so it can sit
 * inside a scrolling parent.
 */
public class ExpandableGridView extends GridView {

    private boolean mIsExpanded = false;

    public ExpandableGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsExpanded(boolean isExpanded) {
        mIsExpanded = isExpanded;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (mIsExpanded) {
            // The largest size a MeasureSpec can hold, so every row is measured.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
