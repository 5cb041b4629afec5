/*
 * Connects ProfileFragment to its layout. bind looks up the view with id profile_show_qr, stores
 * it in showQR and sends its clicks, through ButterKnife's debouncing listener, to
 * onShowQRClicked. unbind clears showQR so the fragment no longer holds that view.
 */
package com.pelrodor.pelrodor.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelrodor.pelrodor.R;

public class ProfileFragment$$ViewBinder<T extends com.pelrodor.pelrodor.fragments.ProfileFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_show_qr, "field 'showQR' and method 'onShowQRClicked'");
    target.showQR = finder.castView(view, R.id.profile_show_qr, "field 'showQR'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onShowQRClicked();
        }
      });
  }

  @Override public void unbind(T target) {
    target.showQR = null;
  }
}
