/*
 * Shows the locally stored profile as a list of labelled rows, with a header holding a
 * login/logout button, a sync button and a link that shows the user's QR code. onCreateView wires
 * the views and registers for network changes, then populateProfileDetails rebuilds the rows from
 * Util.loadProfileData. The same rebuild runs on resume, after a language change, after a logout
 * and when ProfileRequestTask reports fresh data through populateProfile. The header button opens
 * either the login overlay managed by LoginHelper or a confirm dialog that logs out, and rental
 * users must type a password first. Labels come from LanguageHandler keys, and the profile edit
 * link is added only while NetworkUtils reports an internet connection.
 */
package com.pelrodor.pelrodor.fragments;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrodor.pelrodor.PelroDorApplication;
import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.listeners.INetworkChangedListener;
import com.pelrodor.pelrodor.listeners.QRCodeInteractionListener;
import com.pelrodor.pelrodor.tasks.ProfileRequestTask;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.LoginHelper;
import com.pelrodor.pelrodor.util.NetworkUtils;
import com.pelrodor.pelrodor.util.Util;
import com.pelrodor.pelrodor.view.HalfSquareImageView;

import java.util.ArrayList;
import java.util.Locale;

public class ProfileFragment extends Fragment implements View.OnClickListener, MainActivity.LoggedInListener, GenericConfirmDialogFragment.GenericDialogListener, ProfileRequestTask.ProfileInterface, MainActivity.RotationDetectedListener, MainActivity.LanguagesUpdatedListener, INetworkChangedListener {

    public final String TAG = getClass().getSimpleName();

    /**
     * Captured in onCreateView before initFields runs, because the LoginHelper created there is
     * built with it.
     */
    private FragmentManager fm;

    /**
     * Shows or removes the login fragment inside the loginOverlay frame; created in initFields.
     */
    private LoginHelper loginHelper;

    /**
     * Source of the localised labels, set in onCreateView; most lookups are skipped when it is
     * null, which leaves empty strings or layout defaults.
     */
    private LanguageHandler mLanguageHandler;

    private FrameLayout loginOverlay;

    /**
     * Shared NetworkUtils taken from the application object; checkAndAddProfileEditLink reads its
     * current state, and this fragment is a listener on it between onCreateView and onDestroyView.
     */
    private NetworkUtils mNetworkUtils;

    private HalfSquareImageView mHeaderImage;
    private LinearLayout mHeaderBar;

    /**
     * Holds every profile row; populateProfileDetails empties and refills it, and it is hidden
     * while no user is logged in.
     */
    private LinearLayout mDetailsContainer;

    private TextView mHeaderTitle;
    private Button mHeaderLogInOutButton;
    private ImageButton mHeaderSyncButton;

    /**
     * Filled by ButterKnife.bind in onCreateView; its clicks reach onShowQRClicked, and it is
     * visible only in the logged-in state.
     */
    @Bind(R.id.profile_show_qr) TextView showQR;

    /**
     * Host activity when it implements QRCodeInteractionListener; set in onAttach and cleared in
     * onDetach, otherwise null.
     */
    private QRCodeInteractionListener mListener;

    /**
     * On detaching from activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host reference taken in onAttach.
        mListener = null;
    }

    /**
     * On attaching to activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null.
        if (context instanceof QRCodeInteractionListener) {
            mListener = (QRCodeInteractionListener) context;
        }
    }

    /**
     * Asks the host to display the user's own QR code string from Util.getMyQRCodeString, marked
     * with QRCodeFragment.CODE_IS_BUDDY.
     */
    @OnClick(R.id.profile_show_qr) public void onShowQRClicked() {
        Log.d(TAG,"onShowQRClicked");
        mListener.showQRCode(Util.getMyQRCodeString(getContext()), QRCodeFragment.CODE_IS_BUDDY);
    }

