/*
 * Binds the fragment's views by resource id into its fields and attaches click handlers to the
 * five action views: delete, save, use in dive, show QR and scan QR. The bind method casts each
 * view found under source into the matching field on target, and each handler just calls the
 * fragment's method of the same name. The unbind method clears the same fourteen fields. No lookup
 * depends on an earlier one, so their order has no effect.
 */
package com.pelrodor.pelrodor.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelrodor.pelrodor.R;

public class BuddyAddEditFragment$$ViewBinder<T extends BuddyAddEditFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The string given with each id only feeds the error message. findRequiredView fails when the id
   * is absent under source, and castView fails when the found view is not the field's type. A
   * layout change that drops or retypes one of these views therefore breaks binding at runtime,
   * not at compile time.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.buddy_image, "field 'buddyImage'");
    target.buddyImage = finder.castView(view, R.id.buddy_image, "field 'buddyImage'");
    view = finder.findRequiredView(source, R.id.buddy_first_name_label, "field 'buddyFirstNameLabel'");
    target.buddyFirstNameLabel = finder.castView(view, R.id.buddy_first_name_label, "field 'buddyFirstNameLabel'");
    view = finder.findRequiredView(source, R.id.buddy_first_name_name, "field 'buddyFirstNameName'");
    target.buddyFirstNameName = finder.castView(view, R.id.buddy_first_name_name, "field 'buddyFirstNameName'");
    view = finder.findRequiredView(source, R.id.buddy_last_name_label, "field 'buddyLastNameLabel'");
    target.buddyLastNameLabel = finder.castView(view, R.id.buddy_last_name_label, "field 'buddyLastNameLabel'");
    view = finder.findRequiredView(source, R.id.buddy_last_name_name, "field 'buddyLastNameName'");
    target.buddyLastNameName = finder.castView(view, R.id.buddy_last_name_name, "field 'buddyLastNameName'");
    view = finder.findRequiredView(source, R.id.buddy_nick_name_label, "field 'buddyNickNameLabel'");
    target.buddyNickNameLabel = finder.castView(view, R.id.buddy_nick_name_label, "field 'buddyNickNameLabel'");
    view = finder.findRequiredView(source, R.id.buddy_nick_name_name, "field 'buddyNickNameName'");
    target.buddyNickNameName = finder.castView(view, R.id.buddy_nick_name_name, "field 'buddyNickNameName'");
    view = finder.findRequiredView(source, R.id.buddy_mail_label, "field 'buddyMailLabel'");
    target.buddyMailLabel = finder.castView(view, R.id.buddy_mail_label, "field 'buddyMailLabel'");
    view = finder.findRequiredView(source, R.id.buddy_mail_name, "field 'buddyMailName'");
    target.buddyMailName = finder.castView(view, R.id.buddy_mail_name, "field 'buddyMailName'");
    // This view backs both a field and a click method, so its description names both. The same
    // view reference then receives the listener below.
    view = finder.findRequiredView(source, R.id.buddy_delete, "field 'buddyDelete' and method 'onBuddyDeleteClicked'");
    target.buddyDelete = finder.castView(view, R.id.buddy_delete, "field 'buddyDelete'");
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap reaches
    // onBuddyDeleteClicked once and opens one confirmation dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBuddyDeleteClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.buddy_save, "field 'buddySave' and method 'onBuddySaveClicked'");
    target.buddySave = finder.castView(view, R.id.buddy_save, "field 'buddySave'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBuddySaveClicked();
      }
    });
    // The handler name is used as it stands in the fragment. It fires for the buddy_use_in_dive
    // view and ends in the fragment's selectBuddy call.
    view = finder.findRequiredView(source, R.id.buddy_use_in_dive, "field 'buddyUseInDive' and method 'onSpotUseInDiveClicked'");
    target.buddyUseInDive = finder.castView(view, R.id.buddy_use_in_dive, "field 'buddyUseInDive'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSpotUseInDiveClicked();
      }
    });
    // The profile_show_qr view is stored in the field showQR, and its handler builds and shows
    // this buddy's QR payload.
    view = finder.findRequiredView(source, R.id.profile_show_qr, "field 'showQR' and method 'onShowQRClicked'");
    target.showQR = finder.castView(view, R.id.profile_show_qr, "field 'showQR'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShowQRClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_scan_qr, "field 'profileScanQr' and method 'onScanQRClicked'");
    target.profileScanQr = finder.castView(view, R.id.profile_scan_qr, "field 'profileScanQr'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onScanQRClicked();
      }
    });
  }

  /**
   * Nulls each of the fourteen fields that bind filled. The click listeners set on the views
   * themselves are not removed here.
   */
  @Override public void unbind(T target) {
    target.buddyImage = null;
    target.buddyFirstNameLabel = null;
    target.buddyFirstNameName = null;
    target.buddyLastNameLabel = null;
    target.buddyLastNameName = null;
    target.buddyNickNameLabel = null;
    target.buddyNickNameName = null;
    target.buddyMailLabel = null;
    target.buddyMailName = null;
    target.buddyDelete = null;
    target.buddySave = null;
    target.buddyUseInDive = null;
    target.showQR = null;
    target.profileScanQr = null;
  }
}
