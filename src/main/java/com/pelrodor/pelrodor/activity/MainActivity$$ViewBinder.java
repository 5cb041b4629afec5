/*
 * Copies the two views that MainActivity marks with @Bind into its fields. bind looks up
 * synchronize_snackbar and overlay_frame in the source view tree and fails with a message naming
 * the field if either is absent. unbind sets both fields back to null.
 */
package com.pelrodor.pelrodor.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelrodor.pelrodor.R;

public class MainActivity$$ViewBinder<T extends com.pelrodor.pelrodor.activity.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.synchronize_snackbar, "field 'synchronizeSnackbar'");
    target.synchronizeSnackbar = finder.castView(view, R.id.synchronize_snackbar, "field 'synchronizeSnackbar'");
    view = finder.findRequiredView(source, R.id.overlay_frame, "field 'overlayFrame'");
    target.overlayFrame = finder.castView(view, R.id.overlay_frame, "field 'overlayFrame'");
  }

  @Override public void unbind(T target) {
    target.synchronizeSnackbar = null;
    target.overlayFrame = null;
  }
}