    /**
     * The fragment's onCreateView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the fragment layout
        final View view = inflater.inflate(R.layout.profile_fragment, container, false);
        // Must be set before initFields, which passes it to the LoginHelper constructor.
        fm = getFragmentManager();

        // Binds showQR and its click handler; it has to run before showQR is shown or hidden
        // further down.
        ButterKnife.bind(this, view);

        // Set before initFields because initFields reads the header title from it.
        mLanguageHandler = LanguageHandler.getInstance(getContext());
        // The cast requires the application object to be a PelroDorApplication, which holds the
        // shared NetworkUtils.
        mNetworkUtils = ((PelroDorApplication)getActivity().getApplication()).getNetworkUtils();
        // Paired with the removal in onDestroyView, so the callbacks stop once this view is
        // destroyed.
        mNetworkUtils.addNetworkChangedListener(this);
        Log.d(TAG,"mNetworkUtils "+mNetworkUtils);

        // initFields must come before populateProfileDetails, which fills mDetailsContainer, and
        // before the login check, which uses loginHelper and the header button.
        initFields(view);

        // Rows are built even when logged out; the branch below then hides the container.
        populateProfileDetails();

        // Logged out: the button shows the login icon and text, details and QR link are hidden,
        // and the login overlay opens. Logged in: the button shows logout and both views are
        // visible.
        if (!Util.isLoggedIn(getActivity())) {
            String loginString = "";
            if(mLanguageHandler!=null){
                loginString = mLanguageHandler.getStringForKey("login");
            }
            mHeaderLogInOutButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_semi,0,0,0);
            mHeaderLogInOutButton.setText(loginString);
            mDetailsContainer.setVisibility(View.GONE);
            showQR.setVisibility(View.GONE);
            loginHelper.showLoginFragment();
        } else {
            String logoutString = "";
            if(mLanguageHandler!=null){
                logoutString = mLanguageHandler.getStringForKey("logout");
            }
            mHeaderLogInOutButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.logout_semi,0,0,0);
            mHeaderLogInOutButton.setText(logoutString);
            mDetailsContainer.setVisibility(View.VISIBLE);
            showQR.setVisibility(View.VISIBLE);
        }

        // Applies the orientation-specific header layout for the configuration the view was
        // created in.
        reactToRotation();

        return view;
    }

    /**
     * Finds the header and container views, creates the LoginHelper that places the login fragment
     * in the profile_overlay_login frame, and registers this fragment as click listener for the
     * log-in/out and sync buttons.
     */
    private void initFields(View view) {
        loginOverlay = (FrameLayout)view.findViewById(R.id.profile_overlay_login);
        loginHelper = new LoginHelper(loginOverlay, fm, R.id.profile_overlay_login);

        mHeaderImage = (HalfSquareImageView)view.findViewById(R.id.profile_hsiv_header_image);
        // The header image is hidden in landscape; reactToRotation applies the same rule again
        // when the orientation changes.
        mHeaderImage.setVisibility(
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                        View.GONE : View.VISIBLE);

        mHeaderBar = (LinearLayout)view.findViewById(R.id.profile_ll_header_bar);

        mHeaderTitle = (TextView)view.findViewById(R.id.profile_tv_header_title);
        mHeaderTitle.setText(mLanguageHandler.getStringForKey("menu_profile"));

        mHeaderLogInOutButton = (Button)view.findViewById(R.id.profile_btn_log_in_out);
        mHeaderLogInOutButton.setOnClickListener(this);

        mHeaderSyncButton = (ImageButton)view.findViewById(R.id.profile_ib_sync);
        mHeaderSyncButton.setOnClickListener(this);

        mDetailsContainer = (LinearLayout)view.findViewById(R.id.profile_ll_details_container);
    }

    /**
     * Refreshes the title and rebuilds every row so the labels use the new language; nothing
     * happens if no LanguageHandler was obtained.
     */
    @Override
    public void reactToLanguageUpdate(){

        if(mLanguageHandler!=null){
            mHeaderTitle.setText(mLanguageHandler.getStringForKey("menu_profile"));
            populateProfileDetails();
        }

    }

