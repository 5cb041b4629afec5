/*
 * Connects DivesStatsOverlayFragment's eight stat TextView fields to the views of an inflated
 * layout, and routes clicks on the close view to the fragment's onCloseClicked. bind must run
 * after the layout exists, because every lookup is required. unbind nulls the same eight fields so
 * the fragment stops holding its old views; the click listener stays on the close view.
 */
package com.pelrodor.pelrodor.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelrodor.pelrodor.R;

public class DivesStatsOverlayFragment$$ViewBinder<T extends DivesStatsOverlayFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up by id and cast to the field's declared type. The quoted description
   * names the field or method in the error ButterKnife raises when that id is absent from source.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dive_stats_title, "field 'title'");
    target.title = finder.castView(view, R.id.dive_stats_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.dive_stats_avg_time, "field 'avgTime'");
    target.avgTime = finder.castView(view, R.id.dive_stats_avg_time, "field 'avgTime'");
    view = finder.findRequiredView(source, R.id.dive_stats_sum_time, "field 'sumTime'");
    target.sumTime = finder.castView(view, R.id.dive_stats_sum_time, "field 'sumTime'");
    view = finder.findRequiredView(source, R.id.dive_stats_avg_depth, "field 'avgDepth'");
    target.avgDepth = finder.castView(view, R.id.dive_stats_avg_depth, "field 'avgDepth'");
    view = finder.findRequiredView(source, R.id.dive_stats_sum_depth, "field 'sumDepth'");
    target.sumDepth = finder.castView(view, R.id.dive_stats_sum_depth, "field 'sumDepth'");
    view = finder.findRequiredView(source, R.id.dive_stats_max_depth, "field 'maxDepth'");
    target.maxDepth = finder.castView(view, R.id.dive_stats_max_depth, "field 'maxDepth'");
    view = finder.findRequiredView(source, R.id.dive_stats_fav_month, "field 'favMonth'");
    target.favMonth = finder.castView(view, R.id.dive_stats_fav_month, "field 'favMonth'");
    view = finder.findRequiredView(source, R.id.dive_stats_fav_spot, "field 'favSpot'");
    target.favSpot = finder.castView(view, R.id.dive_stats_fav_spot, "field 'favSpot'");
    view = finder.findRequiredView(source, R.id.close, "method 'onCloseClicked'");
    // The debouncing listener drops a second click that arrives before the main thread resets it,
    // so one tap calls onCloseClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.avgTime = null;
    target.sumTime = null;
    target.avgDepth = null;
    target.sumDepth = null;
    target.maxDepth = null;
    target.favMonth = null;
    target.favSpot = null;
  }
}
