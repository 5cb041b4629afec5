/*
 * Feeds every touch event to a GestureDetector whose inner listener judges each fling and calls
 * onSwipeLeft or onSwipeRight; both are empty here, so a subclass overrides only what it needs.
 */
package com.pelrodor.pelrodor.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Detects horizontal swipes; subclasses override onSwipeLeft / onSwipeRight. Only a swipe is
 * consumed, so the view keeps handling taps and scrolls.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Minimum horizontal travel in pixels and minimum horizontal fling speed in pixels per second.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector mGestureDetector;

    public OnSwipeTouchListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    /**
     * Returns the detector that onTouch feeds, so other code can pass events to it directly.
     */
    public GestureDetector getGestureDetector() {
        return mGestureDetector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // A swipe needs mostly horizontal movement and both thresholds exceeded; e.g. diffX
            // 150, diffY 40, velocityX 300 calls onSwipeRight, while diffX -80 triggers nothing.
            if (Math.abs(diffX) > Math.abs(diffY)
                    && Math.abs(diffX) > SWIPE_THRESHOLD
                    && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffX > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
                return true;
            }
            return false;
        }
    }
}
