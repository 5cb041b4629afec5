/*
 * Builds a login dialog from dialog_login with user and password fields plus register and
 * forgot-password links. Its labels come from LanguageHandler. OK passes the typed credentials to
 * the host activity, and Cancel tells the host and then cancels the dialog. The host must
 * implement LoginDialogListener, which onAttach checks.
 */
package com.pelrodor.pelrodor.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.util.LanguageHandler;

public class LoginDialogFragment extends DialogFragment {

    private TextView mRegister;
    private TextView mForgetpass;
    private EditText mUser;
    private EditText mPass;
    private LanguageHandler mLanguageHandler;

    LoginDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Instantiate the LoginDialogListener so we can send events to the host
            mListener = (LoginDialogListener) activity;

            // Fetched here so onCreateDialog, which runs after attach, can label the views. Its
            // null check covers the case where getInstance returns null.
            mLanguageHandler = LanguageHandler.getInstance(activity);
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement LoginDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View loginView = inflater.inflate(R.layout.dialog_login, null);

        mRegister = (TextView) loginView.findViewById(R.id.register);
        mForgetpass = (TextView) loginView.findViewById(R.id.forgetpass);
        mUser = (EditText) loginView.findViewById(R.id.username);
        mPass = (EditText) loginView.findViewById(R.id.password);

        // Without a language handler both buttons get empty labels and the inputs keep their
        // layout hints.
        String okString = "";
        String cancelString = "";

        if (mLanguageHandler != null) {
            mUser.setHint(mLanguageHandler.getStringForKey("login"));
            mPass.setHint(mLanguageHandler.getStringForKey("password"));

            okString = mLanguageHandler.getStringForKey("ALERT_OK");
            cancelString = mLanguageHandler.getStringForKey("ALERT_CANCEL");

            String registerString = mLanguageHandler.getStringForKey("register_string");
            String forgetpassString = mLanguageHandler.getStringForKey("forgetpass_string");
            // The strings are read as HTML so they can carry links. The LinkMovementMethod set
            // below is what makes those links respond to taps.
            mRegister.setText(Html.fromHtml(registerString));
            mForgetpass.setText(Html.fromHtml(forgetpassString));
        }
        mRegister.setMovementMethod(LinkMovementMethod.getInstance());
        mForgetpass.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setView(loginView)
                .setPositiveButton(okString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Send the positive button event back to the host activity
                        String username = mUser.getText().toString();
                        String password = mPass.getText().toString();
                        mListener.onLoginDialogPositiveClick(username, password);
                    }
                })
                .setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Send the negative button event back to the host activity
                        mListener.onLoginDialogNegativeClick();
                        // The host is told first, then the dialog is cancelled, which also fires
                        // any cancel listener on it.
                        LoginDialogFragment.this.getDialog().cancel();
                    }
                });
        return builder.create();
    }

    public interface LoginDialogListener {
        public void onLoginDialogPositiveClick(String username, String password);

        public void onLoginDialogNegativeClick();
    }


}
