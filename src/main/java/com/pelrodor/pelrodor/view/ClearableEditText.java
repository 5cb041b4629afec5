/*
 * Shows a clear icon as the right compound drawable while the field holds text, and empties the
 * field when a touch is released over that icon. init loads and sizes the icon, sets its first
 * state and registers a text watcher, so updateClearIcon runs after every edit. onTouchEvent
 * compares the release position with the icon's area, clears the text and notifies the optional
 * Listener. Clearing the text in turn hides the icon through the same watcher.
 */
package com.pelrodor.pelrodor.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

import com.pelrodor.pelrodor.R;

/**
 * An {@link EditText} with a clear icon on its right while it holds text. Tapping the icon empties
 * the text and tells the listener.
 */
public class ClearableEditText extends EditText {
    /**
     * Tag for the debug log written when the text is cleared.
     */
    private final String TAG = getClass().getSimpleName();

    public interface Listener {
        void didClearText();
    }

    private Listener mListener;
    /**
     * The icon is sized by hand because setCompoundDrawables, unlike its WithIntrinsicBounds
     * variant, draws a drawable only with the bounds it already has.
     */
    private Drawable mClearDrawable;

    public ClearableEditText(final Context context) {
        super(context);
        init();
    }

    public ClearableEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    private void init() {
        mClearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.delete_semi);
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        // Sets the icon for text that is already present, since the watcher only reacts to later
        // changes.
        updateClearIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot (index 2) changes; the left, top and bottom drawables are passed
        // back unchanged.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that ends on the clear icon empties the field instead of moving the cursor.
        if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - mClearDrawable.getBounds().width()) {
            Log.d(TAG, "clear text");
            setText("");
            if (mListener != null) {
                mListener.didClearText();
            }
            // Returning true consumes the event, so the base class does not move the cursor or
            // open the keyboard for it.
            return true;
        }
        return super.onTouchEvent(event);
    }

}
