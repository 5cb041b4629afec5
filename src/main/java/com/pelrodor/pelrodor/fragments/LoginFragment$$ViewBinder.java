/*
 * Fills a LoginFragment's view fields from a root view by resource id and wires the
 * login_container click to onLoginClicked.
 */
package com.pelrodor.pelrodor.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelrodor.pelrodor.R;

/**
 * Fragment binding
 */
public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is fetched with findRequiredView, which fails if the view is absent; the quoted string
   * names the field or method in that failure. castView then converts it to the field's declared
   * type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.username, "field 'userName'");
    target.userName = finder.castView(view, R.id.username, "field 'userName'");
    view = finder.findRequiredView(source, R.id.password, "field 'password'");
    target.password = finder.castView(view, R.id.password, "field 'password'");
    view = finder.findRequiredView(source, R.id.login, "field 'login'");
    target.login = finder.castView(view, R.id.login, "field 'login'");
    view = finder.findRequiredView(source, R.id.activity_indicator, "field 'activityIndicator'");
    target.activityIndicator = finder.castView(view, R.id.activity_indicator, "field 'activityIndicator'");
    view = finder.findRequiredView(source, R.id.forget_password, "field 'forgetPassword'");
    target.forgetPassword = finder.castView(view, R.id.forget_password, "field 'forgetPassword'");
    view = finder.findRequiredView(source, R.id.register, "field 'register'");
    target.register = finder.castView(view, R.id.register, "field 'register'");
    view = finder.findRequiredView(source, R.id.login_container, "method 'onLoginClicked'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so one tap triggers
    // one login attempt.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLoginClicked();
      }
    });
  }

  /**
   * Only the fields are cleared. The click listener on login_container stays on that view.
   */
  @Override public void unbind(T target) {
    target.userName = null;
    target.password = null;
    target.login = null;
    target.activityIndicator = null;
    target.forgetPassword = null;
    target.register = null;
  }
}
