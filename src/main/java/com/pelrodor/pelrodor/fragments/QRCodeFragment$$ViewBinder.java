/*
 * Binds QRCodeFragment's views: bind finds the image and explanation views by id, casts them into
 * the target's fields, and routes clicks on the close view to onCloseClicked through a debouncing
 * listener. unbind clears the two view fields, and the close view keeps its listener.
 */
package com.pelrodor.pelrodor.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelrodor.pelrodor.R;

public class QRCodeFragment$$ViewBinder<T extends com.pelrodor.pelrodor.fragments.QRCodeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted member name is used in the error raised when the view is not found.
    view = finder.findRequiredView(source, R.id.image_qr, "field 'imageQR'");
    target.imageQR = finder.castView(view, R.id.image_qr, "field 'imageQR'");
    view = finder.findRequiredView(source, R.id.show_qr_explain, "field 'explanation'");
    target.explanation = finder.castView(view, R.id.show_qr_explain, "field 'explanation'");
    view = finder.findRequiredView(source, R.id.close, "method 'onCloseClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.imageQR = null;
    target.explanation = null;
  }
}
