/*
 * Binds the four TextViews of a site row (title, address, type and select) onto a SpotRowHolder by
 * looking up each required view id in the row. unbind clears the same four fields.
 */
package com.pelrodor.pelrodor.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelrodor.pelrodor.R;

public class SiteRowAdapter$SpotRowHolder$$ViewBinder<T extends SiteRowAdapter.SpotRowHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from the row, so each of the four views must
    // exist in the layout.
    view = finder.findRequiredView(source, R.id.site_title, "field 'title'");
    target.title = finder.castView(view, R.id.site_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.site_address, "field 'address'");
    target.address = finder.castView(view, R.id.site_address, "field 'address'");
    view = finder.findRequiredView(source, R.id.site_type, "field 'type'");
    target.type = finder.castView(view, R.id.site_type, "field 'type'");
    view = finder.findRequiredView(source, R.id.site_select, "field 'select'");
    target.select = finder.castView(view, R.id.site_select, "field 'select'");
  }

  /**
   * Clearing the fields drops the holder's references to the row's views.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.address = null;
    target.type = null;
    target.select = null;
  }
}
