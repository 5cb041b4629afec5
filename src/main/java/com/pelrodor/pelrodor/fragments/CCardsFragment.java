/*
 * Shows the locally stored certifications in a list with a header bar and a login overlay, and
 * runs a sync against the server. The sync button or a completed login calls
 * startCertificationUpdate, which either shows the login fragment, starts a
 * CertificationRequestTask straight away when the list is empty, or first asks for confirmation
 * through GenericConfirmDialogFragment. The task reports back through CertificationInterface:
 * setProgressMax and setProgress drive the dialog made by showProgressDialog, and
 * refreshCertificationList replaces the stored rows, reloads the adapter and dismisses the dialog.
 * Views found in initFields must exist before populateFields, reactToRotation or any callback
 * touch them.
 */
package com.pelrodor.pelrodor.fragments;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.adapter.CertificationAdapter;
import com.pelrodor.pelrodor.db.CertificationDataSource;
import com.pelrodor.pelrodor.model.Certification;
import com.pelrodor.pelrodor.tasks.CertificationRequestTask;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.LoginHelper;
import com.pelrodor.pelrodor.util.Util;
import com.pelrodor.pelrodor.view.HalfSquareImageView;

import java.util.ArrayList;

public class CCardsFragment extends Fragment
        implements CertificationInterface, 
        GenericConfirmDialogFragment.GenericDialogListener,
        MainActivity.LoggedInListener, OnClickListener,
        MainActivity.RotationDetectedListener,
        MainActivity.LanguagesUpdatedListener {

    /* Constants */
    private final String TAG = CCardsFragment.class.getSimpleName();

    /* Fields */
    private LoginHelper loginHelper;
    /**
     * Taken in onCreateView before initFields, because LoginHelper is built with it.
     */
    private FragmentManager fm;
    
    /* Datafields */
    private CertificationAdapter mAdapter;
    /**
     * Comes from the hosting MainActivity and stays null otherwise; every use checks for null
     * first.
     */
    private LanguageHandler mLanguageHandler;
    /**
     * Replaced by each showProgressDialog call, so progress callbacks update whichever dialog was
     * made last.
     */
    private ProgressDialog mProgressBar;

    /* UI Elements */
    private FrameLayout loginOverlay;
    private ListView mListView;
    private LinearLayout mHeaderBar;
    private HalfSquareImageView mHeaderImage;
    private TextView mHeaderTitle;
    private ImageButton mSyncButton;
    
    @Override
    public View onCreateView(LayoutInflater _inflater, 
            ViewGroup _container, Bundle _savedInstanceState) {
        // attachToRoot is false because the returned view is attached by the fragment system.
        View rootView = _inflater.inflate(R.layout.ccards_fragment, 
                _container, false);

        fm = getFragmentManager();
        
        // If the host is not a MainActivity, the cast fails, the trace is printed and
        // mLanguageHandler stays null, so translated texts are skipped.
        try {
            MainActivity activity = (MainActivity)getActivity();
            mLanguageHandler = activity.getLanguageHandler();
        }
        catch (ClassCastException cce) {
            cce.printStackTrace();
        }
        
        // Order matters: initFields finds the views and builds the adapter, populateFields binds
        // and loads it, and reactToRotation then sizes the header bar.
        initFields(rootView);
        populateFields();
        
        reactToRotation();
        
        return rootView;
    }

    /**
     * Hides the header image in landscape and gives the header bar the theme's action bar height.
     * For example, an action bar of 56dp on a display of density 2 gives a 112px bar; in landscape
     * it also gets a 112px top margin. Both orientations keep a 10px bottom margin.
     */
    @Override
    public void reactToRotation() {
        /* Hide HSIV at landscape */
        mHeaderImage.setVisibility(
                getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE
                ? View.GONE : View.VISIBLE);
        
        /* Retrieve ActionBar height programmatically */
        TypedValue tv = new TypedValue();
        // Stays 0 when the theme does not resolve actionBarSize, which leaves the header bar zero
        // pixels tall.
        int actionBarHeight = 0;
        if (getActivity().getTheme().resolveAttribute(
                android.R.attr.actionBarSize, tv, true)) {
            // Converts the theme's dimension value into pixels for the current display metrics.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    getResources().getDisplayMetrics());
        }
        
        /* Use the ActionBar height for top margin as well */
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.MarginLayoutParams params = 
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            actionBarHeight);
            // Landscape: the top margin equals the bar height.
            params.setMargins(0, actionBarHeight, 0, 10);
            mHeaderBar.setLayoutParams(params);
        }
        else {
            ViewGroup.MarginLayoutParams params = 
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
                            actionBarHeight);
            // Portrait: no top margin, only the 10px gap below.
            params.setMargins(0, 0, 0, 10);
            mHeaderBar.setLayoutParams(params);
        }
    }
    
    private void initFields(View _rootView) {
        /* Initialise overlay */
        loginOverlay = (FrameLayout)_rootView
                .findViewById(R.id.ccards_overlay_login);
        // Login fragment showing and removal go through this helper, which gets the overlay, the
        // fragment manager and the overlay's id.
        loginHelper = new LoginHelper(loginOverlay, fm,
                R.id.ccards_overlay_login);
        
        /* Initialise UI Elements */
        mHeaderImage = (HalfSquareImageView)_rootView
                .findViewById(R.id.cert_hsiv_header_image);
        // Applies the same orientation rule as reactToRotation, which runs again right after
        // onCreateView's setup.
        mHeaderImage.setVisibility(getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE 
                        ? View.GONE : View.VISIBLE);
        mHeaderBar = (LinearLayout)_rootView
                .findViewById(R.id.cert_ll_header_bar);
        mHeaderTitle = (TextView)_rootView
                .findViewById(R.id.cert_tv_header_title);
        mSyncButton = (ImageButton)_rootView
                .findViewById(R.id.cert_ib_sync_certs);
        // Sync button clicks reach onClick, which starts the update.
        mSyncButton.setOnClickListener(this);
        mListView = (ListView)_rootView.findViewById(R.id.cert_lv_all_cards);
        
        /* Initialise data-fields */
        mAdapter = new CertificationAdapter(getActivity());
    }
    
    private void populateFields() {
        // The adapter is attached before refetchItems loads the stored certifications into it.
        mListView.setAdapter(mAdapter);
        mAdapter.refetchItems();
        
        /* Update language */
        reactToLanguageUpdate();

    }
    
    @Override
    public void onStart() {
        // Runs each time the fragment starts, so a logged-out user sees the login fragment again.
        super.onStart();
        
        /* If not logged, show LoginFragment */
        if (!Util.isLoggedIn(getActivity())) {
            loginHelper.showLoginFragment();
        }
        
    }
    
    /**
     * update translations
     */
    @Override
    public void reactToLanguageUpdate() {
        if (mLanguageHandler != null) {
            mHeaderTitle.setText(mLanguageHandler
                    .getStringForKey("MENU_CERTIFICATIONS"));

        }
    }
    
    /**
     * Requires a login. With no stored items it syncs without asking; otherwise the confirm dialog
     * decides, and its answer comes back through genericConfirmation or genericCancellation.
     */
    @Override
    public void startCertificationUpdate() {
        
        /* Check if user is logged in */
        if (!Util.isLoggedIn(getActivity())) {
            // Dismisses any dialog still open before the login fragment takes over.
            hideProgressDialog();
            loginHelper.showLoginFragment();
        }
        
        /* User logged in */
        else {
            // Title and message stay empty strings when no language handler is available.
            String title = "";
            String message = "";
            if (mLanguageHandler != null) {
                title = mLanguageHandler
                        .getStringForKey("cert_dialog_confirm_title");
                message = mLanguageHandler.getStringForKey(
                        "cert_dialog_confirm_message");
            }
            int icon = R.drawable.sync_semi;

            /* If empty db, skip confirmation dialog */
            if (mAdapter.getItems().size() < 1) {
                showProgressDialog();
                // The request URI is the certification URI with the token appended directly.
                new CertificationRequestTask(this).execute(Util
                        .getCertificationURI() 
                        + Util.getToken(getActivity()));
            } 
            else {
                DialogFragment dialog = new GenericConfirmDialogFragment(title,
                        message, icon, this);
                dialog.show(getActivity().getFragmentManager(),
                        "ConfirmSyncDialogFragment");
            }
        }
    }

    private void showLoginDialog() {
        DialogFragment dialog = new LoginDialogFragment();
        dialog.show(getActivity().getFragmentManager(), 
                "LoginDialogFragment");
    }
    
    /**
     * A null list leaves the database untouched, but the adapter is still reloaded and the dialog
     * hidden. A non-null list, even an empty one, first deletes every stored certification and
     * then inserts each given one.
     */
    @Override
    public void refreshCertificationList(ArrayList<Certification> 
            _certifications) {
        if (_certifications != null) {
            CertificationDataSource cds = 
                    new CertificationDataSource(getActivity().getApplicationContext());
            // The data source is opened before the delete and inserts and closed after them.
            cds.open();
            
            /* Delete old certifications */
            cds.deleteAllCertifications();
            
            /* Create new certifications */
            for (Certification certification : _certifications) {
                cds.createCertification(certification);
            }
            
            cds.close();
        }
        
        /* Refetch adapter data */
        getAdapter().refetchItems();
        // The list redraws only after notifyDataSetChanged, once refetchItems has loaded the new
        // rows.
        getAdapter().notifyDataSetChanged();
        hideProgressDialog();
    }

    /**
     * Starts a progress bar when Card sync starts
     */
    public void showProgressDialog() {
        mProgressBar = new ProgressDialog(getActivity());
        // The dialog can't be dismissed by the user while a sync runs.
        mProgressBar.setCancelable(false);
        if (mLanguageHandler != null) {
        mProgressBar.setMessage(mLanguageHandler
                .getStringForKey("certifications_updating"));
        }
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Maximum and progress start at 0 until the task calls setProgressMax and setProgress.
        mProgressBar.setMax(0);
        mProgressBar.setProgress(0);
        mProgressBar.show();
    }
    
    public void hideProgressDialog() {
        // Hiding is allowed before any dialog exists, for example when the user is not logged in.
        if (mProgressBar != null) {
            mProgressBar.dismiss();
        }
    }

    @Override
    public void setProgressMax(int _max) {
        // Expects showProgressDialog to have run first, since mProgressBar is only assigned there.
        mProgressBar.setMax(_max);
    }

    @Override
    public void setProgress(int _currentCard) {
        mProgressBar.setProgress(_currentCard);
    }
    
    /* Getters and Setters */
    public CertificationAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(CertificationAdapter _adapter) {
        mAdapter = _adapter;
    }
    
    @Override
    public void genericConfirmation() {
        showProgressDialog();
        // Here the token is read from the "ssi_token" preference and appended to the certification
        // URI.
        new CertificationRequestTask(this).execute(
                Util.getCertificationURI() + 
                Util.getPrefString(getActivity(), "ssi_token"));
    }

    @Override
    public void genericCancellation() {
        hideProgressDialog();
    }

    @Override
    public void reactToLogin() {
        // After a successful login the overlay is removed and a sync starts at once.
        if (Util.isLoggedIn(getActivity())) {
            Log.v(TAG, "User is logged in");
            loginHelper.removeLoginFragment();
            startCertificationUpdate();
        }
        else {
            Log.v(TAG, "User is NOT logged in");
            loginHelper.showLoginFragment();
        }
    }

    @Override
    public void onClick(View _v) {
        // Only the sync button is handled; other ids do nothing.
        switch (_v.getId()) {
            case R.id.cert_ib_sync_certs:
                startCertificationUpdate();
                break;
            default:
                break;
        }
    }
}
