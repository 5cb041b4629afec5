/*
 * Connects SupportFragment's view fields to the views of its inflated layout, and later clears
 * them. bind looks up each id under source through the Finder and stores the result on the target.
 * The three container fields stay plain View, while the labels and inputs are cast to their field
 * types. unbind sets the same eleven fields back to null.
 */
package com.pelrodor.pelrodor.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelrodor.pelrodor.R;

public class SupportFragment$$ViewBinder<T extends com.pelrodor.pelrodor.fragments.SupportFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required: if an id is missing from the layout, findRequiredView fails with an
   * error that quotes the description string, such as field 'firstName', so a missing id shows up
   * at bind time rather than as a null field later. castView converts the found view to the type
   * of the field it is assigned to, for example EditText for firstName.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.support_firstname_container, "field 'firstNameContainer'");
    target.firstNameContainer = view;
    view = finder.findRequiredView(source, R.id.support_firstname_label, "field 'firstNameLabel'");
    target.firstNameLabel = finder.castView(view, R.id.support_firstname_label, "field 'firstNameLabel'");
    view = finder.findRequiredView(source, R.id.support_firstname_name, "field 'firstName'");
    target.firstName = finder.castView(view, R.id.support_firstname_name, "field 'firstName'");
    view = finder.findRequiredView(source, R.id.support_lastname_container, "field 'lastNameContainer'");
    target.lastNameContainer = view;
    view = finder.findRequiredView(source, R.id.support_lastname_label, "field 'lastNameLabel'");
    target.lastNameLabel = finder.castView(view, R.id.support_lastname_label, "field 'lastNameLabel'");
    view = finder.findRequiredView(source, R.id.support_lastname_name, "field 'lastName'");
    target.lastName = finder.castView(view, R.id.support_lastname_name, "field 'lastName'");
    view = finder.findRequiredView(source, R.id.support_mail_container, "field 'mailContainer'");
    target.mailContainer = view;
    view = finder.findRequiredView(source, R.id.support_mail_label, "field 'mailLabel'");
    target.mailLabel = finder.castView(view, R.id.support_mail_label, "field 'mailLabel'");
    view = finder.findRequiredView(source, R.id.support_mail_mail, "field 'mail'");
    target.mail = finder.castView(view, R.id.support_mail_mail, "field 'mail'");
    view = finder.findRequiredView(source, R.id.support_message_label, "field 'messageLabel'");
    target.messageLabel = finder.castView(view, R.id.support_message_label, "field 'messageLabel'");
    view = finder.findRequiredView(source, R.id.support_message_message, "field 'message'");
    target.message = finder.castView(view, R.id.support_message_message, "field 'message'");
  }

  /**
   * Drops the fragment's references to its views; afterwards these fields are null and must not be
   * used until bind runs again.
   */
  @Override public void unbind(T target) {
    target.firstNameContainer = null;
    target.firstNameLabel = null;
    target.firstName = null;
    target.lastNameContainer = null;
    target.lastNameLabel = null;
    target.lastName = null;
    target.mailContainer = null;
    target.mailLabel = null;
    target.mail = null;
    target.messageLabel = null;
    target.message = null;
  }
}
