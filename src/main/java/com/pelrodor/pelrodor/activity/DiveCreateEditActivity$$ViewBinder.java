/*
 * Wires a DiveCreateEditActivity instance to its layout: bind looks up each view by resource id in
 * the given source, casts it to the type of the matching field on the activity, and stores it
 * there. Some of those views, and a few views not kept in any field, also get click listeners that
 * call a handler method on the activity. unbind clears the stored fields again. Views are found
 * through the ButterKnife Finder, so the same code works for whatever source object the Finder
 * knows how to search.
 */
package com.pelrodor.pelrodor.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelrodor.pelrodor.R;

/**
 * Typed on T so it can also bind subclasses of DiveCreateEditActivity; it writes the activity's
 * fields directly, so they must be visible from this package.
 */
public class DiveCreateEditActivity$$ViewBinder<T extends DiveCreateEditActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout that lacks any of these ids makes bind throw,
   * naming the field or method in the quoted text, instead of leaving a null field. The lookups
   * run top to bottom and reuse the single local view, so each listener must be attached right
   * after its own lookup and before view is reassigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView casts the found view to the declared type of mFocusHolder and throws with this
    // description if the layout holds a view of another type.
    view = finder.findRequiredView(source, R.id.dive_create_edit_global_container, "field 'mFocusHolder'");
    target.mFocusHolder = finder.castView(view, R.id.dive_create_edit_global_container, "field 'mFocusHolder'");
    view = finder.findRequiredView(source, R.id.dive_create_detail_top_title, "field 'detailTopTitle'");
    target.detailTopTitle = finder.castView(view, R.id.dive_create_detail_top_title, "field 'detailTopTitle'");
    view = finder.findRequiredView(source, R.id.dive_number_label, "field 'diveNumberLabel'");
    target.diveNumberLabel = finder.castView(view, R.id.dive_number_label, "field 'diveNumberLabel'");
    view = finder.findRequiredView(source, R.id.dive_number_number, "field 'diveNumberNumber'");
    target.diveNumberNumber = finder.castView(view, R.id.dive_number_number, "field 'diveNumberNumber'");
    view = finder.findRequiredView(source, R.id.dive_create_detail_title, "field 'diveDetailTitle'");
    target.diveDetailTitle = finder.castView(view, R.id.dive_create_detail_title, "field 'diveDetailTitle'");
    view = finder.findRequiredView(source, R.id.dive_type_type, "field 'diveTypeType'");
    target.diveTypeType = finder.castView(view, R.id.dive_type_type, "field 'diveTypeType'");
    view = finder.findRequiredView(source, R.id.dive_date_label, "field 'diveDateLabel'");
    target.diveDateLabel = finder.castView(view, R.id.dive_date_label, "field 'diveDateLabel'");
    // The description names both the field and the handler, so a missing view reports both uses in
    // the error message.
    view = finder.findRequiredView(source, R.id.dive_date_date, "field 'diveDateDate' and method 'onDateClicked'");
    target.diveDateDate = finder.castView(view, R.id.dive_date_date, "field 'diveDateDate'");
    // The debouncing listener lets one tap through and drops taps that follow it too quickly, so a
    // fast double tap calls onDateClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // target is captured from the final parameter, so the listener keeps calling this activity
        // instance for as long as the view holds it.
        target.onDateClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.dive_time_label, "field 'diveTimeLabel'");
    target.diveTimeLabel = finder.castView(view, R.id.dive_time_label, "field 'diveTimeLabel'");
    // Same pattern as the date view: the time value view is both stored in a field and made
    // clickable.
    view = finder.findRequiredView(source, R.id.dive_time_time, "field 'diveTimeTime' and method 'onTimeClicked'");
    target.diveTimeTime = finder.castView(view, R.id.dive_time_time, "field 'diveTimeTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTimeClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.dive_duration_label, "field 'diveDurationLabel'");
    target.diveDurationLabel = finder.castView(view, R.id.dive_duration_label, "field 'diveDurationLabel'");
    view = finder.findRequiredView(source, R.id.dive_duration_duration, "field 'diveDurationDuration'");
    target.diveDurationDuration = finder.castView(view, R.id.dive_duration_duration, "field 'diveDurationDuration'");
    view = finder.findRequiredView(source, R.id.dive_depth_label, "field 'diveDepthLabel'");
    target.diveDepthLabel = finder.castView(view, R.id.dive_depth_label, "field 'diveDepthLabel'");
    view = finder.findRequiredView(source, R.id.dive_depth_depth, "field 'diveDepthDepth'");
    target.diveDepthDepth = finder.castView(view, R.id.dive_depth_depth, "field 'diveDepthDepth'");
    view = finder.findRequiredView(source, R.id.dive_rating_label, "field 'diveRatingLabel'");
    target.diveRatingLabel = finder.castView(view, R.id.dive_rating_label, "field 'diveRatingLabel'");
    view = finder.findRequiredView(source, R.id.dive_rating_rating, "field 'diveRatingRating'");
    target.diveRatingRating = finder.castView(view, R.id.dive_rating_rating, "field 'diveRatingRating'");
    view = finder.findRequiredView(source, R.id.dive_note, "field 'diveNote'");
    target.diveNote = finder.castView(view, R.id.dive_note, "field 'diveNote'");
    view = finder.findRequiredView(source, R.id.dive_create_site_title, "field 'diveTitel'");
    target.diveTitel = finder.castView(view, R.id.dive_create_site_title, "field 'diveTitel'");
    // The dive site text and the separate action view at dive_site_action call different handlers,
    // so tapping the text and tapping the action can act differently.
    view = finder.findRequiredView(source, R.id.dive_site_site, "field 'diveSiteSite' and method 'onDiveSiteSiteClicked'");
    target.diveSiteSite = finder.castView(view, R.id.dive_site_site, "field 'diveSiteSite'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDiveSiteSiteClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.dive_site_action, "field 'diveSiteAction' and method 'onDiveSiteActionClicked'");
    target.diveSiteAction = finder.castView(view, R.id.dive_site_action, "field 'diveSiteAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDiveSiteActionClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.dive_create_buddies_title, "field 'buddiesTitle'");
    target.buddiesTitle = finder.castView(view, R.id.dive_create_buddies_title, "field 'buddiesTitle'");
    // The buddy row container, buddy text and buddy action are only stored here; their clicks go
    // through the separate dive_buddy_container view bound further down.
    view = finder.findRequiredView(source, R.id.dive_buddy_row_container, "field 'diveBuddyRowContainer'");
    target.diveBuddyRowContainer = finder.castView(view, R.id.dive_buddy_row_container, "field 'diveBuddyRowContainer'");
    view = finder.findRequiredView(source, R.id.dive_buddy_buddy, "field 'diveBuddyBuddy'");
    target.diveBuddyBuddy = finder.castView(view, R.id.dive_buddy_buddy, "field 'diveBuddyBuddy'");
    view = finder.findRequiredView(source, R.id.dive_buddy_action, "field 'diveBuddyAction'");
    target.diveBuddyAction = finder.castView(view, R.id.dive_buddy_action, "field 'diveBuddyAction'");
    // The open/close container is both stored and clickable, and its tap goes to
    // onOpenDiveDetailsClicked.
    view = finder.findRequiredView(source, R.id.dive_open_close_detail_container, "field 'diveDetailContainer' and method 'onOpenDiveDetailsClicked'");
    target.diveDetailContainer = finder.castView(view, R.id.dive_open_close_detail_container, "field 'diveDetailContainer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOpenDiveDetailsClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.dive_open_details, "field 'openDetailsTitle'");
    target.openDetailsTitle = finder.castView(view, R.id.dive_open_details, "field 'openDetailsTitle'");
    view = finder.findRequiredView(source, R.id.dive_open_detail_action, "field 'diveOpenDetailsAction'");
    target.diveOpenDetailsAction = finder.castView(view, R.id.dive_open_detail_action, "field 'diveOpenDetailsAction'");
    // The details container is only stored; the activity decides when to show it.
    view = finder.findRequiredView(source, R.id.dive_details_container, "field 'diveOpenDetailsContainer'");
    target.diveOpenDetailsContainer = finder.castView(view, R.id.dive_details_container, "field 'diveOpenDetailsContainer'");
    view = finder.findRequiredView(source, R.id.dive_confirmation_center_title, "field 'confirmationCenterTitle'");
    target.confirmationCenterTitle = finder.castView(view, R.id.dive_confirmation_center_title, "field 'confirmationCenterTitle'");
    // confirmCenterContainer is assigned the found view without castView, so its field must be
    // typed as a plain View; it needs no narrower type.
    view = finder.findRequiredView(source, R.id.dive_confirm_by_center_container, "field 'confirmCenterContainer'");
    target.confirmCenterContainer = view;
    view = finder.findRequiredView(source, R.id.dive_confirm_by_center_name, "field 'confirmCenterName'");
    target.confirmCenterName = finder.castView(view, R.id.dive_confirm_by_center_name, "field 'confirmCenterName'");
    // The confirm button for the center calls onConfirmDiveCenterClicked; the leader block below
    // follows the same four-step shape with its own ids and handler.
    view = finder.findRequiredView(source, R.id.dive_confirmation_center_button, "field 'confirmationCenterButton' and method 'onConfirmDiveCenterClicked'");
    target.confirmationCenterButton = finder.castView(view, R.id.dive_confirmation_center_button, "field 'confirmationCenterButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onConfirmDiveCenterClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.dive_confirmation_leader_title, "field 'confirmationLeaderTitle'");
    target.confirmationLeaderTitle = finder.castView(view, R.id.dive_confirmation_leader_title, "field 'confirmationLeaderTitle'");
    // As with the center container, the leader container is kept as a plain View without a cast.
    view = finder.findRequiredView(source, R.id.dive_confirm_by_leader_container, "field 'confirmLeaderContainer'");
    target.confirmLeaderContainer = view;
    view = finder.findRequiredView(source, R.id.dive_confirm_by_leader_name, "field 'confirmLeaderName'");
    target.confirmLeaderName = finder.castView(view, R.id.dive_confirm_by_leader_name, "field 'confirmLeaderName'");
    view = finder.findRequiredView(source, R.id.dive_confirmation_leader_button, "field 'confirmationLeaderButton' and method 'onConfirmDiveLeaderClicked'");
    target.confirmationLeaderButton = finder.castView(view, R.id.dive_confirmation_leader_button, "field 'confirmationLeaderButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onConfirmDiveLeaderClicked();
      }
    });
    // Delete, save and copy are each stored and each bound to their own handler; the order of
    // these three blocks does not matter, because each reuses view only after its listener is set.
    view = finder.findRequiredView(source, R.id.dive_delete, "field 'deleteLabel' and method 'onDeleteClicked'");
    target.deleteLabel = finder.castView(view, R.id.dive_delete, "field 'deleteLabel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDeleteClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.dive_save, "field 'saveLabel' and method 'onSaveClicked'");
    target.saveLabel = finder.castView(view, R.id.dive_save, "field 'saveLabel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.dive_copy, "field 'copyView' and method 'onCopyClicked'");
    target.copyView = finder.castView(view, R.id.dive_copy, "field 'copyView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCopyClicked();
      }
    });
    // synchronizeSnackbar is the last field lookup; everything after it binds click handlers to
    // views that no field keeps.
    view = finder.findRequiredView(source, R.id.synchronize_snackbar, "field 'synchronizeSnackbar'");
    target.synchronizeSnackbar = finder.castView(view, R.id.synchronize_snackbar, "field 'synchronizeSnackbar'");
    // dive_type_container is only clickable; the type text itself, diveTypeType, was bound above
    // without a listener, so type changes start from this container.
    view = finder.findRequiredView(source, R.id.dive_type_container, "method 'onDiveTypeClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDiveTypeClicked();
      }
    });
    // A second view also calls onDateClicked, so both the date text and this selector open the
    // same date action; a change to onDateClicked affects both.
    view = finder.findRequiredView(source, R.id.dive_date_date_selector, "method 'onDateClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDateClicked();
      }
    });
    // Likewise onTimeClicked is reached from both the time text and this selector view.
    view = finder.findRequiredView(source, R.id.dive_time_time_selector, "method 'onTimeClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTimeClicked();
      }
    });
    // The tap target for buddies is this container, not the stored diveBuddyBuddy view, even
    // though the handler is named after that view.
    view = finder.findRequiredView(source, R.id.dive_buddy_container, "method 'onDiveBuddyBuddyClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDiveBuddyBuddyClicked();
      }
    });
    // The QR scan and QR show views are lookup-only; nothing keeps a reference to them after bind
    // returns.
    view = finder.findRequiredView(source, R.id.dive_scan_qr, "method 'onScanQRClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onScanQRClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.dive_show_qr, "method 'onShowQRClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShowQRClicked();
      }
    });
  }

  /**
   * Sets each field that bind stored back to null. Views bound only for click handlers have no
   * field, so nothing is cleared for them. The click listeners set in bind stay attached to their
   * views.
   */
  @Override public void unbind(T target) {
    // Fields are cleared in the same order bind filled them, which makes it easy to check that
    // each stored field has a matching line here.
    target.mFocusHolder = null;
    target.detailTopTitle = null;
    target.diveNumberLabel = null;
    target.diveNumberNumber = null;
    target.diveDetailTitle = null;
    target.diveTypeType = null;
    target.diveDateLabel = null;
    target.diveDateDate = null;
    target.diveTimeLabel = null;
    target.diveTimeTime = null;
    target.diveDurationLabel = null;
    target.diveDurationDuration = null;
    target.diveDepthLabel = null;
    target.diveDepthDepth = null;
    target.diveRatingLabel = null;
    target.diveRatingRating = null;
    target.diveNote = null;
    target.diveTitel = null;
    target.diveSiteSite = null;
    target.diveSiteAction = null;
    target.buddiesTitle = null;
    target.diveBuddyRowContainer = null;
    target.diveBuddyBuddy = null;
    target.diveBuddyAction = null;
    target.diveDetailContainer = null;
    target.openDetailsTitle = null;
    target.diveOpenDetailsAction = null;
    target.diveOpenDetailsContainer = null;
    target.confirmationCenterTitle = null;
    // confirmCenterContainer was stored without a cast, but it is cleared like any other field.
    target.confirmCenterContainer = null;
    target.confirmCenterName = null;
    target.confirmationCenterButton = null;
    target.confirmationLeaderTitle = null;
    target.confirmLeaderContainer = null;
    target.confirmLeaderName = null;
    target.confirmationLeaderButton = null;
    target.deleteLabel = null;
    target.saveLabel = null;
    target.copyView = null;
    target.synchronizeSnackbar = null;
  }
}
