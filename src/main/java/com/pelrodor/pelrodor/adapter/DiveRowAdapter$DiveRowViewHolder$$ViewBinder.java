/*
 * Connects the six views of a dive row to a DiveRowViewHolder and detaches them again. bind looks
 * up each id in the source view, stops with the quoted field description if a view is missing,
 * casts it to the field's type and assigns it. unbind nulls the same six fields so the holder
 * stops referencing the row's views.
 */
package com.pelrodor.pelrodor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelrodor.pelrodor.R;

public class DiveRowAdapter$DiveRowViewHolder$$ViewBinder<T extends DiveRowAdapter.DiveRowViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The description string only labels the error raised when a required view is missing.
    view = finder.findRequiredView(source, R.id.number, "field 'number'");
    target.number = finder.castView(view, R.id.number, "field 'number'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.detail, "field 'detail'");
    target.detail = finder.castView(view, R.id.detail, "field 'detail'");
    view = finder.findRequiredView(source, R.id.buddy, "field 'buddy'");
    target.buddy = finder.castView(view, R.id.buddy, "field 'buddy'");
    view = finder.findRequiredView(source, R.id.location, "field 'location'");
    target.location = finder.castView(view, R.id.location, "field 'location'");
  }

  @Override public void unbind(T target) {
    target.number = null;
    target.date = null;
    target.title = null;
    target.detail = null;
    target.buddy = null;
    target.location = null;
  }
}
