/*
 * Connects the views of a SitesFragment to its fields and click handlers. `bind` takes each view
 * by resource id from `source` through the Finder, casts it to the field's type and stores it on
 * the target; five of the views also get click listeners that call the matching target method.
 * `unbind` sets every field that `bind` filled back to null. `bind` must run after the fragment's
 * layout exists, because every lookup is a required one.
 */
package com.pelrodor.pelrodor.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelrodor.pelrodor.R;

@SuppressWarnings("unchecked")
public class SitesFragment$$ViewBinder<T extends SitesFragment> implements ButterKnife.ViewBinder<T> {

    /**
     * Each lookup uses `findRequiredView`, so a layout that lacks any of these ids makes
     * ButterKnife fail here rather than leave a null field. The quoted text names the field or
     * method and goes into that error message. The order of lookups does not matter, since each
     * one reads a different id.
     */
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {

        View view;
        // The `view` local is reused for every lookup, so a listener must be attached right after
        // its own lookup, before the next one overwrites `view`.
        view = finder.findRequiredView(source, R.id.my_spots_top_container, "field 'topContainer'");

        target.topContainer = finder.castView(view, R.id.my_spots_top_container, "field 'topContainer'");

        view = finder.findRequiredView(source, R.id.my_sites_search, "field 'search'");

        target.search = finder.castView(view, R.id.my_sites_search, "field 'search'");

        view = finder.findRequiredView(source, R.id.my_spots_all_button, "field 'allButton' and method 'onAllClicked'");

        target.allButton = finder.castView(view, R.id.my_spots_all_button, "field 'allButton'");

        // ButterKnife's debouncing listener drops rapid repeat clicks, so one quick double tap
        // calls the handler once.
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {

                    public void doClick(
                            android.view.View p0) {

                        target.onAllClicked();
                    }

                });
        view = finder.findRequiredView(source, R.id.my_spots_mine_button, "field 'mineButton' and method 'onMineClicked'");

        target.mineButton = finder.castView(view, R.id.my_spots_mine_button, "field 'mineButton'");

        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {

                    public void doClick(
                            android.view.View p0) {

                        target.onMineClicked();
                    }

                });
        view = finder.findRequiredView(source, R.id.my_spots_list_map_toggle, "field 'listMapToggle'");

        target.listMapToggle = finder.castView(view, R.id.my_spots_list_map_toggle, "field 'listMapToggle'");

        view = finder.findRequiredView(source, R.id.my_spots_list_map_toggle_icon, "field 'listMapToggleIcon'");

        target.listMapToggleIcon = finder.castView(view, R.id.my_spots_list_map_toggle_icon, "field 'listMapToggleIcon'");

        // `spacer` is declared as a plain View, so no cast is needed here.
        view = finder.findRequiredView(source, R.id.spacer, "field 'spacer'");

        target.spacer = view;

        view = finder.findRequiredView(source, R.id.spots_lv_all_spots, "field 'mListView'");

        target.mListView = finder.castView(view, R.id.spots_lv_all_spots, "field 'mListView'");

        view = finder.findRequiredView(source, R.id.empty_list_item, "field 'empty'");

        target.empty = finder.castView(view, R.id.empty_list_item, "field 'empty'");

        view = finder.findRequiredView(source, R.id.profile_scan_qr, "field 'scanQR' and method 'onScanQRClicked'");

        target.scanQR = finder.castView(view, R.id.profile_scan_qr, "field 'scanQR'");

        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {

                    public void doClick(
                            android.view.View p0) {

                        target.onScanQRClicked();
                    }

                });
        view = finder.findRequiredView(source, R.id.activity_indicator, "field 'activityIndicator'");

        target.activityIndicator = finder.castView(view, R.id.activity_indicator, "field 'activityIndicator'");

        view = finder.findRequiredView(source, R.id.spot_overlay, "field 'spotOverlay'");

        target.spotOverlay = finder.castView(view, R.id.spot_overlay, "field 'spotOverlay'");

        // The add button and the toggle container only get click handlers; they have no field, so
        // `unbind` has nothing to clear for them.
        view = finder.findRequiredView(source, R.id.my_sites_add, "method 'onAddClicked'");

        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {

                    public void doClick(
                            android.view.View p0) {

                        target.onAddClicked();
                    }

                });
        view = finder.findRequiredView(source, R.id.my_spots_list_map_toggle_container, "method 'onListMapToggleClicked'");

        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {

                    public void doClick(
                            android.view.View p0) {

                        target.onListMapToggleClicked();
                    }

                });
    }

    /**
     * Clears the twelve fields that `bind` filled, so the fragment holds no views once its view
     * hierarchy is gone. The click listeners stay on the views themselves.
     */
    public void unbind(
            T target) {

        target.topContainer = null;

        target.search = null;

        target.allButton = null;

        target.mineButton = null;

        target.listMapToggle = null;

        target.listMapToggleIcon = null;

        target.spacer = null;

        target.mListView = null;

        target.empty = null;

        target.scanQR = null;

        target.activityIndicator = null;

        target.spotOverlay = null;
    }

}
