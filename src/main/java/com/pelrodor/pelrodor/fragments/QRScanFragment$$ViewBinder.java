/*
 * Connects QRScanFragment to its inflated layout. bind looks up each view by resource id, stores
 * five of them in the fragment's fields and sends clicks on three views to the fragment's handler
 * methods. unbind clears those fields, so they hold views only between the two calls.
 */
package com.pelrodor.pelrodor.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelrodor.pelrodor.R;

import eu.branebex.labs.android.camview.ScannerLiveView;

public class QRScanFragment$$ViewBinder<T extends QRScanFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception naming the field when the id is absent from the layout,
    // so every listed id must exist there. castView then casts the view to the field's declared
    // type.
    view = finder.findRequiredView(source, R.id.scanner, "field 'scannerLiveView'");
    target.scannerLiveView = finder.castView(view, R.id.scanner, "field 'scannerLiveView'");
    view = finder.findRequiredView(source, R.id.scan_qr_explain, "field 'explanation'");
    target.explanation = finder.castView(view, R.id.scan_qr_explain, "field 'explanation'");
    view = finder.findRequiredView(source, R.id.scan_result_container, "field 'scanResultContainer'");
    target.scanResultContainer = finder.castView(view, R.id.scan_result_container, "field 'scanResultContainer'");
    view = finder.findRequiredView(source, R.id.scan_result_text, "field 'scanResultText'");
    target.scanResultText = finder.castView(view, R.id.scan_result_text, "field 'scanResultText'");
    view = finder.findRequiredView(source, R.id.qr_scan_add_watch, "field 'addWatch' and method 'onAddClicked'");
    target.addWatch = finder.castView(view, R.id.qr_scan_add_watch, "field 'addWatch'");
    // The add/watch view is both stored and clickable. The debouncing listener drops a click that
    // follows too closely on an earlier one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.close, "method 'onCloseClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.qr_scan_again, "method 'onScanAgainClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanAgainClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listeners stay on the views.
    target.scannerLiveView = null;
    target.explanation = null;
    target.scanResultContainer = null;
    target.scanResultText = null;
    target.addWatch = null;
  }
}
