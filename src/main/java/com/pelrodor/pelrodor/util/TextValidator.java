/*
 * Calls the abstract validate with the watched view and its whole current text after each edit;
 * the before and on-change callbacks do nothing.
 */
package com.pelrodor.pelrodor.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * TextWatcher that hands the full text of its view to validate() after every change.
 */
public abstract class TextValidator implements TextWatcher {

    private final TextView mTextView;

    public TextValidator(TextView textView) {
        this.mTextView = textView;
    }

    public abstract void validate(TextView textView, String text);

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the text from the view rather than from s, so validate always sees the view's full
        // content.
        String text = mTextView.getText().toString();
        validate(mTextView, text);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
