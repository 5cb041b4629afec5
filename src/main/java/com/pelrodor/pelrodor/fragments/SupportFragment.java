/*
 * Shows a support form, sends its text plus device and app details as a POST request, and keeps
 * unsent text for later. onCreateView binds the views, restores any message saved under the
 * supportMessage preference, and hides the name and e-mail fields for logged-in users. The send
 * button validates the input and opens a confirmation dialog, whose confirm callback builds the
 * request and starts a JSONRequestTask. processJSONResponse then either clears the field and the
 * saved preference on a 200 reply, or stores the current text back in that preference, and finally
 * hides the progress bar.
 */
package com.pelrodor.pelrodor.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult;
import com.pelrodor.pelrodor.tasks.JSONRequestTask;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;

import java.io.File;
import java.util.HashMap;

/**
 * Fragment that displays a field to enter supportMessage requests.
 *
 */
public class SupportFragment extends Fragment implements View.OnClickListener,
        MainActivity.RotationDetectedListener, GenericConfirmDialogFragment.GenericDialogListener,
        JSONRequestTask.JSONResponse, MainActivity.LanguagesUpdatedListener, MainActivity.LoggedInListener {
    public final String TAG = this.getClass().getSimpleName();

    // Header
    private LinearLayout mHeaderBar;
    private TextView mHeaderTitle;
    private ImageButton mSendButton;
    private ProgressBar mProgress;

    @Bind(R.id.support_message_label)
    TextView messageLabel;
    @Bind(R.id.support_message_message)
    EditText message;

    @Bind(R.id.support_firstname_container)
    View firstNameContainer;
    @Bind(R.id.support_lastname_container)
    View lastNameContainer;
    @Bind(R.id.support_mail_container)
    View mailContainer;

    @Bind(R.id.support_firstname_label)
    TextView firstNameLabel;
    @Bind(R.id.support_firstname_name)
    EditText firstName;

    @Bind(R.id.support_lastname_label)
    TextView lastNameLabel;
    @Bind(R.id.support_lastname_name)
    EditText lastName;

    @Bind(R.id.support_mail_label)
    TextView mailLabel;
    @Bind(R.id.support_mail_mail)
    EditText mail;


    // LanguageHandler
    private LanguageHandler mLanguageHandler;

    // Application context, still usable when the response arrives after the fragment is detached
    private Context mAppContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Order matters here: mLanguageHandler must be set before initFields, which reads header
        // text from it without a null check. ButterKnife.bind must run before initFields, which
        // fills the bound message field and hides the bound containers. initFields in turn finds
        // the header views that reactToLanguageUpdate and reactToRotation use.
        View rootView = inflater.inflate(R.layout.support_fragment, container,
                false);
        mLanguageHandler = LanguageHandler.getInstance(getActivity());
        mAppContext = getActivity().getApplicationContext();
        ButterKnife.bind(this, rootView);
        initFields(rootView);
        reactToLanguageUpdate();
        reactToRotation();
        return rootView;
    }

    @Override
    public void reactToLanguageUpdate() {
        // Re-applies every label text, so it can run again after a language change; the null check
        // only guards the handler, and the views must already exist.
        if (mLanguageHandler != null) {
            mHeaderTitle.setText(mLanguageHandler.getStringForKey("MENU_SUPPORT"));
            firstNameLabel.setText(mLanguageHandler.getStringForKey("support_firstname"));
            lastNameLabel.setText(mLanguageHandler.getStringForKey("support_lastname"));
            mailLabel.setText(mLanguageHandler.getStringForKey("ssi_email"));
            messageLabel.setText(mLanguageHandler.getStringForKey("support_message"));
        }
    }

    @Override
    public void reactToRotation() {
        // Dynamically resize header bar container
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // If the theme gives no actionBarSize, the header gets height 0 and top margin 0. For
        // example, a 56dp action bar on a screen with density 2.0 resolves to 112 px, giving a 112
        // px tall header pushed down by 112 px, with 10 px below it.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        // As the actionBar is expanded behind the navBar, we need to dynamically add margin on top of the
        // header bar and equal to the height of the actionBar
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                actionBarHeight);
        params.setMargins(0, actionBarHeight, 0, 10);
        mHeaderBar.setLayoutParams(params);
    }

    private void initFields(View _rootView) {
        // The header views are not bound through ButterKnife, so they are looked up here by id;
        // the progress bar starts invisible and is shown only while a request runs.
        mHeaderBar = (LinearLayout) _rootView.findViewById(R.id.support_ll_header_bar);
        mHeaderTitle = (TextView) _rootView.findViewById(R.id.support_tv_header_title);

        mHeaderTitle.setText(mLanguageHandler.getStringForKey("MENU_SUPPORT"));

        mSendButton = (ImageButton) _rootView.findViewById(R.id.support_ib_header_send);
        mSendButton.setOnClickListener(this);
        mProgress = (ProgressBar) _rootView.findViewById(R.id.support_pb_loading);

        mProgress.setVisibility(View.INVISIBLE);

        // Restores text saved by processJSONResponse after a failed send; with no saved value the
        // field starts empty.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        String supportRequestPreviousMessage = prefs.getString("supportMessage", "");
        message.setText(supportRequestPreviousMessage);

        // For a logged-in user the name and e-mail containers are hidden, and onClick also skips
        // their checks for that user; this is decided once per view creation.
        if (Util.isLoggedIn(getActivity())) {
            firstNameContainer.setVisibility(View.GONE);
            lastNameContainer.setVisibility(View.GONE);
            mailContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the send button is handled, and its checks run in order. An empty message shows
        // SUPPORT_ERROR_EMPTY_REQUEST; a message of only spaces is not empty here and passes.
        // Then, for a user who is not logged in, a blank first or last name shows
        // SUPPORT_ERROR_INVALID_NAME, and an e-mail that Util.isValidEmail rejects shows
        // SUPPORT_ERROR_INVALID_EMAL. Each failure returns after its toast, and only input that
        // passes every check reaches the confirmation dialog.
        switch (v.getId()) {
            case R.id.support_ib_header_send:
                Editable supportMessageEditable = message.getText();
                if (supportMessageEditable != null) {
                    String supportMessage = supportMessageEditable.toString();
                    if (supportMessage != null && !supportMessage.isEmpty()) {

                        if (!Util.isLoggedIn(getActivity()) && (
                                firstName.getText().toString().isEmpty() ||
                                        lastName.getText().toString().isEmpty())) {
                            Toast.makeText(getActivity(), mLanguageHandler
                                            .getStringForKey("SUPPORT_ERROR_INVALID_NAME"),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (!Util.isLoggedIn(getActivity()) && !Util.isValidEmail(mail.getText())) {
                            Toast
                                    .makeText(getActivity(),
                                            mLanguageHandler
                                                    .getStringForKey("SUPPORT_ERROR_INVALID_EMAL"),
                                            Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Inside this block the local message holds the dialog text and shadows
                        // the EditText field of the same name. Without a language handler the
                        // dialog gets an empty title and text.
                        String title = "";
                        String message = "";
                        if (mLanguageHandler != null) {
                            title = mLanguageHandler.getStringForKey("support_sure_dialog_title");
                            message = mLanguageHandler
                                    .getStringForKey("support_sure_dialog_message");
                        }
                        int icon = R.drawable.send;
                        // Passing this fragment as the dialog's listener routes the user's choice
                        // to genericConfirmation or genericCancellation, so nothing is sent before
                        // the user confirms.
                        DialogFragment df = new GenericConfirmDialogFragment(title, message, icon,
                                this);
                        df.show(getActivity().getFragmentManager(),
                                "ConfirmSendSupportRequestDialogFragment");
                    } else {
                        String emptyRequestString = "";
                        if (mLanguageHandler != null) {
                            emptyRequestString = mLanguageHandler
                                    .getStringForKey("SUPPORT_ERROR_EMPTY_REQUEST");
                        }
                        Toast.makeText(getActivity(), emptyRequestString, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void genericConfirmation() {
        // Reads the field again at confirmation time instead of reusing what onClick checked, so
        // the text sent is whatever the field holds when the user confirms.
        Editable supportMessageEditable = message.getText();
        if (supportMessageEditable != null) {
            String supportMessage = supportMessageEditable.toString();
            sendSupportRequest(supportMessage);
        }
    }

    @Override
    public void genericCancellation() {
        // Do nothing
    }

    /**
     * Send the POST Request
     *
     * @param supportMessage the text of the support request
     */
    private void sendSupportRequest(String supportMessage) {
        // The map always gets message, systemName from Build.VERSION.CODENAME, systemVersion as
        // the API level in decimal (for example "23"), and model as manufacturer, model and
        // product joined by ", ".
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("message", supportMessage);
        String systemName = Build.VERSION.CODENAME;
        postData.put("systemName", systemName);
        String systemVersion = String.valueOf(Build.VERSION.SDK_INT);
        postData.put("systemVersion", systemVersion);
        String deviceModel = Build.MANUFACTURER + ", " + Build.MODEL + ", " + Build.PRODUCT;
        postData.put("model", deviceModel);

        // Contact name and address are added only when the mail field holds text; this test reads
        // the field itself, not the login state.
        if (!mail.getText().toString().isEmpty()) {
            postData.put("contactFirstname", firstName.getText().toString());
            postData.put("contactLastname", lastName.getText().toString());
            postData.put("contactAddress", mail.getText().toString());
        }

        // Values from Context
        if (getActivity() != null) {
            // Reaching this point requires an attached activity; with none, nothing below runs, so
            // no request is sent and the progress bar stays hidden.
            Activity activity = getActivity();
            String lang = activity.getResources().getConfiguration().locale.getLanguage();
            postData.put("systemLanguage", lang);

            File coursesFolder = Util.getCoursesFolder(activity.getApplicationContext());
            File archivesFolder = Util.getArchivesFolder(activity.getApplicationContext());
            // File.list returns entry names only, not full paths; two course folders named a and b
            // are sent as "a | b", and an empty folder leaves its key out.
            String[] courseFolders = coursesFolder.list();
            String[] courseArchives = archivesFolder.list();
            // If there is at least one course installed, or one with a cached archive, write them
            if (courseFolders.length > 0) {
                String installedCourses = TextUtils.join(" | ", courseFolders);
                postData.put("installedCourses", installedCourses);
            }
            if (courseArchives.length > 0) {
                String cachedCourseArchives = TextUtils.join(" | ", courseArchives);
                postData.put("cachedCourseArchives", cachedCourseArchives);
            }

            // The usable bytes of the app's files directory are sent in the form
            // Util.getSizeFromBytes returns, not as a raw number.
            Long freeSpace = activity.getFilesDir().getUsableSpace();
            String humanReadaleFreeSpace = Util.getSizeFromBytes(freeSpace);
            postData.put("freeSpace", humanReadaleFreeSpace);

            // Extract DiVe version
            String versionName = "";
            String versionCode = "";
            // If the package lookup fails, the stack trace is printed and the empty defaults
            // remain, so the version and build keys are left out. versionCode is sent as its
            // decimal string, so 42 becomes "42".
            try {
                versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                versionCode = String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (versionName != null && !versionName.isEmpty()) {
                postData.put("version", versionName);
            }
            if (versionCode != null && !versionCode.isEmpty()) {
                postData.put("build", versionCode);
            }

            // The SUPPORT type tags the result so processJSONResponse can recognise it, and this
            // fragment is passed as the receiver of the response; the same URI is logged and then
            // given to execute.
            JSONRequestTask task = new JSONRequestTask(this,
                    AsyncTaskResult.AsyncTaskResponseType.SUPPORT, JSONRequestTask.JSONRequestType.POST, postData);
            Log.d("SUPPORT FRAGMENT", "Sending Support URI: " +
                    Util.getSupportMessageURI(activity.getApplicationContext()));

            // Shown just before the task starts; processJSONResponse hides it again when the
            // response arrives.
            mProgress.setVisibility(View.VISIBLE);

            task.execute(Util.getSupportMessageURI(activity.getApplicationContext()));
        }
    }

    @Override
    public void processJSONResponse(AsyncTaskResult _response) {
        // Only SUPPORT results are handled; any other type just hides the progress bar. Success
        // needs the data to be a String array of exactly one element whose trimmed text is "200",
        // so " 200 " counts, while "201" or a null element takes the failure branch. An array of
        // another length shows no toast and changes nothing. Data that is not a String[] is caught
        // as a ClassCastException, which only prints a stack trace.
        switch (_response.getType()) {
            case SUPPORT:
                if (_response.getData() != null) {
                    try {
                        String[] data = (String[]) _response.getData();
                        if (data.length == 1) {
                            String supportResponse = data[0];

                            // Display for User and delete message and SharedPreferences if successful
                            if (supportResponse != null && supportResponse.trim()
                                    .equalsIgnoreCase("200")) {
                                // On success the field and the saved copy are both cleared, so the
                                // next visit starts empty; commit writes the change synchronously.
                                message.setText("");

                                SharedPreferences.Editor editor = PreferenceManager
                                        .getDefaultSharedPreferences(mAppContext)
                                        .edit();
                                editor.remove("supportMessage");
                                editor.commit();

                                String successSend = "";
                                if (mLanguageHandler != null) {
                                    successSend = mLanguageHandler
                                            .getStringForKey("SUPPORT_REQUEST_SUCCESS");
                                }
                                Toast.makeText(mAppContext, successSend, Toast.LENGTH_SHORT).show();
                            } else {
                                String errorSend = "";
                                if (mLanguageHandler != null) {
                                    errorSend = mLanguageHandler
                                            .getStringForKey("SUPPORT_REQUEST_FAILED");
                                }
                                // On failure the current text is stored under supportMessage,
                                // which initFields loads back into the field when the view is next
                                // created, so the user can retry without retyping.
                                Toast.makeText(mAppContext, errorSend, Toast.LENGTH_SHORT).show();

                                // Save to SharedPreferences
                                Editable supportMessageEditable = message.getText();
                                if (supportMessageEditable != null) {
                                    String supportMessage = supportMessageEditable.toString();

                                    SharedPreferences.Editor editor = PreferenceManager
                                            .getDefaultSharedPreferences(
                                                    mAppContext)
                                            .edit();
                                    editor.putString("supportMessage", supportMessage);
                                    editor.commit();
                                }
                            }
                            Log.d("SUPPORT FRAGMENT", "RESPONSE JSON: " + supportResponse);
                        }
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }

        mProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Field visibility chosen in initFields is not updated here, so after a login the name and
     * e-mail containers stay as they were until the view is created again.
     */
    @Override
    public void reactToLogin() {
        // Do nothing
    }
}
