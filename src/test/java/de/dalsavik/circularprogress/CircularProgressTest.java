/*
 * Builds a ring from attributes in Robolectric, measures it under mixed parent limits, then checks
 * that later setters reach the paints it draws with.
 */
package de.dalsavik.circularprogress;

import android.util.AttributeSet;
import android.view.View;

import com.pelrodor.pelrodor.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The ring as a layout sizes it: measured within its parent's limits, its arc scaled from the
 * range's minimum, and recoloured or restroked after it was built.
 */
public class CircularProgressTest extends AppTest {

    @Test
    public void measuresWithinTheLimitsSweepsFromTheMinimumAndTakesLaterColoursAndWidths() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.progressMin, "10")
                .addAttribute(R.attr.progressMax, "110")
                .addAttribute(R.attr.progress, "60")
                .build();
        CircularProgress ring = new CircularProgress(RuntimeEnvironment.getApplication(), attrs);
        // The width may be up to 300 and the height must be 200, and the ring comes out 200 by
        // 200.
        ring.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        assertEquals(200, ring.getMeasuredWidth());
        assertEquals(200, ring.getMeasuredHeight());
        // Progress 60 in the range 10 to 110 is (60 - 10) / (110 - 10) = 0.5 of the range, and
        // getProgress gives it as an arc, 0.5 × 360 = 180 degrees.
        assertEquals(180f, ring.getProgress(), 0f);

        ring.setProgressColor(0xFF00FF00);
        ring.setOutlineWidth(9);
        assertEquals(0xFF00FF00, ring.getProgressPaint().getColor());
        assertEquals(9f, ring.getOutlinePaint().getStrokeWidth(), 0f);
    }
}
