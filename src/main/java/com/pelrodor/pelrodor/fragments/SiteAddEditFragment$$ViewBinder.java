/*
 * Connects a SiteAddEditFragment to its inflated layout. bind looks up each view by resource id,
 * casts it to the type of the matching fragment field, stores it there, and attaches click
 * listeners that call the fragment's handler methods. unbind clears those fields again. bind must
 * run after the layout exists and before any bound field is read, and unbind is the matching
 * release step.
 */
package com.pelrodor.pelrodor.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelrodor.pelrodor.R;

/**
 * Generic over T so the same binder also works for subclasses of SiteAddEditFragment; fields are
 * written directly on the target, so they must stay package-visible.
 */
public class SiteAddEditFragment$$ViewBinder<T extends SiteAddEditFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view goes through the same two steps, a required lookup and then a cast. Views that also
   * have a handler get a click listener. The order follows the field list and has no dependencies
   * between steps.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each listener is attached to the view found just
    // before it.
    View view;
    // findRequiredView fails with an error that includes the description string when the id is
    // absent, so a layout missing any of these ids stops binding instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.spot_map_pin, "field 'mapPin'");
    // castView converts the found view to the field's declared type (TextView here); a view of
    // another type fails with the same description in the message.
    target.mapPin = finder.castView(view, R.id.spot_map_pin, "field 'mapPin'");
    view = finder.findRequiredView(source, R.id.spot_map_lock_unlock, "field 'mapLockUnlock' and method 'onLockUnlockClicked'");
    target.mapLockUnlock = finder.castView(view, R.id.spot_map_lock_unlock, "field 'mapLockUnlock'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a fast double tap
    // runs onLockUnlockClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // target is the final parameter captured by the anonymous listener, so the click reaches
        // the fragment instance that was bound.
        target.onLockUnlockClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.spot_name_label, "field 'spotNameLabel'");
    target.spotNameLabel = finder.castView(view, R.id.spot_name_label, "field 'spotNameLabel'");
    view = finder.findRequiredView(source, R.id.spot_name_name, "field 'spotNameName'");
    target.spotNameName = finder.castView(view, R.id.spot_name_name, "field 'spotNameName'");
    // The description names the field, and its spelling matches the fragment field
    // spotAdressContainer, which this line assigns.
    view = finder.findRequiredView(source, R.id.spot_address, "field 'spotAdressContainer'");
    target.spotAdressContainer = finder.castView(view, R.id.spot_address, "field 'spotAdressContainer'");
    view = finder.findRequiredView(source, R.id.spot_address_label, "field 'spotAddressLabel'");
    target.spotAddressLabel = finder.castView(view, R.id.spot_address_label, "field 'spotAddressLabel'");
    view = finder.findRequiredView(source, R.id.spot_address_name, "field 'spotAddressName'");
    target.spotAddressName = finder.castView(view, R.id.spot_address_name, "field 'spotAddressName'");
    view = finder.findRequiredView(source, R.id.spot_address_pin, "field 'spotAddressPin' and method 'onPinClicked'");
    target.spotAddressPin = finder.castView(view, R.id.spot_address_pin, "field 'spotAddressPin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onPinClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.spot_address_open_latlng, "field 'openLatLng' and method 'onOpenLatLngClicked'");
    target.openLatLng = finder.castView(view, R.id.spot_address_open_latlng, "field 'openLatLng'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onOpenLatLngClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.spot_latitude, "field 'spotLatitude'");
    target.spotLatitude = finder.castView(view, R.id.spot_latitude, "field 'spotLatitude'");
    view = finder.findRequiredView(source, R.id.spot_latitude_label, "field 'spotLatitudeLabel'");
    target.spotLatitudeLabel = finder.castView(view, R.id.spot_latitude_label, "field 'spotLatitudeLabel'");
    view = finder.findRequiredView(source, R.id.spot_latitude_name, "field 'spotLatitudeName'");
    target.spotLatitudeName = finder.castView(view, R.id.spot_latitude_name, "field 'spotLatitudeName'");
    view = finder.findRequiredView(source, R.id.spot_longitude, "field 'spotLongitude'");
    target.spotLongitude = finder.castView(view, R.id.spot_longitude, "field 'spotLongitude'");
    view = finder.findRequiredView(source, R.id.spot_longitude_label, "field 'spotLongitudeLabel'");
    target.spotLongitudeLabel = finder.castView(view, R.id.spot_longitude_label, "field 'spotLongitudeLabel'");
    view = finder.findRequiredView(source, R.id.spot_longitude_name, "field 'spotLongitudeName'");
    target.spotLongitudeName = finder.castView(view, R.id.spot_longitude_name, "field 'spotLongitudeName'");
    view = finder.findRequiredView(source, R.id.spot_meta_address, "field 'spotMetaAdressContainer'");
    target.spotMetaAdressContainer = finder.castView(view, R.id.spot_meta_address, "field 'spotMetaAdressContainer'");
    view = finder.findRequiredView(source, R.id.spot_meta_address_label, "field 'spotMetaAddressLabel'");
    target.spotMetaAddressLabel = finder.castView(view, R.id.spot_meta_address_label, "field 'spotMetaAddressLabel'");
    view = finder.findRequiredView(source, R.id.spot_meta_address_name, "field 'spotMetaAddressName'");
    target.spotMetaAddressName = finder.castView(view, R.id.spot_meta_address_name, "field 'spotMetaAddressName'");
    view = finder.findRequiredView(source, R.id.spot_private, "field 'spotPrivate'");
    target.spotPrivate = finder.castView(view, R.id.spot_private, "field 'spotPrivate'");
    view = finder.findRequiredView(source, R.id.spot_private_label, "field 'spotPrivateLabel'");
    target.spotPrivateLabel = finder.castView(view, R.id.spot_private_label, "field 'spotPrivateLabel'");
    view = finder.findRequiredView(source, R.id.spot_private_switch, "field 'spotPrivateSwitch'");
    target.spotPrivateSwitch = finder.castView(view, R.id.spot_private_switch, "field 'spotPrivateSwitch'");
    // The save button is both stored, so the fragment can grey it out or enable it, and given the
    // onSpotSaveClicked handler.
    view = finder.findRequiredView(source, R.id.spot_save, "field 'spotSave' and method 'onSpotSaveClicked'");
    target.spotSave = finder.castView(view, R.id.spot_save, "field 'spotSave'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSpotSaveClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.spot_use_in_dive, "field 'spotUseInDive' and method 'onSpotUseInDiveClicked'");
    target.spotUseInDive = finder.castView(view, R.id.spot_use_in_dive, "field 'spotUseInDive'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSpotUseInDiveClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.site_show_qr, "field 'showQR' and method 'onShowQRClicked'");
    target.showQR = finder.castView(view, R.id.site_show_qr, "field 'showQR'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onShowQRClicked();
      }
    });
    // This view is only looked up to attach onQuestionMarkClicked; no fragment field receives it,
    // so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.spot_map_question_mark, "method 'onQuestionMarkClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onQuestionMarkClicked();
      }
    });
  }

  /**
   * Only the fragment's references are nulled; the click listeners set in bind stay on the views,
   * which still hold the target.
   */
  @Override public void unbind(T target) {
    target.mapPin = null;
    target.mapLockUnlock = null;
    target.spotNameLabel = null;
    target.spotNameName = null;
    target.spotAdressContainer = null;
    target.spotAddressLabel = null;
    target.spotAddressName = null;
    target.spotAddressPin = null;
    target.openLatLng = null;
    target.spotLatitude = null;
    target.spotLatitudeLabel = null;
    target.spotLatitudeName = null;
    target.spotLongitude = null;
    target.spotLongitudeLabel = null;
    target.spotLongitudeName = null;
    target.spotMetaAdressContainer = null;
    target.spotMetaAddressLabel = null;
    target.spotMetaAddressName = null;
    target.spotPrivate = null;
    target.spotPrivateLabel = null;
    target.spotPrivateSwitch = null;
    target.spotSave = null;
    target.spotUseInDive = null;
    target.showQR = null;
  }
}