    /**
     * Empties the container and, for a valid profile list, adds one labelled row per non-empty
     * field in a fixed order. Each row is a new list_item_labeled_info view whose label comes from
     * a LanguageHandler key. After the stored fields come the units switch, the diving fields,
     * rows for diver id, beta and rental status when they apply, and finally the edit link.
     * Because it clears first, onResume, language updates and sync results can call it repeatedly
     * without duplicating rows.
     */
    private void populateProfileDetails(){

        // Runs before the size check, so a list of the wrong size leaves the container empty.
        mDetailsContainer.removeAllViews();

        // The stored fields come back as a positional list; every index below is a fixed position
        // in it.
        ArrayList<String> profileDetails = Util.loadProfileData(getActivity());
        for(String s : profileDetails){
            Log.d(TAG,"populateProfileDetails "+profileDetails.indexOf(s)+" "+s);
        }
        // Only a list of exactly 31 entries counts as a profile; any other size logs an error and
        // adds no rows.
        if (profileDetails != null
                && profileDetails.size()== 31) {
            // A name row appears when any of entries 0, 1 or 2 is non-empty.
            if (!profileDetails.get(0).isEmpty()
                    || !profileDetails.get(1).isEmpty()
                    || !profileDetails.get(2).isEmpty()) {

                // Parts are joined with single spaces, so 'Ana', 'M' and 'Lee' give 'Ana M Lee';
                // an empty part still adds its separating space.
                String name = profileDetails.get(0);
                if (profileDetails.get(1) != null) {
                    name += " " + profileDetails.get(1);
                }
                if (profileDetails.get(2) != null) {
                    name += " " + profileDetails.get(2);
                }

                View nameRow = getActivity().getLayoutInflater().inflate(R.layout.list_item_labeled_info, null);

                TextView nameLabel = (TextView) nameRow.findViewById(R.id.tv_list_row_info_label);
                TextView nameValue = (TextView) nameRow.findViewById(R.id.tv_list_row_info_value);

                if(mLanguageHandler!=null) {
                    nameLabel.setText(mLanguageHandler.getStringForKey("name_label"));
                }
                nameValue.setText(name);

                mDetailsContainer.addView(nameRow);
            }

            // Entries 3 to 9 each give one row (street, second street line, zip, city, state,
            // country, email), showing the value as stored.
            if (!profileDetails.get(3).isEmpty()) {

                String street = profileDetails.get(3);

                View streetRow = getActivity().getLayoutInflater().inflate(R.layout.list_item_labeled_info, null);

                TextView streetLabel = (TextView) streetRow.findViewById(R.id.tv_list_row_info_label);
                TextView streetValue = (TextView) streetRow.findViewById(R.id.tv_list_row_info_value);

                if(mLanguageHandler!=null) {
                    streetLabel.setText(mLanguageHandler.getStringForKey("ssi_street"));
                }
                streetValue.setText(street);

                mDetailsContainer.addView(streetRow);
            }

            if (!profileDetails.get(4).isEmpty()) {

                String street2 = profileDetails.get(4);

                View streetRow = getActivity().getLayoutInflater().inflate(R.layout.list_item_labeled_info, null);

                TextView streetLabel = (TextView) streetRow.findViewById(R.id.tv_list_row_info_label);
                TextView streetValue = (TextView) streetRow.findViewById(R.id.tv_list_row_info_value);

                if(mLanguageHandler!=null) {
                    streetLabel.setText(mLanguageHandler.getStringForKey("ssi_street2"));
                }
                streetValue.setText(street2);

                mDetailsContainer.addView(streetRow);
            }

            if (!profileDetails.get(5).isEmpty()) {

                String zip = profileDetails.get(5);

                View zipRow = getActivity().getLayoutInflater().inflate(R.layout.list_item_labeled_info, null);

                TextView zipLabel = (TextView) zipRow.findViewById(R.id.tv_list_row_info_label);
                TextView zipValue = (TextView) zipRow.findViewById(R.id.tv_list_row_info_value);

                if(mLanguageHandler!=null) {
                    zipLabel.setText(mLanguageHandler.getStringForKey("ssi_zip"));
                }
                zipValue.setText(zip);

                mDetailsContainer.addView(zipRow);
            }

            if (!profileDetails.get(6).isEmpty()) {

                String city = profileDetails.get(6);

                View cityRow = getActivity().getLayoutInflater().inflate(R.layout.list_item_labeled_info, null);

                TextView cityLabel = (TextView) cityRow.findViewById(R.id.tv_list_row_info_label);
                TextView cityValue = (TextView) cityRow.findViewById(R.id.tv_list_row_info_value);

                if(mLanguageHandler!=null) {
                    cityLabel.setText(mLanguageHandler.getStringForKey("ssi_city"));
                }
                cityValue.setText(city);

                mDetailsContainer.addView(cityRow);
            }

            if (!profileDetails.get(7).isEmpty()) {

                String state = profileDetails.get(7);

                View stateRow = getActivity().getLayoutInflater().inflate(R.layout.list_item_labeled_info, null);

                TextView stateLabel = (TextView) stateRow.findViewById(R.id.tv_list_row_info_label);
                TextView stateValue = (TextView) stateRow.findViewById(R.id.tv_list_row_info_value);

                if(mLanguageHandler!=null) {
                    stateLabel.setText(mLanguageHandler.getStringForKey("ssi_state"));
                }
                stateValue.setText(state);

                mDetailsContainer.addView(stateRow);
            }

            if (!profileDetails.get(8).isEmpty()) {

                String country = profileDetails.get(8);

                View countryRow = getActivity().getLayoutInflater().inflate(R.layout.list_item_labeled_info, null);

                TextView countryLabel = (TextView) countryRow.findViewById(R.id.tv_list_row_info_label);
                TextView countryValue = (TextView) countryRow.findViewById(R.id.tv_list_row_info_value);

                if(mLanguageHandler!=null) {
                    countryLabel.setText(mLanguageHandler.getStringForKey("ssi_country"));
                }
                countryValue.setText(country);

                mDetailsContainer.addView(countryRow);

            }

            if (!profileDetails.get(9).isEmpty()) {

                String email = profileDetails.get(9);

                View emailRow = getActivity().getLayoutInflater().inflate(R.layout.list_item_labeled_info, null);

                TextView emailLabel = (TextView) emailRow.findViewById(R.id.tv_list_row_info_label);
                TextView emailValue = (TextView) emailRow.findViewById(R.id.tv_list_row_info_value);

                if(mLanguageHandler!=null) {
                    emailLabel.setText(mLanguageHandler.getStringForKey("ssi_email"));
                }
                emailValue.setText(email);

                mDetailsContainer.addView(emailRow);
            }

            // Shown only when entry 12 is non-empty. The value is built by prepending 12, then 11,
            // then 10, so it reads 10+11+12 with no separators: '+1', '555' and '0100' give
            // '+15550100'.
            if (!profileDetails.get(12).isEmpty()) {

                String mobile = "";
                if (profileDetails.get(12) != null) {
                    mobile = profileDetails.get(12) + mobile;
                }
                if (profileDetails.get(11) != null) {
                    mobile = profileDetails.get(11) + mobile;
                }
                if (profileDetails.get(10) != null) {
                    mobile = profileDetails.get(10) + mobile;
                }

                View mobileRow = getActivity().getLayoutInflater().inflate(R.layout.list_item_labeled_info, null);

                TextView mobileLabel = (TextView) mobileRow.findViewById(R.id.tv_list_row_info_label);
                TextView mobileValue = (TextView) mobileRow.findViewById(R.id.tv_list_row_info_value);

                if(mLanguageHandler!=null) {
                    mobileLabel.setText(mLanguageHandler.getStringForKey("ssi_mob"));
                }
                mobileValue.setText(mobile);

                mDetailsContainer.addView(mobileRow);
            }

            // Same scheme as the mobile row: gated on entry 15, and the value reads 13+14+15 with
            // nothing between the parts.
            if (!profileDetails.get(15).isEmpty()) {

                String phone = "";
                if (profileDetails.get(15) != null) {
                    phone = profileDetails.get(15) + phone;
                }
                if (profileDetails.get(14) != null) {
                    phone = profileDetails.get(14) + phone;
                }
                if (profileDetails.get(13) != null) {
                    phone = profileDetails.get(13) + phone;
                }

                View phoneRow = getActivity().getLayoutInflater().inflate(R.layout.list_item_labeled_info, null);

                TextView phoneLabel = (TextView) phoneRow.findViewById(R.id.tv_list_row_info_label);
                TextView phoneValue = (TextView) phoneRow.findViewById(R.id.tv_list_row_info_value);

                if(mLanguageHandler!=null) {
                    phoneLabel.setText(mLanguageHandler.getStringForKey("ssi_tel"));
                }
                phoneValue.setText(phone);

                mDetailsContainer.addView(phoneRow);
            }
            // Entries 16, 17 and 18 (birth date, language, gender) are shown as stored.
            if (!profileDetails.get(16).isEmpty()) {

                String dOB = profileDetails.get(16);

                View dOBRow = getActivity().getLayoutInflater().inflate(R.layout.list_item_labeled_info, null);

                TextView dOBLabel = (TextView) dOBRow.findViewById(R.id.tv_list_row_info_label);
                TextView dOBValue = (TextView) dOBRow.findViewById(R.id.tv_list_row_info_value);

                if(mLanguageHandler!=null) {
                    dOBLabel.setText(mLanguageHandler.getStringForKey("ssi_date_of_birth"));
                }
                dOBValue.setText(dOB);

                mDetailsContainer.addView(dOBRow);
            }
            if (!profileDetails.get(17).isEmpty()) {

                String language = profileDetails.get(17);

                View languageRow = getActivity().getLayoutInflater().inflate(R.layout.list_item_labeled_info, null);

                TextView languageLabel = (TextView) languageRow.findViewById(R.id.tv_list_row_info_label);
                TextView languageValue = (TextView) languageRow.findViewById(R.id.tv_list_row_info_value);

                if(mLanguageHandler!=null) {
                    languageLabel.setText(mLanguageHandler.getStringForKey("ssi_language"));
                }
                languageValue.setText(language);

                mDetailsContainer.addView(languageRow);
            }

            if (!profileDetails.get(18).isEmpty()) {

                String gender = profileDetails.get(18);

                View genderRow = getActivity().getLayoutInflater().inflate(R.layout.list_item_labeled_info, null);

                TextView genderLabel = (TextView) genderRow.findViewById(R.id.tv_list_row_info_label);
                TextView genderValue = (TextView) genderRow.findViewById(R.id.tv_list_row_info_value);

                if(mLanguageHandler!=null) {
                    genderLabel.setText(mLanguageHandler.getStringForKey("ssi_gender"));
                }
                genderValue.setText(gender);

                mDetailsContainer.addView(genderRow);
            }

            // The units switch is added for every valid profile, between the personal and the
            // diving fields. The off state shows the 'metric' text and the on state 'imperial';
            // toggling stores the choice through Util.setProfileImperial.
            View metricRow = getActivity().getLayoutInflater().inflate(R.layout.list_item_labeled_metric_switch, null);

            TextView metricLabel = (TextView) metricRow.findViewById(R.id.tv_list_row_info_label);
            Switch metricValue = (Switch) metricRow.findViewById(R.id.switch_list_row_info_value);

            if(mLanguageHandler!=null) {
                metricLabel.setText(mLanguageHandler.getStringForKey("units"));
                metricValue.setTextOff(mLanguageHandler.getStringForKey("metric"));
                metricValue.setTextOn(mLanguageHandler.getStringForKey("imperial"));
            }
            // The listener is attached before setChecked below, so restoring a stored true value
            // fires it once and writes the same value back.
            metricValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Log.d(TAG, "onCheckedChanged " + isChecked);
                    Util.setProfileImperial(getActivity(), isChecked);
                }
            });
            metricValue.setChecked(Util.getProfileImperial(getActivity()));

            mDetailsContainer.addView(metricRow);

            // Entries 19, 20, 23, 24 and 25 (dive count, diving since, facility id, leader number,
            // status) follow the switch, each shown only when non-empty.
            if (!profileDetails.get(19).isEmpty()) {

                String num_dives = profileDetails.get(19);

                View num_divesRow = getActivity().getLayoutInflater().inflate(R.layout.list_item_labeled_info, null);

                TextView num_divesLabel = (TextView) num_divesRow.findViewById(R.id.tv_list_row_info_label);
                TextView num_divesValue = (TextView) num_divesRow.findViewById(R.id.tv_list_row_info_value);

                if(mLanguageHandler!=null) {
                    num_divesLabel.setText(mLanguageHandler.getStringForKey("ssi_number_of_dives"));
                }
                num_divesValue.setText(num_dives);

                mDetailsContainer.addView(num_divesRow);
            }

            if (!profileDetails.get(20).isEmpty()) {

                String divingSince = profileDetails.get(20);

                View divingSinceRow = getActivity().getLayoutInflater().inflate(R.layout.list_item_labeled_info, null);

                TextView divingSinceLabel = (TextView) divingSinceRow.findViewById(R.id.tv_list_row_info_label);
                TextView divingSinceValue = (TextView) divingSinceRow.findViewById(R.id.tv_list_row_info_value);

                if(mLanguageHandler!=null) {
                    divingSinceLabel.setText(mLanguageHandler.getStringForKey("ssi_diving_since"));
                }
                divingSinceValue.setText(divingSince);

                mDetailsContainer.addView(divingSinceRow);
            }

            if (!profileDetails.get(23).isEmpty()) {

                String facility_id = profileDetails.get(23);

                View facility_idRow = getActivity().getLayoutInflater().inflate(R.layout.list_item_labeled_info, null);

                TextView facility_idLabel = (TextView) facility_idRow.findViewById(R.id.tv_list_row_info_label);
                TextView facility_idValue = (TextView) facility_idRow.findViewById(R.id.tv_list_row_info_value);

                if(mLanguageHandler!=null) {
                    facility_idLabel.setText(mLanguageHandler.getStringForKey("ssi_facility_id"));
                }
                facility_idValue.setText(facility_id);

                mDetailsContainer.addView(facility_idRow);
            }

            if (!profileDetails.get(24).isEmpty()) {

                String leader_nr = profileDetails.get(24);

                View leader_nrRow = getActivity().getLayoutInflater().inflate(R.layout.list_item_labeled_info, null);

                TextView leader_nrLabel = (TextView) leader_nrRow.findViewById(R.id.tv_list_row_info_label);
                TextView leader_nrValue = (TextView) leader_nrRow.findViewById(R.id.tv_list_row_info_value);

                if(mLanguageHandler!=null) {
                    leader_nrLabel.setText(mLanguageHandler.getStringForKey("ssi_leader_number"));
                }
                leader_nrValue.setText(leader_nr);

                mDetailsContainer.addView(leader_nrRow);
            }

            if (!profileDetails.get(25).isEmpty()) {

                String status = profileDetails.get(25);

                View statusRow = getActivity().getLayoutInflater().inflate(R.layout.list_item_labeled_info, null);

                TextView statusLabel = (TextView) statusRow.findViewById(R.id.tv_list_row_info_label);
                TextView statusValue = (TextView) statusRow.findViewById(R.id.tv_list_row_info_value);

                if(mLanguageHandler!=null) {
                    statusLabel.setText(mLanguageHandler.getStringForKey("ssi_user_status"));
                }
                statusValue.setText(status);

                mDetailsContainer.addView(statusRow);
            }

            // The diver id comes from Util.getMasterId, not from the profile list, and is shown
            // only when it is non-null and non-empty.
            if (Util.getMasterId(getActivity()) != null && !Util.getMasterId(getActivity()).isEmpty()) {

                String master_id = Util.getMasterId(getActivity());

                View diverIdRow = getActivity().getLayoutInflater().inflate(R.layout.list_item_labeled_info, null);

                TextView master_idLabel = (TextView) diverIdRow.findViewById(R.id.tv_list_row_info_label);
                TextView master_idValue = (TextView) diverIdRow.findViewById(R.id.tv_list_row_info_value);

                if(mLanguageHandler!=null) {
                    master_idLabel.setText(mLanguageHandler.getStringForKey("ssi_diver_id"));
                }
                master_idValue.setText(master_id);

                mDetailsContainer.addView(diverIdRow);
            }



            // The beta and rental rows each need a logged-in user and the matching flag, and their
            // value is the ALERT_YES string resource rather than a LanguageHandler text.
            if(Util.isLoggedIn(getActivity()) && Util.isBetaUser(getActivity())) {

                View betaRow = getActivity().getLayoutInflater().inflate(R.layout.list_item_labeled_info, null);

                TextView betaLabel = (TextView) betaRow.findViewById(R.id.tv_list_row_info_label);
                TextView betaValue = (TextView) betaRow.findViewById(R.id.tv_list_row_info_value);

                if(mLanguageHandler!=null) {
                    betaLabel.setText(mLanguageHandler.getStringForKey("ssi_beta"));
                }
                betaValue.setText(getActivity().getResources().getString(R.string.ALERT_YES));

                mDetailsContainer.addView(betaRow);
            }


            if(Util.isLoggedIn(getActivity()) && Util.isRentalUser(getActivity())) {

                View rentalRow = getActivity().getLayoutInflater().inflate(R.layout.list_item_labeled_info, null);

                TextView rentalLabel = (TextView) rentalRow.findViewById(R.id.tv_list_row_info_label);
                TextView rentalValue = (TextView) rentalRow.findViewById(R.id.tv_list_row_info_value);

                if(mLanguageHandler!=null) {
                    rentalLabel.setText(mLanguageHandler.getStringForKey("ssi_rental"));
                }
                rentalValue.setText(getActivity().getResources().getString(R.string.ALERT_YES));

                mDetailsContainer.addView(rentalRow);
            }

            // Called last, so the edit link, when it is added, sits below all other rows.
            checkAndAddProfileEditLink();

        } else {
            Log.e(TAG, "Wrong number of profile elements!");
        }
    }

    private void showLoginDialog() {
        // Create an instance of the dialog fragment and show it
        DialogFragment dialog = new LoginDialogFragment();
        dialog.show(getActivity().getFragmentManager(), "LoginDialogFragment");
    }

    /**
     * Re-applies the orientation rules. The header image is hidden in landscape, and the header
     * bar's height is set to the theme's action bar height. In landscape the bar also gets a top
     * margin of that same height; both orientations keep a bottom margin of 10 pixels.
     */
    @Override
    public void reactToRotation() {
        mHeaderImage.setVisibility(
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                        View.GONE : View.VISIBLE);

        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // If the theme does not resolve actionBarSize, actionBarHeight stays 0 and the header bar
        // is given zero height.
        boolean actionBarResolved = getActivity().getTheme().resolveAttribute(
                android.R.attr.actionBarSize, tv, true);
        if (actionBarResolved) {
            // Converts the theme's complex dimension to whole pixels for this display; 56dp at
            // density 2.0 gives 112.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());}
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){

            // in landscape the header bar gets a top margin of the action bar height
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,actionBarHeight);
            // With a 112-pixel action bar the header bar is 112 pixels high and starts 112 pixels
            // below its top; the margins are raw pixels, not dp.
            params.setMargins(0, actionBarHeight, 0, 10);
            mHeaderBar.setLayoutParams(params);

        } else {
            // no top margin in portrait
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,actionBarHeight);
            params.setMargins(0, 0, 0, 10);
            mHeaderBar.setLayoutParams(params);
        }

    }

    /**
     * Rebuilds the rows on every resume so that data stored while the fragment was away is shown;
     * the container is emptied first.
     */
    @Override
    public void onResume() {

        super.onResume();
        populateProfileDetails();
    }

    /**
     * A logged-in user gets a confirm dialog whose confirmation arrives in genericConfirmation and
     * leads to logOut; anyone else gets the login overlay.
     */
    private void logInOut(){
        if (Util.isLoggedIn(getActivity())) {

            String title = "";
            String message = "";

            if(mLanguageHandler!=null) {
                title = mLanguageHandler.getStringForKey("logout");
                message = mLanguageHandler.getStringForKey("logout_text");
            }

            int icon = R.drawable.logout_semi;

            // The fragment passes itself as GenericDialogListener, so the user's answer comes back
            // through genericConfirmation or genericCancellation.
            DialogFragment dialog = new GenericConfirmDialogFragment(title, message, icon, this);
            dialog.show(getActivity().getFragmentManager(), "GenericConfirmDialogFragment");

        } else {
            loginHelper.showLoginFragment();
        }
    }

    @Override
    public void onClick(View v) {

        // Handles clicks from the sync and log-in/out header buttons registered in initFields; any
        // other id is ignored.
        switch(v.getId()){

            case R.id.profile_ib_sync:
                fetchProfileData();
                break;
            case R.id.profile_btn_log_in_out:
                logInOut();
                break;
            default:
                break;
        }

    }

    /**
     * Called when the login state changes. On success it switches the button to logout, shows a
     * toast, reveals the details and QR link, starts a profile fetch and removes the login
     * overlay. Otherwise it restores the login button and shows the overlay again. The button text
     * here comes from string resources, not from LanguageHandler.
     */
    @Override
    public void reactToLogin() {

        if (Util.isLoggedIn(getActivity())) {
            mHeaderLogInOutButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.logout_semi,0,0,0);
            mHeaderLogInOutButton.setText(getActivity().getResources().getString(R.string.logout));

            String successLoginString = "";
            if(mLanguageHandler!=null){
                successLoginString = mLanguageHandler.getStringForKey("AUTHENTICATE_SUCCESS");
            }
            Toast.makeText(getActivity(), successLoginString, Toast.LENGTH_SHORT).show();

            mDetailsContainer.setVisibility(View.VISIBLE);
            showQR.setVisibility(View.VISIBLE);
            // The fetched data arrives later through populateProfile, which rebuilds the rows.
            fetchProfileData();

            loginHelper.removeLoginFragment();
        } else {
            mHeaderLogInOutButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_semi,0,0,0);
            mHeaderLogInOutButton.setText(getActivity().getResources().getString(R.string.login));
            loginHelper.showLoginFragment();
        }
    }

    /**
     * Shows an 'updating' toast, then either starts a ProfileRequestTask for Util.getProfileURI,
     * passing this fragment as its ProfileInterface, or opens the login overlay. The toast is
     * shown before the login check, so it also appears on the path that only opens the overlay.
     */
    private void fetchProfileData() {

        String updateString = "";
        if (mLanguageHandler != null) {
            updateString = mLanguageHandler.getStringForKey("profile_updating");
        }
        Toast.makeText(getActivity(), updateString, Toast.LENGTH_SHORT).show();

        if (Util.isLoggedIn(getActivity())) {
            new ProfileRequestTask(getActivity(),this,null).execute(Util.getProfileURI(getActivity()));
        } else {
            loginHelper.showLoginFragment();
        }
    }

    /**
     * Confirmation from the logout dialog opened in logInOut.
     */
    @Override
    public void genericConfirmation() {
        logOut();
    }

    private void logOut(){

        // Rental users must enter a password before performLogout runs, and their UI changes only
        // after the password prompt succeeds. Other users are logged out at once.
        if(Util.isRentalUser(getActivity())){
            // log out with password if rental user
            showLogoutForRentalDialog();
            return;
        }

        // The button flips to the login state and the details are hidden.
        mHeaderLogInOutButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_semi,0,0,0);
        mHeaderLogInOutButton.setText(getActivity().getResources().getString(R.string.login));

        ((MainActivity)getActivity()).performLogout();

        // Hiding the container and QR link matches the logged-out branch of onCreateView.
        mDetailsContainer.setVisibility(View.GONE);
        showQR.setVisibility(View.GONE);
        // Re-reads the stored profile, so rows reflect whatever storage holds after performLogout.
        populateProfileDetails();
    }

    /**
     * Cancelling the logout confirmation leaves the login state and the UI as they were.
     */
    @Override
    public void genericCancellation() {
    }

    /**
     * ProfileRequestTask calls this once new data is stored; the rows are rebuilt from storage.
     */
    @Override
    public void populateProfile() {
        populateProfileDetails();
    }

    /**
     * Prompts for a password in a dialog_logout view and logs out only when it matches. A wrong
     * entry opens an error dialog whose retry button calls this method again, building a new
     * prompt each time. Nothing happens when the fragment has no activity.
     */
    public void showLogoutForRentalDialog(){
        if(getActivity()!=null){

            String titleString = "";
            String rentalString = "";
            String okString = "";
            String cancelString = "";

            if(mLanguageHandler!=null){
                titleString = mLanguageHandler.getStringForKey("generic_password_required_label");
                rentalString = mLanguageHandler.getStringForKey("logout_text_rental");
                okString = mLanguageHandler.getStringForKey("ALERT_OK");
                cancelString = mLanguageHandler.getStringForKey("ALERT_CANCEL");

            }

            LayoutInflater li = LayoutInflater.from(getActivity());
            View promptsView = li.inflate(R.layout.dialog_logout, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

            alertDialogBuilder.setView(promptsView);

            // Read only when the OK button is pressed, so the text is taken at that moment.
            final EditText userInput = (EditText) promptsView.findViewById(R.id.password);

            // The OK label goes on the negative button and the cancel label on the positive one;
            // each handler does what its label says.
            alertDialogBuilder.setTitle(titleString)
                .setCancelable(true)
                .setMessage(rentalString)
                .setNegativeButton(okString,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                String user_text = userInput.getText().toString();
                                // The input is lowercased with an English locale before it is
                                // compared to a fixed value, so the match ignores letter case.
                                if (user_text.toLowerCase(Locale.ENGLISH).equals("pelrodor")) {
                                    ((MainActivity)getActivity()).performLogout();
                                    // Same UI reset as the non-rental path in logOut, run only
                                    // after performLogout.
                                    mHeaderLogInOutButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_semi,0,0,0);
                                    mHeaderLogInOutButton.setText(getActivity().getResources().getString(R.string.login));
                                    mDetailsContainer.setVisibility(View.GONE);
                                    showQR.setVisibility(View.GONE);
                                    populateProfileDetails();
                                } else {

                                    String errorString = "";
                                    String retryString = "";
                                    String cancelString = "";
                                    String passwordIncorrectString = "";

                                    if (mLanguageHandler != null) {
                                        errorString = mLanguageHandler.getStringForKey("generic_error_alert_title");
                                        retryString = mLanguageHandler.getStringForKey("ALERT_RETRY");
                                        cancelString = mLanguageHandler.getStringForKey("ALERT_CANCEL");

                                        passwordIncorrectString = mLanguageHandler.getStringForKey("generic_password_incorrect");

                                    }

                                    // In the error dialog, cancel only closes it, while retry
                                    // reopens the password prompt.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle(errorString);
                                    builder.setMessage(passwordIncorrectString);
                                    builder.setPositiveButton(cancelString, null);
                                    builder.setNegativeButton(retryString, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            showLogoutForRentalDialog();
                                        }
                                    });

                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            }
                        })
                .setPositiveButton(cancelString,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Closes the prompt without logging out.
                                dialog.dismiss();
                            }
                        });

            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();

        }
    }


    /**
     * Removes the listener added in onCreateView, so later network changes no longer reach this
     * fragment's destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mNetworkUtils.removeNetworkChangedListener(this);
    }

    @Override
    public void networkChanged(NetworkUtils.NetworkState networkState) {
        // Only an INTERNET state starts the check; losing the connection does not remove a link
        // that is already shown.
        if(networkState== NetworkUtils.NetworkState.INTERNET ){
            // the edit link is only shown with an internet connection
            checkAndAddProfileEditLink();
        }
    }

    /**
     * Adds a clickable row whose text is entry 28 and whose target is entry 29. The row is added
     * only when both entries are non-empty, the network state is INTERNET and no row tagged
     * profileEditLink is present yet.
     */
    private void checkAndAddProfileEditLink(){

        ArrayList<String> profileDetails = Util.loadProfileData(getActivity());
        Log.d(TAG, "profileDetails.get(28) " + profileDetails.get(28) + " profileDetails.get(29) " + profileDetails.get(29));
        if(!profileDetails.get(28).isEmpty() && !profileDetails.get(29).isEmpty()){
            if(mNetworkUtils.getNetworkState() == NetworkUtils.NetworkState.INTERNET){
                // The tag lookup keeps repeated INTERNET events from adding a second link.
                // populateProfileDetails empties the container first, so the link can be added
                // again after each rebuild.
                if(mDetailsContainer.findViewWithTag("profileEditLink")==null){

                    String profileText = profileDetails.get(28);
                    String profileLink = profileDetails.get(29);

                    final View profileTextLinkRow = getActivity().getLayoutInflater().inflate(R.layout.list_item_not_labeled, null);

                    TextView textView = (TextView) profileTextLinkRow.findViewById(R.id.tv_list_row_info_value);
                    // The tag marks this view so that the duplicate check above finds it.
                    textView.setTag("profileEditLink");

                    // Wraps entry 28 in an HTML anchor whose target is entry 29, inserting both
                    // values exactly as stored.
                    String content = "<a href=\"" + profileLink + "\">" + profileText + "</a>";

                    // Parsing the anchor gives text with one URLSpan over entry 28; the cast to
                    // Spannable lets further spans be attached.
                    Spannable s = (Spannable) Html.fromHtml(content);
                    for (URLSpan u : s.getSpans(0, s.length(), URLSpan.class)) {
                        // Each URLSpan range also gets an UnderlineSpan whose drawing turns
                        // underlining off.
                        s.setSpan(new UnderlineSpan() {
                            @Override
                            public void updateDrawState(TextPaint tp) {
                                tp.setUnderlineText(false);
                            }
                        }, s.getSpanStart(u), s.getSpanEnd(u), 0);
                    }

                    // LinkMovementMethod makes the URLSpan respond to taps, which opens its
                    // address.
                    textView.setMovementMethod(LinkMovementMethod.getInstance());

                    textView.setText(s);

                    mDetailsContainer.addView(profileTextLinkRow);
                }

            }

        }

    }
}
