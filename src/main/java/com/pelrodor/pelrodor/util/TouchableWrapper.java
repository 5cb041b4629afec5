/*
 * Frame layout that watches every touch passing to its children, reports it to an optional
 * OnDragListener, and can swallow all touches while an animation runs.
 */
package com.pelrodor.pelrodor.util;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

    public boolean animationInAction = false;
    private boolean started;

    public TouchableWrapper(Context context) {
        super(context);
    }

    public interface OnDragListener {
        void onDrag(MotionEvent event);
        void onDragStart(MotionEvent event);
        void onDragStop(MotionEvent event);
    }

    private OnDragListener mOnDragListener;


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true without calling super consumes the event, so the children get no touches
        // during an animation.
        if (this.animationInAction)
            return true;
        else {

            if (mOnDragListener != null) {
                // onDrag receives every event, including down and up, before the start or stop
                // callback for that event.
                mOnDragListener.onDrag(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mOnDragListener.onDragStart(event);
                        this.started = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // A stop is reported only after a down seen here. ACTION_CANCEL falls to
                        // default, so a cancelled gesture sends no stop and leaves started set
                        // until the next up.
                        if (this.started) {
                            mOnDragListener.onDragStop(event);
                            this.started = false;
                        }
                        break;
                    default:
                        break;
                }
            }

            // Passing the event on keeps the wrapped view working, because the listener only
            // observes and never consumes.
            return super.dispatchTouchEvent(event);
        }
    }

    public void setAnimationInAction(boolean animationInAction) {
        this.animationInAction = animationInAction;
    }

    public void setOnDragListener(OnDragListener mOnDragListener) {
        this.mOnDragListener = mOnDragListener;
    }
}
