/*
 * A full-screen login form. ButterKnife binds its views, LanguageHandler supplies the texts, and a
 * click on the login container sends the credentials to the host activity through
 * LoginDialogFragment's listener interface. On send, the login label is swapped for a progress
 * indicator, and nothing here swaps it back. The host is kept from onAttach until onDetach.
 */
package com.pelrodor.pelrodor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.util.LanguageHandler;

public class LoginFragment extends Fragment {

    public static final String TAG = "LoginFragment";
    /**
     * Set in onAttach and cleared in onDetach. A login click outside that window would find it
     * null.
     */
    LoginDialogFragment.LoginDialogListener mListener;

    private LanguageHandler mLanguageHandler;

    /**
     * These fields are assigned by ButterKnife.bind in onCreateView and cleared by the binder's
     * unbind.
     */
    @Bind(R.id.username)   EditText userName;
    @Bind(R.id.password)   EditText password;
    @Bind(R.id.login)   TextView login;
    @Bind(R.id.activity_indicator)
    ProgressBar activityIndicator;
    @Bind(R.id.forget_password)  TextView forgetPassword;
    @Bind(R.id.register)   TextView register;



    @OnClick(R.id.login_container) public void onLoginClicked() {
        Log.d(TAG, "onLoginClicked");
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        // The keyboard is dismissed on every click, even when the form is incomplete.
        imm.hideSoftInputFromWindow(userName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Both fields must be non-empty. Whitespace counts as content, since the text is not
        // trimmed.
        if (!userName.getText().toString().isEmpty() && !password.getText().toString().isEmpty()) {
            Log.d(TAG, "onLoginClicked doLogin");

            mListener.onLoginDialogPositiveClick(userName.getText().toString(), password.getText().toString());





            // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift
            // while the spinner shows.
            login.setVisibility(View.INVISIBLE);
            activityIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_login, container, false);
        // bind must run before any bound field is used below.
        ButterKnife.bind(this, view);
        mLanguageHandler = LanguageHandler.getInstance(getActivity());
        RelativeLayout btnLogin = (RelativeLayout) view.findViewById(R.id.login_container);
        // This replaces the listener that bind put on login_container, so clicks run this handler,
        // with the same checks as onLoginClicked but no debouncing.
        btnLogin.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Log.d(TAG, "onLoginClicked");
                                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                            if (!userName.getText().toString().isEmpty() && !password.getText().toString().isEmpty()) {
                                                Log.d(TAG, "onLoginClicked doLogin");

                                                mListener.onLoginDialogPositiveClick(userName.getText().toString(), password.getText().toString());
                                                login.setVisibility(View.INVISIBLE);
                                                activityIndicator.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
        );
        // The "login" key serves as both the username hint and the button label.
        userName.setHint(mLanguageHandler.getStringForKey("login"));
        password.setHint(mLanguageHandler.getStringForKey("password"));

        login.setText(mLanguageHandler.getStringForKey("login"));
        register.setText(Html.fromHtml(mLanguageHandler.getStringForKey("register_string")));
        forgetPassword.setText(Html.fromHtml(mLanguageHandler.getStringForKey("forgetpass_string")));
        register.setMovementMethod(LinkMovementMethod.getInstance());
        forgetPassword.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // Keep the host as the listener so login events reach it
            mListener = (LoginDialogFragment.LoginDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference lets the detached activity be released.
        mListener = null;
    }
}
