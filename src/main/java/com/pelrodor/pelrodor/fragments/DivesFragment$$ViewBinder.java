/*
 * Connects DivesFragment to its inflated layout. bind looks up each view by id, casts it into the
 * matching field of the target and attaches click handlers that call the fragment's button
 * methods. unbind clears those fields again. Each lookup goes through findRequiredView, so a
 * layout lacking any of these ids fails inside bind, and the quoted field or method name appears
 * in the error. bind must run before the fragment reads any of its view fields.
 */
package com.pelrodor.pelrodor.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.view.ClearableEditText;

public class DivesFragment$$ViewBinder<T extends DivesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.my_dives_search, "field 'search'");
    target.search = finder.castView(view, R.id.my_dives_search, "field 'search'");
    // One lookup serves both the field and its click handler, so the description names both for
    // the error message.
    view = finder.findRequiredView(source, R.id.my_dives_list_button, "field 'listButton' and method 'onListClicked'");
    target.listButton = finder.castView(view, R.id.my_dives_list_button, "field 'listButton'");
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a fast
    // double tap reaches onListClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onListClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.my_dives_map_button, "field 'mapButton' and method 'onMapClicked'");
    target.mapButton = finder.castView(view, R.id.my_dives_map_button, "field 'mapButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMapClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.my_dives_list, "field 'myDivesList'");
    target.myDivesList = finder.castView(view, R.id.my_dives_list, "field 'myDivesList'");
    view = finder.findRequiredView(source, R.id.my_dives_map, "field 'myDivesMap'");
    target.myDivesMap = finder.castView(view, R.id.my_dives_map, "field 'myDivesMap'");
    view = finder.findRequiredView(source, R.id.my_dives_map_count, "field 'mapCount'");
    target.mapCount = finder.castView(view, R.id.my_dives_map_count, "field 'mapCount'");
    view = finder.findRequiredView(source, R.id.activity_indicator, "field 'activityIndicator'");
    target.activityIndicator = finder.castView(view, R.id.activity_indicator, "field 'activityIndicator'");
    // The stats and add views are only wired for clicks and kept in no field, which is why unbind
    // has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.my_dives_stats, "method 'onStatsClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onStatsClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.my_dives_add, "method 'onAddClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddClicked();
      }
    });
  }

  /**
   * Clears only the seven fields bind assigned; the click listeners stay on their views and still
   * hold the target.
   */
  @Override public void unbind(T target) {
    target.search = null;
    target.listButton = null;
    target.mapButton = null;
    target.myDivesList = null;
    target.myDivesMap = null;
    target.mapCount = null;
    target.activityIndicator = null;
  }
}
