/*
 * Finds each view the buddy list screen needs in the given source by resource id, casts it and
 * stores it in the matching field of the target fragment. It also attaches click listeners that
 * forward taps to the fragment's handlers for showing its own QR code, adding a buddy and scanning
 * a QR code. unbind clears the stored view fields again, so bind must run before the fragment
 * touches them.
 */
package com.pelrodor.pelrodor.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelrodor.pelrodor.R;

public class BuddiesFragment$$ViewBinder<T extends com.pelrodor.pelrodor.fragments.BuddiesFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source, so the layout must contain
    // every id bound here.
    view = finder.findRequiredView(source, R.id.buddies_search_add_bar, "field 'topContainer'");
    target.topContainer = finder.castView(view, R.id.buddies_search_add_bar, "field 'topContainer'");
    view = finder.findRequiredView(source, R.id.buddies_search, "field 'search'");
    target.search = finder.castView(view, R.id.buddies_search, "field 'search'");
    view = finder.findRequiredView(source, R.id.buddies_local_title, "field 'localTitle'");
    target.localTitle = finder.castView(view, R.id.buddies_local_title, "field 'localTitle'");
    view = finder.findRequiredView(source, R.id.buddies_remote_title, "field 'remoteTitle'");
    target.remoteTitle = finder.castView(view, R.id.buddies_remote_title, "field 'remoteTitle'");
    view = finder.findRequiredView(source, R.id.buddies_local_list, "field 'localList'");
    target.localList = finder.castView(view, R.id.buddies_local_list, "field 'localList'");
    view = finder.findRequiredView(source, R.id.buddies_remote_list, "field 'remoteList'");
    target.remoteList = finder.castView(view, R.id.buddies_remote_list, "field 'remoteList'");
    view = finder.findRequiredView(source, R.id.activity_indicator, "field 'activityIndicator'");
    target.activityIndicator = finder.castView(view, R.id.activity_indicator, "field 'activityIndicator'");
    // The same view serves as both a field and a click target, so its listener is attached right
    // after the cast while the local variable still points at it.
    view = finder.findRequiredView(source, R.id.profile_show_my_qr, "field 'showMyQR' and method 'onShowMyQRClicked'");
    target.showMyQR = finder.castView(view, R.id.profile_show_my_qr, "field 'showMyQR'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so fast double taps
    // open only one QR screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowMyQRClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.buddy_overlay_login, "field 'buddyOverlay'");
    target.buddyOverlay = finder.castView(view, R.id.buddy_overlay_login, "field 'buddyOverlay'");
    // This button and the scan button below get click handlers only; the fragment keeps no field
    // for them.
    view = finder.findRequiredView(source, R.id.buddies_add, "method 'onAddClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_scan_qr, "method 'onScanQRClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanQRClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only view fields are cleared here; the click listeners stay on the views themselves.
    target.topContainer = null;
    target.search = null;
    target.localTitle = null;
    target.remoteTitle = null;
    target.localList = null;
    target.remoteList = null;
    target.activityIndicator = null;
    target.showMyQR = null;
    target.buddyOverlay = null;
  }
}
