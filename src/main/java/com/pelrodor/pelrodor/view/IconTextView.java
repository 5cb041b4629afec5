package com.pelrodor.pelrodor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A {@link TextView} that shows a single glyph string (for example R.string.close) as an icon.
 * The glyphs are plain characters, so the default typeface draws them.
 */
public class IconTextView extends TextView {
    public IconTextView(final Context context) {
        super(context);
    }

    public IconTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

}
