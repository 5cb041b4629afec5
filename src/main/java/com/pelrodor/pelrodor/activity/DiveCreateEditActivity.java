package com.pelrodor.pelrodor.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.db.BuddyDataSource;
import com.pelrodor.pelrodor.db.DiveDataSource;
import com.pelrodor.pelrodor.db.DiveToBuddyDataSource;
import com.pelrodor.pelrodor.db.LogbookVarsDataSource;
import com.pelrodor.pelrodor.db.SpotDataSource;
import com.pelrodor.pelrodor.fragments.BackStackNoticeFragment;
import com.pelrodor.pelrodor.fragments.BuddiesFragment;
import com.pelrodor.pelrodor.fragments.BuddyAddEditFragment;
import com.pelrodor.pelrodor.fragments.GenericConfirmDialogFragment;
import com.pelrodor.pelrodor.fragments.ProgressInterface;
import com.pelrodor.pelrodor.fragments.QRCodeFragment;
import com.pelrodor.pelrodor.fragments.QRScanFragment;
import com.pelrodor.pelrodor.fragments.SiteAddEditFragment;
import com.pelrodor.pelrodor.fragments.SitesFragment;
import com.pelrodor.pelrodor.handler.json.BuddySyncHandler;
import com.pelrodor.pelrodor.handler.json.SpotSyncHandler;
import com.pelrodor.pelrodor.listeners.BuddyCallbackListener;
import com.pelrodor.pelrodor.listeners.ProgressMainListener;
import com.pelrodor.pelrodor.listeners.QRCodeDoneListener;
import com.pelrodor.pelrodor.listeners.QRCodeInteractionListener;
import com.pelrodor.pelrodor.listeners.ScanQRConfirmationListener;
import com.pelrodor.pelrodor.listeners.SiteCallbackListener;
import com.pelrodor.pelrodor.model.Buddy;
import com.pelrodor.pelrodor.model.Dive;
import com.pelrodor.pelrodor.model.DiveFormTypeCategory;
import com.pelrodor.pelrodor.model.DiveFormTypeGeneral;
import com.pelrodor.pelrodor.model.DiveFormTypeMetricImperial;
import com.pelrodor.pelrodor.model.DiveFormTypeSwitchForVisibility;
import com.pelrodor.pelrodor.model.DiveFormTypesType;
import com.pelrodor.pelrodor.model.DiveToBuddy;
import com.pelrodor.pelrodor.model.DiveType;
import com.pelrodor.pelrodor.model.LogbookVar;
import com.pelrodor.pelrodor.model.Spot;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult;
import com.pelrodor.pelrodor.util.DiveTypeRepo;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.TextValidator;
import com.pelrodor.pelrodor.util.Util;
import com.pelrodor.pelrodor.view.ClearableEditText;
import com.pelrodor.pelrodor.view.IconTextView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * DiveCreateEditActivity is the activity responsible for creating a dive or editing an existing dive
 */
public class DiveCreateEditActivity extends AppCompatActivity implements MainActivity.LanguagesUpdatedListener, SitesFragment.SelectableSiteCallbackListener,  SiteCallbackListener, BuddiesFragment.SelectableBuddyCallbackListener,  BuddyCallbackListener, QRCodeInteractionListener, ScanQRConfirmationListener, QRCodeDoneListener, ProgressMainListener {

    /**
     * Log tag taken from the runtime class, so a subclass would log under its own simple name.
     */
    public final String TAG = getClass().getSimpleName();

    //region indexing

    @Bind(R.id.dive_create_edit_global_container)
    LinearLayout mFocusHolder;

    @Bind(R.id.dive_create_detail_top_title)
    TextView detailTopTitle;

    @Bind(R.id.dive_number_label)
    TextView diveNumberLabel;
    @Bind(R.id.dive_number_number)
    EditText diveNumberNumber;

    @Bind(R.id.dive_create_detail_title)
    TextView diveDetailTitle;
    @Bind(R.id.dive_type_type)
    TextView diveTypeType;

    @Bind(R.id.dive_date_label)
    TextView diveDateLabel;
    @Bind(R.id.dive_date_date)
    TextView diveDateDate;

    @Bind(R.id.dive_time_label)
    TextView diveTimeLabel;
    @Bind(R.id.dive_time_time)
    TextView diveTimeTime;

    @Bind(R.id.dive_duration_label)
    TextView diveDurationLabel;
    @Bind(R.id.dive_duration_duration)
    TextView diveDurationDuration;

    @Bind(R.id.dive_depth_label)
    TextView diveDepthLabel;
    @Bind(R.id.dive_depth_depth)
    TextView diveDepthDepth;

    @Bind(R.id.dive_rating_label)
    TextView diveRatingLabel;
    @Bind(R.id.dive_rating_rating)
    RatingBar diveRatingRating;

    @Bind(R.id.dive_note)
    EditText diveNote;

    @Bind(R.id.dive_create_site_title)
    TextView diveTitel;
    @Bind(R.id.dive_site_site)
    TextView diveSiteSite;

    /**
     * The icon text of this view doubles as state: setSiteView puts the close glyph here when a
     * site is assigned, and onDiveSiteActionClicked compares against that glyph to choose between
     * removing and adding.
     */
    @Bind(R.id.dive_site_action)
    TextView diveSiteAction;
    @Bind(R.id.dive_create_buddies_title)
    TextView buddiesTitle;
    @Bind(R.id.dive_buddy_buddy)
    TextView diveBuddyBuddy;
    @Bind(R.id.dive_buddy_action)
    TextView diveBuddyAction;

    /**
     * Emptied and refilled by setBuddyView with one row per linked buddy; a buddy's remove icon
     * takes out just its own row.
     */
    @Bind(R.id.dive_buddy_row_container)
    LinearLayout diveBuddyRowContainer;

    @Bind(R.id.dive_open_details)
    TextView openDetailsTitle;

    /**
     * Parent of the runtime detail rows built by setDiveTypeView; each row is tagged with its form
     * key so findViewWithTag can reach it from here.
     */
    @Bind(R.id.dive_details_container)
    LinearLayout diveOpenDetailsContainer;

    /**
     * Its glyph (circle_down or circle_up) is the only record of whether the detail rows are
     * expanded.
     */
    @Bind(R.id.dive_open_detail_action)
    TextView diveOpenDetailsAction;

    /**
     * Shown or hidden by setDiveTypeView depending on the dive type number; when hidden the
     * expandable rows are hidden too.
     */
    @Bind(R.id.dive_open_close_detail_container)
    LinearLayout diveDetailContainer;

    @Bind(R.id.dive_confirmation_center_title)
    TextView confirmationCenterTitle;
    @Bind(R.id.dive_confirm_by_center_container)
    View confirmCenterContainer;
    @Bind(R.id.dive_confirm_by_center_name)
    TextView confirmCenterName;
    @Bind(R.id.dive_confirmation_center_button)
    TextView confirmationCenterButton;

    @Bind(R.id.dive_confirmation_leader_title)
    TextView confirmationLeaderTitle;
    @Bind(R.id.dive_confirm_by_leader_container)
    View confirmLeaderContainer;
    @Bind(R.id.dive_confirm_by_leader_name)
    TextView confirmLeaderName;
    @Bind(R.id.dive_confirmation_leader_button)
    TextView confirmationLeaderButton;

    /**
     * Hidden in initDive when a new dive is inserted, so copying is offered only for a dive loaded
     * from the database.
     */
    @Bind(R.id.dive_copy)
    TextView copyView;

    @Bind(R.id.dive_delete)
    TextView deleteLabel;

    /**
     * Background and enabled state are set only by somethingHasChanged, never directly by the
     * click handlers.
     */
    @Bind(R.id.dive_save)
    TextView saveLabel;

    /**
     * Shown by showProgress with a translated title and hidden again by hideProgress while a site
     * or buddy sync runs.
     */
    @Bind(R.id.synchronize_snackbar)
    TextView synchronizeSnackbar;

    //endregion

    private ProgressMainListener progressMainListener;

    /**
     * Set in initDive whenever a nonzero id is passed, even if no dive with that id is found and a
     * new one is inserted instead.
     */
    private boolean mEdit = false;
    /**
     * The one dive the form edits; every listener reads this field at call time, so replacing it
     * (copy, scanned dive) redirects all later edits and saves to the new object.
     */
    private Dive mDive;

    /**
     * Source of every user-visible string, looked up by key; used across the activity, so it must
     * be set before any view text is filled.
     */
    private LanguageHandler mLanguageHandler;

    /**
     * One more than the highest stored dive number, computed in initDive; used as the shown number
     * when the dive has none and as the number given to a copy. Example: highest stored 12 gives
     * 13, a copy gets 13 and the field becomes 14.
     */
    private int highesDiveNumber = 1;

    /**
     * True while a site or buddy overlay added by this activity is open, so the up button pops
     * that overlay instead of leaving; the QR overlays do not set it.
     */
    private boolean overlayVisible = false;
    /**
     * True between onResumeFragments and onPause; tells the permission callback whether the scan
     * fragment can be removed at once or the removal must wait.
     */
    private boolean mFragmentsResumed = false;

    /**
     * Records a camera denial that arrived while fragments were not resumed, so onResumeFragments
     * can remove the scan overlay later.
     */
    private boolean mCameraPermissionDenied = false;

    /**
     * The requester of the current QR scan; removeQRScan picks the follow-up action from its
     * runtime type and clears it after a scan that returned an id.
     */
    private QRCodeDoneListener qrCodeDoneListener = null;

    /**
     * Unsaved-edit flag read by the up and back handlers; written only through the method of the
     * same name so the save button stays in step.
     */
    private boolean somethingHasChanged = false;
    /**
     * True between showProgress and hideProgress; while set, somethingHasChanged keeps the save
     * button disabled even for real edits.
     */
    private boolean currentInSyncing = false;

    /**
     * Holds the keys of detail fields that were made visible by a switch.
     */
    private ArrayList<String> keysToShowVisible = new ArrayList<>();

    //region onClick done with butterknife bindings


    /**
     * Displays a dialog when the diver wants to change the dive type.
     */
    @OnClick(R.id.dive_type_type)
    public void onDiveTypeClicked() {
        // Shows a single-choice list of dive types; the choice is stored in selectedDiveType and
        // written to mDive only when OK is pressed.
        Log.d(TAG, "onDiveTypeClicked");

        // A dive without a type is treated as type number 0, and this number is also passed as the
        // preselected list position.
        int selected = 0;
        if (mDive.getDiveType() != null) {
            selected = mDive.getDiveType();
        }

        // Keeps the last type whose representing number matches; if none matches, the first type
        // stays selected, so OK without a tap applies diveTypes[0].
        final DiveType[] diveTypes = DiveTypeRepo.getInstance().getDiveTypes(this);
        selectedDiveType = diveTypes[0];
        for (DiveType diveType : diveTypes) {
            if (diveType.getRepresentingNumber() == selected) {
                selectedDiveType = diveType;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(mLanguageHandler.getStringForKey("type"))

                .setSingleChoiceItems(DiveTypeRepo.getInstance().getDiveTypeStringsForAlert(), selected, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is a list position, so the strings from getDiveTypeStringsForAlert
                        // must be in the same order as the array from getDiveTypes.
                        selectedDiveType = diveTypes[which];
                    }
                })

                .setPositiveButton(mLanguageHandler.getStringForKey("ALERT_OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Log.d(TAG, "selectedDiveType.getRepresentingNumber()" + selectedDiveType.getRepresentingNumber());

                        // Writing the number first matters: setDiveTypeView reads it back from
                        // mDive to rebuild the detail rows for the new type.
                        mDive.setDiveType(selectedDiveType.getRepresentingNumber());
                        setDiveTypeView();


                        somethingHasChanged(true);

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(mLanguageHandler.getStringForKey("ALERT_CANCEL"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
        Log.d(TAG, "onDiveTypeClicked dialog.show()");
        // Set after show, and runs on OK, cancel or an outside tap alike; it re-renders the type
        // label from an array indexed by the stored type number.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDive.getDiveType() != null) {
                    diveTypeType.setText(DiveTypeRepo.getInstance().getDiveTypeStringsWithCorrectIndex(getBaseContext())[mDive.getDiveType()]);
                }
            }
        });
    }

    /**
     * Holds the pending dialog choice as a field because the anonymous click listeners must assign
     * it.
     */
    private DiveType selectedDiveType;

    /**
     * Starts the date picker dialog
     */
    @OnClick ({R.id.dive_date_label, R.id.dive_date_date})
    public void onDateClicked() {
        // The dialog is built in initDatePickers, which onCreate runs before any click can arrive.
        datePickerDialog.show();
    }


    /**
     * Starts the time picker dialog
     */
    @OnClick ({R.id.dive_time_label, R.id.dive_time_time})
    public void onTimeClicked() {
        timePickerDialog.show();
    }

    /**
     * Opens the SiteOverlay either to assign a site or to show an existing site
     */
    @OnClick (R.id.dive_site_site)
    public void onDiveSiteSiteClicked() {
        // Marks the form changed as soon as the site overlay opens, even if the user then picks
        // nothing.
        somethingHasChanged(true);
        // With a site assigned, its editor opens; otherwise the site list opens in selection mode.
        // Both use tag "ftag", which onBackPressed looks up.
        if (mDive.getSpot() != null) {
            Log.d(TAG, "onDiveSiteActionClicked EDIT");
            overlayVisible = true;
            getSupportFragmentManager().beginTransaction().add(R.id.edit_dive_fragment_overlay, SiteAddEditFragment.newInstance(mDive.getSpot().toString(), false), "ftag").addToBackStack("ftag").commit();
        } else {
            Log.d(TAG, "onDiveSiteActionClicked ADD");
            overlayVisible = true;
            getSupportFragmentManager().beginTransaction().add(R.id.edit_dive_fragment_overlay, SitesFragment.newInstance(true), "ftag").addToBackStack("ftag").commit();

        }

    }

    /**
     * Starts the SiteOverlay either to assign a site or to deleting an assigned site
     */
    @OnClick (R.id.dive_site_action)
    public void onDiveSiteActionClicked() {
        somethingHasChanged(true);
        // Equality with the close glyph means setSiteView last showed an assigned site, so this
        // click removes it instead of opening the list.
        if (diveSiteAction.getText().equals(getResources().getString(R.string.close))) {
            Log.d(TAG, "onDiveSiteActionClicked DELETE");
            // A null spot is what onSaveClicked rejects and what setSiteView shows as the select
            // prompt.
            mDive.setSpot(null);
            setSiteView();

        } else {
            Log.d(TAG, "onDiveSiteActionClicked ADD");
            overlayVisible = true;
            getSupportFragmentManager().beginTransaction().add(R.id.edit_dive_fragment_overlay, SitesFragment.newInstance(true), "ftag").addToBackStack("ftag").commit();

        }

    }

    /**
     * Starts the BuddyOverlay
     */
    @OnClick (R.id.dive_buddy_buddy)
    public void onDiveBuddyBuddyClicked() {
        Log.d(TAG, "onDiveBuddyBuddyClicked ADD");
        overlayVisible = true;
        // A buddy chosen in this list comes back through selectBuddy, which links it and closes
        // the overlay.
        getSupportFragmentManager().beginTransaction().add(R.id.edit_dive_fragment_overlay, BuddiesFragment.newInstance(true), "BuddiesFragment").addToBackStack("BuddiesFragment").commit();

    }

    /**
     * Opens the container holding the areas to add more detail to the dive
     */
    @OnClick (R.id.dive_open_detail_action)
    public void onOpenDiveDetailsClicked() {
        Log.d(TAG, "onOpenDiveDetailsClicked");
        // Toggles between expanded and collapsed by swapping the glyph and the container
        // visibility together.
        if (diveOpenDetailsAction.getText().equals(getResources().getString(R.string.circle_down))) {
            diveOpenDetailsAction.setText(getResources().getString(R.string.circle_up));
            diveOpenDetailsContainer.setVisibility(View.VISIBLE);

        } else {
            diveOpenDetailsAction.setText(getResources().getString(R.string.circle_down));
            diveOpenDetailsContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the scan dive center qr code view
     */
    @OnClick (R.id.dive_confirmation_center_button)
    public void onConfirmDiveCenterClicked() {
        // The activity passes itself as listener; the result of a confirmation scan arrives
        // through onCenterScanned or onLeaderScanned.
        scanQRCode(this, QRScanFragment.FROM_CONFIRM);
    }

    /**
     * Opens the scan dive leader qr code view
     */
    @OnClick (R.id.dive_confirmation_leader_button)
    public void onConfirmDiveLeaderClicked() {
        // Uses the same scan source as the dive center button.
        scanQRCode(this, QRScanFragment.FROM_CONFIRM);
    }

    /**
     * Persists the current dive
     */
    @OnClick (R.id.dive_save)
    public void onSaveClicked() {
        Log.d(TAG, "onSaveClicked " + mEdit + " " + mDive.toString());

        // A spot of -1 counts as no site, as in setSiteView; the dive is then neither saved nor
        // closed.
        if (mDive.getSpot() == null || mDive.getSpot() == -1) {
            Toast.makeText(this, mLanguageHandler.getStringForKey("spot_select_message"), Toast.LENGTH_LONG ).show();
        } else {

            DiveDataSource dds = new DiveDataSource(this);
            dds.open();
            // A new dive was inserted with isDeleted 1 in initDive; clearing the flag and updating
            // the existing row makes it a real dive.
            mDive.setIsDeleted(0);
            dds.updateDive(mDive);
            dds.close();

            // Returns the launching intent with RESULT_OK so the caller can refresh its list.
            Intent returnIntent = getIntent();
            Log.d(TAG, "onSaveClicked " + mEdit + " " + mDive.toString());
            setResult(RESULT_OK, returnIntent);
            finish();
        }

    }

    /**
     * Deletes the current dive after a confirmation.
     */
    @OnClick (R.id.dive_delete)
    public void onDeleteClicked() {
        Log.d(TAG, "onDeleteClicked");
        final int icon = R.drawable.delete_semi;
        String title = mLanguageHandler.getStringForKey("DIVE_DELETE_TITLE");
        String message = mLanguageHandler.getStringForKey("DIVE_DELETE_MESSAGE");
        // The confirmation callback does the delete; cancelling the dialog does nothing.
        DialogFragment dialog = new GenericConfirmDialogFragment(title, message, icon, new GenericConfirmDialogFragment.GenericDialogListener() {
            @Override
            public void genericConfirmation() {
                if (mDive != null) {
                    Log.d(TAG, " deleteing mDive: " + mDive.toString());

                    DiveDataSource dds = new DiveDataSource(getBaseContext());
                    dds.open();
                    // Only exactly one affected row counts as success; any other count is logged
                    // and the activity stays open.
                    int affectedRows =  dds.deleteDive(mDive);
                    dds.close();

                    if (affectedRows == 1) {
                        Toast.makeText(getBaseContext(), mLanguageHandler.getStringForKey("DIVE_DELETE_SUCCESS"), Toast.LENGTH_LONG).show();

                        Intent returnIntent = getIntent();
                        setResult(RESULT_OK, returnIntent);
                        finish();

                    } else {
                        Log.d(TAG, "error deleteing " + affectedRows);
                    }

                }

            }

            @Override
            public void genericCancellation() {

            }
        });
        dialog.show(getFragmentManager(), "ConfirmDeleteDialogFragment");
    }

    /**
     * Copy this dive instantly
     */
    @OnClick (R.id.dive_copy)
    public void onCopyClicked() {
        Log.d(TAG, "onCopyClicked");

        // The copy takes the next free number, and the post-increment moves highesDiveNumber on so
        // a second copy gets a different number.
        Dive copyDive = mDive.copyDive(this);
        copyDive.setDiveNumber(highesDiveNumber++);

        DiveDataSource diveDataSource = new DiveDataSource(this);
        diveDataSource.open();
        // The stored copy returned by createDive replaces mDive, so from here on every edit and
        // save applies to the copy and the original stays as stored.
        copyDive = diveDataSource.createDive(copyDive);
        diveDataSource.close();

        mDive = copyDive;

        populateViewElements();

    }

    /**
     * Opens the QR scan view
     */
    @OnClick (R.id.dive_scan_qr)
    public void onScanQRClicked() {
        scanQRCode(this, QRScanFragment.FROM_DIVE);
    }

    /**
     * Shows the dive details as a qr code
     */
    @OnClick (R.id.dive_show_qr)
    public void onShowQRClicked() {
        // Builds a semicolon-separated string: the dive prefix, the dive's best id, then a
        // "key:value" pair for each non-null attribute, the keys coming from string resources.
        // Example: a dive with id 42 and type 3 only gives prefix;42;typeKey:3.
        String encodeString = getResources().getString(R.string.qr_dive);
        encodeString = encodeString  + ";" + mDive.getBestAvailableId();
        if (mDive.getDiveType() != null) {
            encodeString = encodeString  + ";" + getResources().getString(R.string.qr_dive_type) + ":" + mDive.getDiveType();
        }
        if (mDive.getDateDive() != null) {
            // The date is formatted by Util.getDateStringForQR, not with the display format used
            // on screen.
            encodeString = encodeString  + ";" + getResources().getString(R.string.qr_dive_date) + ":" + Util.getDateStringForQR(mDive.getDateDive());
        }
        if (mDive.getDuration() != null) {
            encodeString = encodeString  + ";" + getResources().getString(R.string.qr_dive_duration) + ":" + mDive.getDuration();
        }
        if (mDive.getSpot() != null) {
            encodeString = encodeString  + ";" + getResources().getString(R.string.qr_dive_spot) + ":" + mDive.getSpot();
        }
        if (mDive.getOdin_user_log_var_weather_id() != null) {
            encodeString = encodeString  + ";" + getResources().getString(R.string.qr_dive_weather) + ":" + mDive.getOdin_user_log_var_weather_id();
        }
        if (mDive.getOdin_user_log_var_entry_id() != null) {
            encodeString = encodeString  + ";" + getResources().getString(R.string.qr_dive_entryType) + ":" + mDive.getOdin_user_log_var_entry_id();
        }
        if (mDive.getOdin_user_log_var_water_body_id() != null) {
            encodeString = encodeString  + ";" + getResources().getString(R.string.qr_dive_waterBody) + ":" + mDive.getOdin_user_log_var_water_body_id();
        }
        if (mDive.getOdin_user_log_var_watertype_id() != null) {
            encodeString = encodeString  + ";" + getResources().getString(R.string.qr_dive_waterType) + ":" + mDive.getOdin_user_log_var_watertype_id();
        }
        if (mDive.getOdin_user_log_var_current_id() != null) {
            encodeString = encodeString  + ";" + getResources().getString(R.string.qr_dive_waterCurrent) + ":" + mDive.getOdin_user_log_var_current_id();
        }
        if (mDive.getOdin_user_log_var_surface_id() != null) {
            encodeString = encodeString  + ";" + getResources().getString(R.string.qr_dive_surface) + ":" + mDive.getOdin_user_log_var_surface_id();
        }
        // CODE_IS_DIVE tells the code fragment what kind of content the string holds.
        showQRCode(encodeString, QRCodeFragment.CODE_IS_DIVE);
    }


    //endregion

    //region main

    /**
     * Initializes dive new or fetches it from DB and displays it
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dive_create_edit);
        // Binding must follow setContentView, since ButterKnife looks the annotated views up in
        // the inflated layout.
        ButterKnife.bind(this);

        mLanguageHandler = LanguageHandler.getInstance(this);
        Log.d(TAG, "mLanguageHandler.getStringForKey(dive_activity_create_title) " + mLanguageHandler.getStringForKey("dive_activity_create_title"));

        // The action bar is used here without a null check, so the theme must supply one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The create title is set before initDive, which replaces it with the edit title when an
        // id is given.
        setTitle(mLanguageHandler.getStringForKey("dive_activity_create_title"));

        // Sync progress from the site and buddy handlers is routed through this field to this
        // activity's showProgress and hideProgress.
        progressMainListener = this;

        // A missing "dive_sid" extra yields 0, which initDive treats as a new dive.
        Long id = getIntent().getLongExtra("dive_sid", 0);
        initDive(id);

        // Applies the configuration handling once at start, as if a change had just occurred.
        onConfigurationChanged(getResources().getConfiguration());

        // Listeners are attached before populateViewElements, so filling the fields can pass
        // through them and write values back into mDive.
        addListeners();
        // Must follow initDive, because the pickers start at the dive's date.
        initDatePickers();

        populateViewElements();

        // Also calls setDiveTypeView, which is where the detail rows are first built.
        reactToLanguageUpdate();

        // Clears any change flag raised while the form was filled, so an untouched form starts
        // with save disabled.
        somethingHasChanged(false);
    }

    /**
     * handles clicks on the navigation up button and navigates up or dismisses the overlay fragments.
     * If data has changed it asks the user if he really wants to leave without persisting the changes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button first closes an open overlay, then asks before discarding unsaved edits,
        // and only otherwise navigates to the parent.
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:


                Log.d(TAG, "onOptionsItemSelected " + overlayVisible);
                if (overlayVisible) {
                    // Pops one back-stack entry, the overlay that set overlayVisible.
                    getSupportFragmentManager().popBackStack();
                    overlayVisible = false;
                } else if (somethingHasChanged) {
                    onCancel();
                } else {
                    NavUtils.navigateUpFromSameTask(this);
                }

                handled = true;
            break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Looks for the current dive in the DB if a DB id is given, loads the last dive number or creates a new dive with state local deleted.
     */
    private void initDive(Long id) {
        Log.d(TAG, "initDive ");

        // initDive opens one data source for the number lookup, the load and any insert, and
        // closes it at the end.
        DiveDataSource dds = new DiveDataSource(this);
        dds.open();
        // Recomputed on each call, including when a scanned dive is loaded.
        highesDiveNumber = dds.getHighestDiveNumber() + 1;

        Log.d(TAG, "initDive id " + id);
        // With a null or zero id, mDive keeps whatever it already holds; only a null mDive leads
        // to a new dive below.
        if (id != null && id != 0) {

            // If no dive has this id, mDive becomes null and falls through to creating a new dive,
            // while mEdit and the edit title stay set.
            mDive = dds.getDiveBySId(id);
            mEdit = true;
            setTitle(mLanguageHandler.getStringForKey("dive_activity_edit_title"));
        }

        if (mDive == null) {
            mDive = new Dive();
            // A new dive is stored at once but marked deleted until onSaveClicked clears the flag;
            // the stored object gives it the ids used for buddy links and QR codes.
            mDive.setIsDeleted(1);
            mDive = dds.createDive(mDive);
            copyView.setVisibility(View.GONE);
        }

        dds.close();

    }

    /**
     * Initializes the date and time picker dialogs with the date of the dive
     */
    private void initDatePickers() {

        Log.d(TAG, "initDatePickers");

        // Defaults to the current date and time when the dive has none.
        Calendar c = Calendar.getInstance();

        if (mDive.getDateDive() != null) {
            c.setTime(mDive.getDateDive());
        }

        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // Starting from the stored date keeps its time of day, and only year, month and
                // day are replaced. Example: a dive at 14:30 on 3 May set to 10 June becomes 10
                // June 14:30.
                if (mDive.getDateDive() != null) {
                    newDate.setTime(mDive.getDateDive());
                }
                newDate.set(year, monthOfYear, dayOfMonth);
                diveDateDate.setText(Util.getDate(getApplicationContext(), newDate.getTime()));

                Log.d(TAG, "diveDateDate " + Util.getDate(getApplicationContext(), newDate.getTime()));
                mDive.setDateDive(newDate.getTime());
                somethingHasChanged(true);
            }
        },  c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        timePickerDialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        Calendar newDate = Calendar.getInstance();
                        // The date comes from the date picker's current fields, not from mDive,
                        // and seconds come from the current clock, since only year to minute are
                        // set.
                        newDate.set(datePickerDialog.getDatePicker().getYear(), datePickerDialog.getDatePicker().getMonth(), datePickerDialog.getDatePicker().getDayOfMonth(), hourOfDay, minute);
                        diveTimeTime.setText(Util.getTime(getApplicationContext(), newDate.getTime()));
                        mDive.setDateDive(newDate.getTime());
                        somethingHasChanged(true);
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                true);



    }

    /**
     * Adds listeners to the number, duration, depth and note fields and to the rating bar
     */
    private void addListeners() {

        diveNumberNumber.addTextChangedListener(new TextValidator(diveNumberNumber) {

            @Override
            public void validate(TextView textView, String text) {

                // An empty number field clears the dive number to null, unlike duration and depth,
                // which store 0.
                Integer value = null;

                if (text != null && !text.isEmpty()) {
                    value = Integer.parseInt(text);
                }
                mDive.setDiveNumber(value);

                somethingHasChanged(true);
            }
        });
        diveDurationDuration.addTextChangedListener(new TextValidator(diveDurationDuration) {

            @Override
            public void validate(TextView textView, String text) {

                // Empty duration is stored as 0; the AMV row is refreshed after each duration
                // change.
                Integer value = 0;

                if (text != null) {
                    if (!text.isEmpty()) {
                        value = Integer.parseInt(text);
                    }

                    mDive.setDuration(value);

                    checkForUpdateAMV();

                    somethingHasChanged(true);
                }

            }
        });
        diveDepthDepth.addTextChangedListener(new TextValidator(diveDepthDepth) {

            @Override
            public void validate(TextView textView, String text) {

                Integer value = 0;

                if (text != null) {
                    if (!text.isEmpty()) {
                        value = Integer.parseInt(text);
                    }
                    // The profile unit decides which depth setter receives the value, feet for
                    // imperial and metres otherwise; both setters are the _metric_imperial
                    // variants.
                    if (Util.getProfileImperial(getBaseContext())) {
                        mDive.setOdin_user_log_depth_ft_metric_imperial(value);
                    } else {
                        mDive.setOdin_user_log_depth_m_metric_imperial(value);
                    }
                } else {
                    // With null text the depth is stored as 0 in the profile's unit.
                    if (Util.getProfileImperial(getBaseContext())) {
                        mDive.setOdin_user_log_depth_ft_metric_imperial(value);
                    } else {
                        mDive.setOdin_user_log_depth_m_metric_imperial(value);
                    }
                }
                checkForUpdateAMV();

                somethingHasChanged(true);
            }
        });
        diveNote.addTextChangedListener(new TextValidator(diveNote) {

            @Override
            public void validate(TextView textView, String text) {

                // An empty note is stored as an empty string, not null.
                if (text != null) {
                    mDive.setNote(text);
                    somethingHasChanged(true);

                }
            }
        });

        if (diveRatingRating != null) {
            diveRatingRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                    // The rating bar's float is widened to the double score; this is the only
                    // listener guarded by a null check on its view.
                    mDive.setScore((double)rating);
                    somethingHasChanged(true);

                }
            });
        }
    }

    /**
     * Fills all fields with the current dive, or with the next dive number if the dive has none.
     * */
    private void populateViewElements() {

        Log.d(TAG, "populateViewElements " + mDive.toString());

        // A dive without a number shows highesDiveNumber as a suggested value.
        if (mDive.getDiveNumber() != null) {
            diveNumberNumber.setText(String.valueOf(mDive.getDiveNumber()));
        } else {
            diveNumberNumber.setText(String.valueOf(highesDiveNumber));
        }

        diveDateDate.setText(Util.getDate(this, mDive.getDateDive()));
        diveTimeTime.setText(Util.getTime(this, mDive.getDateDive()));

        // Fields are only written when the dive has a value, so a missing value leaves whatever
        // text the field already holds.
        if (mDive.getDuration() != null) {
            diveDurationDuration.setText(String.valueOf(mDive.getDuration()));
        }

        Log.d(TAG, "populateViewElements Util.getProfileImperial(this) " + Util.getProfileImperial(this) + " ft " + mDive.getOdin_user_log_depth_ft() + " m " + mDive.getOdin_user_log_depth_m());
        // Imperial depth shows a stored 0 as "0", while metric depth shows 0 as an empty field.
        if (Util.getProfileImperial(this)) {
            if (mDive.getOdin_user_log_depth_ft() != null) {
                if (String.valueOf(mDive.getOdin_user_log_depth_m()).equals("0")) {
                }
                diveDepthDepth.setText(String.valueOf(mDive.getOdin_user_log_depth_ft()));
            }
        } else {
            if (mDive.getOdin_user_log_depth_m() != null) {
                String value = String.valueOf(mDive.getOdin_user_log_depth_m());
                if (value.equals("0")) {
                    value="";
                }
                diveDepthDepth.setText(value);
            }
        }

        if (mDive.getScore() != null) {
            diveRatingRating.setRating(mDive.getScore().floatValue());
        }

        // Only a non-empty note is written into the field.
        if (mDive.getNote() != null && !mDive.getNote().equals("" )) {
            diveNote.setText(mDive.getNote());
        }

        // Site, buddies and confirmations are refreshed from the database and mDive; the type
        // section is rebuilt separately by setDiveTypeView.
        setSiteView();

        setBuddyView();
        setConfirmedView();

    }

    /**
     * Sets the dive type view to display the info text and the right representing information on the details of the dive.
     */
    private void setDiveTypeView() {
        Log.d(TAG, "setDiveTypeView " + mDive.getDiveType());
        // Without a type nothing is changed, so the previous rows and label stay.
        if (mDive.getDiveType() != null) {
            diveTypeType.setText(DiveTypeRepo.getInstance().getDiveTypeStringsWithCorrectIndex(this)[mDive.getDiveType()]);
            DiveType selectedDiveType = DiveTypeRepo.getInstance().getDiveTypeWithRepresentingNumber(this, mDive.getDiveType());

            // Rows are rebuilt from scratch on each call, so they always reload their values from
            // the current mDive.
            diveOpenDetailsContainer.removeAllViews();
            if (selectedDiveType != null) {
                for (DiveFormTypeGeneral diveFormType : selectedDiveType.getKeysForForm()) {
                    // Each descriptor is dispatched on its form type, and the casts require that
                    // picker and metric-imperial descriptors really are DiveFormTypeCategory and
                    // DiveFormTypeMetricImperial.
                    switch (diveFormType.getDiveFormTypesType()) {
                        case PICKER_SINGLE_SELECT: {
                            diveOpenDetailsContainer.addView(addLogbookVarView((DiveFormTypeCategory)diveFormType));
                            break;
                        }
                        case PICKER_MULTIPLE_SELECT: {
                            diveOpenDetailsContainer.addView(addLogbookVarView((DiveFormTypeCategory)diveFormType));
                            break;
                        }
                        case TEXTFIELD_STRING: {
                            diveOpenDetailsContainer.addView(addTextFieldView(diveFormType));
                            break;
                        }
                        case TEXTFIELD_INT: {
                            diveOpenDetailsContainer.addView(addTextFieldView(diveFormType));
                            break;
                        }
                        case NUMBERFIELD_METRIC_IMPERIAL: {
                            diveOpenDetailsContainer.addView(addNumberFieldMetricImperialView((DiveFormTypeMetricImperial)diveFormType));
                            break;
                        }
                        case SWITCH: {
                            diveOpenDetailsContainer.addView(addSwitchView(diveFormType));
                            break;
                        }
                    }
                }
            }

            Log.d(TAG, "setDiveTypeView "+DiveTypeRepo.getInstance().getDiveTypeStringsWithCorrectIndex(this)[mDive.getDiveType()]);
            // Types 0 to 3, 6 and 7 show the details section with a type-specific title; any other
            // type hides both the section and its rows. The row container's own visibility is
            // otherwise left to the expand toggle.
            if ((mDive.getDiveType() > -1 && mDive.getDiveType() < 4) || mDive.getDiveType() == 6 || mDive.getDiveType() == 7) {

                diveDetailContainer.setVisibility(View.VISIBLE);
                openDetailsTitle.setText(DiveTypeRepo.getInstance().getDiveTypeStringsWithCorrectIndex(this)[mDive.getDiveType()] + " " + mLanguageHandler.getStringForKey("new_dive_details"));

            } else {
                diveDetailContainer.setVisibility(View.GONE);
                diveOpenDetailsContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the outer row for one detail field, tagged with its form key so switch handling and
     * checkForUpdateAMV can find it. A row starts hidden when the descriptor is not visible and no
     * switch has put its key in keysToShowVisible.
     */
    private LinearLayout getDynamicFieldContainer(DiveFormTypeGeneral diveFormType) {
        LinearLayout container = new LinearLayout(this);
        container.setTag(diveFormType.getKey());
        container.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        container.setPadding(Util.dpToPx(this, 10), Util.dpToPx(this, 10), Util.dpToPx(this, 10), Util.dpToPx(this, 10));
        LinearLayout.LayoutParams  containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        containerParams.setMargins(0, 0, 0, 2);
        containerParams.gravity = Gravity.CENTER_VERTICAL;
        container.setLayoutParams(containerParams);
        if (!diveFormType.isVisible() && !keysToShowVisible.contains(diveFormType.getKey())) {
            container.setVisibility(View.GONE);
        }
        return container;
    }

    /**
     * Builds the left label of a detail row with weight 1.0 next to a value of weight 0.7, so the
     * label takes about 1.0/1.7, roughly 59 percent of the width. Metric-imperial fields in an
     * imperial profile use the imperial translation key; an empty translation key falls back to
     * the raw key, so neither key may be null.
     */
    private TextView getDynamicFieldLabelView(DiveFormTypeGeneral diveFormType) {
        TextView label = new TextView(this);
        LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        params.setMargins(Util.dpToPx(this, 20), 0, 0, 0);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.form_label));
        label.setGravity(Gravity.CENTER_VERTICAL);
        params.gravity = Gravity.CENTER_VERTICAL;
        if ((diveFormType.getDiveFormTypesType() == DiveFormTypesType.NUMBERFIELD_METRIC_IMPERIAL &&  Util.getProfileImperial(this)) && ((DiveFormTypeMetricImperial) diveFormType).getKeyImperial() != null) {

            String key = ((DiveFormTypeMetricImperial) diveFormType).getTranslationKeyImperial();
            if (key.isEmpty()) {
                key = ((DiveFormTypeMetricImperial) diveFormType).getKeyImperial();
            }
            label.setText(mLanguageHandler.getStringForKey(key));
        } else {
            String key = diveFormType.getTranslationKey();
            Log.d(TAG, "getDynamicFieldLabelView key " + key + " " + mLanguageHandler.getStringForKey(key));
            if (key.isEmpty()) {
                key = diveFormType.getKey();
            }
            label.setText(mLanguageHandler.getStringForKey(key));
        }
        label.setLayoutParams(params);
        return label;
    }

    /**
     * Add a view with a text view for the field name on the left side and the value of the supplied object on the right. Opens the num input keyboard, the value cannot have decimal values.
     */
    private LinearLayout addNumberFieldMetricImperialView(final DiveFormTypeMetricImperial diveFormType) {

        // Builds a whole-number field bound to one int field of Dive. The field is chosen by name,
        // keyImperial in an imperial profile and key otherwise, and read through Field.getInt,
        // which needs a primitive int-compatible field.
        LinearLayout numberfield = getDynamicFieldContainer(diveFormType);
        numberfield.addView(getDynamicFieldLabelView(diveFormType));

        ClearableEditText numberfieldNumber = new ClearableEditText(this);
        LinearLayout.LayoutParams  params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f);
        numberfieldNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.form_edittext));
        numberfieldNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The edit text carries the same tag as its row; findViewWithTag checks a parent before
        // its children, so a lookup from the details container returns the row, which
        // checkForUpdateAMV relies on.
        numberfieldNumber.setTag(diveFormType.getKey());
        params2.gravity = Gravity.RIGHT;
        numberfieldNumber.setGravity(Gravity.RIGHT);

        params2.setMargins(0, 0, Util.dpToPx(this, 4), 0);
        try {

            if (Util.getProfileImperial(getBaseContext())) {
                Field imperial = mDive.getClass().getDeclaredField(diveFormType.getKeyImperial());
                imperial.setAccessible(true);
                // A stored 0 is left as an empty field rather than shown as "0".
                if (imperial.getInt(mDive) != 0) {
                    numberfieldNumber.setText(String.valueOf(imperial.getInt(mDive)));
                }
            } else {
                Field metric = mDive.getClass().getDeclaredField(diveFormType.getKey());
                metric.setAccessible(true);
                if (metric.getInt(mDive) != 0) {
                    numberfieldNumber.setText(String.valueOf(metric.getInt(mDive)));
                }
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        numberfieldNumber.addTextChangedListener(new TextValidator(numberfieldNumber) {

            @Override
            public void validate(TextView textView, String text) {
                Log.d(TAG, "TextValidator numberfieldNumber  validate " + text);
                // The change flag is raised before parsing, so it is set even if the text then
                // fails to parse.
                if (text != null) {
                    somethingHasChanged(true);

                    try {

                        Integer value;
                        // An empty field is stored as 0.
                        if (text.isEmpty()) {
                            value = 0;
                        } else {
                            value = Integer.parseInt(text);
                        }

                        try {

                            if (Util.getProfileImperial(getBaseContext())) {
                                Field imperial = mDive.getClass().getDeclaredField(diveFormType.getKeyImperial());
                                // The setter name is "set", the field name with its first letter
                                // upper-cased, and "_metric_imperial". Example:
                                // "odin_user_log_depth_m" gives
                                // setOdin_user_log_depth_m_metric_imperial, the same setter the
                                // depth listener calls. getDeclaredMethod finds only methods
                                // declared in Dive itself.
                                Method method = mDive.getClass().getDeclaredMethod("set" + imperial.getName().replaceFirst(imperial.getName().substring(0, 1), imperial.getName().substring(0, 1).toUpperCase()) + "_metric_imperial", imperial.getType());
                                method.invoke(mDive, value);

                            } else {
                                Field metric = mDive.getClass().getDeclaredField(diveFormType.getKey());
                                Method method = mDive.getClass().getDeclaredMethod("set" + metric.getName().replaceFirst(metric.getName().substring(0, 1), metric.getName().substring(0, 1).toUpperCase()) + "_metric_imperial", metric.getType());
                                method.invoke(mDive, value);

                            }

                            // Only the tank volume, the two pressures and metric depth trigger an
                            // AMV refresh; the metric key is compared even in an imperial profile.
                            if (diveFormType.getKey().equals("odin_user_log_tank_vol_l") || diveFormType.getKey().equals("odin_user_log_pressure_start_bar") || diveFormType.getKey().equals("odin_user_log_pressure_end_bar") || diveFormType.getKey().equals("odin_user_log_depth_m") ) {
                                checkForUpdateAMV();
                            }

                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }

                    } catch (NumberFormatException e) {
                        // Text too large for an int, such as "99999999999", lands here and leaves
                        // the stored value unchanged.
                        e.printStackTrace();
                    }
                }
            }
        });
        numberfield.addView(numberfieldNumber, params2);

        return numberfield;
    }

    /**
     * Runs after duration, depth and some detail-row edits so the AMV row, if it exists, shows the
     * dive's current AMV value.
     */
    private void checkForUpdateAMV() {

        Log.d(TAG, "checkForUpdateAMV");
        // Finds the row tagged with the AMV key inside the dynamic details container and updates
        // its value view only if that view is a TextView. Without such a view nothing happens.
        View amvField = diveOpenDetailsContainer.findViewWithTag("odin_user_log_amv_l");
        if (amvField instanceof LinearLayout) {
            // The value view follows the label in the row.
            amvField = ((LinearLayout) amvField).getChildAt(1);
        }
        Log.d(TAG, "checkForUpdateAMV " + amvField);
        if (amvField != null && amvField instanceof TextView ) {
            // setText runs the field's own validator, which converts back with truncation, so the
            // computed pair is put back afterwards.
            int amvL = mDive.getOdin_user_log_amv_l();
            int amvPsi = mDive.getOdin_user_log_amv_psi();
            // The imperial profile shows the psi value and the metric profile the litre value.
            if (Util.getProfileImperial(getBaseContext())) {
                ((TextView)amvField).setText(String.valueOf(amvPsi));
            } else {
                ((TextView)amvField).setText(String.valueOf(amvL));
            }
            mDive.setOdin_user_log_amv_l(amvL);
            mDive.setOdin_user_log_amv_psi(amvPsi);

        }
    }

    /**
     * Add a view with a text view for the field name on the left side and the value of the supplied object on the right.
     */
    private LinearLayout addTextFieldView(final DiveFormTypeGeneral diveFormType) {

        // Builds a text or integer field bound by reflection to the Dive field named by the key;
        // TEXTFIELD_INT gets the numeric keyboard and is read with getInt, so its field must be an
        // int-compatible primitive.
        LinearLayout textfield = getDynamicFieldContainer(diveFormType);
        textfield.addView(getDynamicFieldLabelView(diveFormType));

        ClearableEditText textfieldText = new ClearableEditText(this);
        LinearLayout.LayoutParams  params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f);
        textfieldText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.form_edittext));
        if (diveFormType.getDiveFormTypesType() == DiveFormTypesType.TEXTFIELD_INT) {
            textfieldText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        params2.gravity = Gravity.RIGHT;
        textfieldText.setGravity(Gravity.RIGHT);

        params2.setMargins(0, 0, Util.dpToPx(this, 4), 0);
        try {
            final Field textValue = mDive.getClass().getDeclaredField(diveFormType.getKey());
            textValue.setAccessible(true);
            Log.d(TAG, "textfieldText  metric " + diveFormType.getKey() + " " + textValue.get(mDive));

            // Integer 0 and null strings both start as empty fields.
            if (diveFormType.getDiveFormTypesType() == DiveFormTypesType.TEXTFIELD_INT) {
                if (textValue.getInt(mDive) != 0) {
                    textfieldText.setText(String.valueOf(textValue.getInt(mDive)));
                }
            } else {
                if (textValue.get(mDive) != null) {
                    textfieldText.setText(textValue.get(mDive) + "");
                }

            }


        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        textfieldText.addTextChangedListener(new TextValidator(textfieldText) {

            @Override
            public void validate(TextView textView, String text) {
                if (text != null) {

                    Log.d(TAG, "numberfieldNumber  validate " + text);

                    try {
                        Field metric = mDive.getClass().getDeclaredField(diveFormType.getKey());
                        // Unlike number fields, the setter name has no suffix. Example: a key
                        // "x_name" gives setX_name, taking the field's own type.
                        Method method = mDive.getClass().getDeclaredMethod("set" + metric.getName().replaceFirst(metric.getName().substring(0, 1), metric.getName().substring(0, 1).toUpperCase()) , metric.getType());
                        if (diveFormType.getDiveFormTypesType() == DiveFormTypesType.TEXTFIELD_INT) {
                            // An empty integer field is stored as 0.
                            Integer value = text.isEmpty() ? 0 : Integer.parseInt(text);
                            method.invoke(mDive, value);
                        } else {
                            method.invoke(mDive, text);
                        }
                        somethingHasChanged(true);


                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        textfield.addView(textfieldText, params2);

        return textfield;
    }

    /**
     * Add a view with a text view for the field name on the left side and the value of the supplied object on the right, which can be toggled.
     */
    private LinearLayout addSwitchView(final DiveFormTypeGeneral diveFormType) {

        // Builds a switch bound to an int field of Dive, 1 for on and 0 for off; switches that
        // carry DiveFormTypeSwitchForVisibility also show or hide other rows by key.
        LinearLayout switchfield = getDynamicFieldContainer(diveFormType);

        switchfield.addView(getDynamicFieldLabelView(diveFormType));

        Switch swichFieldSwitch = new Switch(this);
        LinearLayout.LayoutParams  params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f);
        params2.gravity = Gravity.RIGHT;

        params2.setMargins(0, 0, Util.dpToPx(this, 4), 0);

        // The listener is attached before setChecked, so a switch whose stored value is nonzero
        // fires it during building; it writes 1 back, raises the change flag and records its keys.
        // An unchecked switch set to false does not fire, since its state does not change.
        swichFieldSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    Field booleanValue = mDive.getClass().getDeclaredField(diveFormType.getKey());
                    Method method = mDive.getClass().getDeclaredMethod("set" + booleanValue.getName().replaceFirst(booleanValue.getName().substring(0, 1), booleanValue.getName().substring(0, 1).toUpperCase()) , booleanValue.getType());
                    if (isChecked) {
                        // The setter receives an int, so it must take int or Integer.
                        method.invoke(mDive, 1);

                    } else {
                        method.invoke(mDive, 0);
                    }
                    somethingHasChanged(true);

                    Log.d(TAG, "diveFormType onCheckedChanged " + diveFormType.getKey() + " " + isChecked);
                    if (diveFormType instanceof DiveFormTypeSwitchForVisibility) {
                        Log.d(TAG, "diveFormType instanceof DiveFormTypeSwitchForVisibility " + diveFormType.getKey());
                        String[] keysToSwitchVisibility = ((DiveFormTypeSwitchForVisibility) diveFormType).getKeysToSwitchVisibility();

                        for (String key : keysToSwitchVisibility) {
                            if (isChecked) {
                                // Keys are added here while the switch is on, removed when it
                                // is off, and may be added more than once. Fields built later by getDynamicFieldContainer
                                // check this list, which is how a switch that fires during
                                // building can show fields that do not exist yet.
                                keysToShowVisible.add(key);
                            } else {
                                // removeAll with a singleton removes every copy of the key,
                                // however many times it was added.
                                keysToShowVisible.removeAll(Collections.singleton(key));
                            }
                            // Rows already built are shown or hidden directly; rows built later
                            // depend on keysToShowVisible instead.
                            View keyContainer = diveOpenDetailsContainer.findViewWithTag(key);
                            if (keyContainer != null && keyContainer instanceof LinearLayout) {
                                if (isChecked) {
                                    keyContainer.setVisibility(View.VISIBLE);

                                } else {
                                    keyContainer.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

            }
        });

        try {
            Field booleanValue = mDive.getClass().getDeclaredField(diveFormType.getKey());
            booleanValue.setAccessible(true);

            // Any nonzero stored value counts as on.
            swichFieldSwitch.setChecked(booleanValue.getInt(mDive) == 0 ? false : true);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }


        switchfield.addView(swichFieldSwitch, params2);

        return switchfield;
    }

    /**
     * Either shows a site with name and action set to delete a site or a site to add.
     */
    private void setSiteView() {
        Log.d(TAG, "setSiteView " + mDive.getSpot());
        // A spot of null or -1 shows the select prompt with the right-arrow glyph; otherwise the
        // site name is shown with the close glyph.
        if (mDive.getSpot() != null && mDive.getSpot() != -1) {
            SpotDataSource sds = new SpotDataSource(this);
            sds.open();
            Spot spot = sds.getSpotBySTId(mDive.getSpot());
            sds.close();

            // Falls back to the default site name when the spot is not in the database or has an
            // empty name.
            String spotTitle = mLanguageHandler.getStringForKey("Site_Name_Default");
            if (spot != null && spot.getName() != null && !spot.getName().equals("")) {
                spotTitle = spot.getName();

                Log.d(TAG, "setSiteView spot" + spot + " " + spot.getName());
            }

            diveSiteSite.setText(spotTitle);
            diveSiteAction.setText(getResources().getString(R.string.close));

        } else {
            diveSiteSite.setText(mLanguageHandler.getStringForKey("Dive_Select_Site"));
            diveSiteAction.setText(getResources().getString(R.string.circle_right));
        }
    }

    /**
     * Displays all assigned buddies to the dive
     */
    private void setBuddyView() {

        Log.d(TAG, "setBuddyView");

        // Rebuilds all buddy rows from the database, looking up links by the dive's server, temp
        // and local ids.
        diveBuddyRowContainer.removeAllViews();
        DiveToBuddyDataSource d2bds = new DiveToBuddyDataSource(this);
        d2bds.open();
        ArrayList<DiveToBuddy> divebuddies  = d2bds.getByIds(mDive.getServerId(), mDive.getTempId(), mDive.getId());
        d2bds.close();

        Log.d(TAG, "divebuddies " + divebuddies.size() + " " + mDive.getTempId());
        for (DiveToBuddy diveToBuddy : divebuddies) {
            BuddyDataSource bds = new BuddyDataSource(this);
            bds.open();
            // Each link's buddy id is looked up as a master id; links whose buddy is not found are
            // skipped without a row.
            Buddy mBuddy = bds.getBuddyByMasterId(diveToBuddy.getBId().toString());
            bds.close();

            Log.d(TAG, "setBuddyView mBuddy   " + diveToBuddy.getBId().toString() + " " + mBuddy);

            if (mBuddy != null) {
                diveBuddyRowContainer.addView(addBuddyItem(mBuddy));
            }
        }

    }

    /**
     * Adds a Buddy into the layout
     */
    public LinearLayout addBuddyItem(final Buddy buddy) {

        // Builds one buddy row: tapping the name opens the buddy editor overlay, and the red close
        // icon unlinks the buddy.
        final LinearLayout buddy_item = new LinearLayout(this);
        buddy_item.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        buddy_item.setPadding(Util.dpToPx(this, 10), Util.dpToPx(this, 10), Util.dpToPx(this, 10), Util.dpToPx(this, 10));
        LinearLayout.LayoutParams  containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        containerParams.setMargins(0, 0, 0, 2);
        containerParams.gravity = Gravity.CENTER_VERTICAL;
        buddy_item.setLayoutParams(containerParams);

        TextView buddyName = new TextView(this);
        // Weight 0.9 lets the name fill the row beside the wrap-content icon.
        LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f);
        params.setMargins(Util.dpToPx(this, 20), 0, 0, 0);
        buddyName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.form_label));
        Log.d(TAG, "addBuddyItem TextSize " + getResources().getDimension(R.dimen.form_label));
        buddyName.setGravity(Gravity.CENTER_VERTICAL);
        params.gravity = Gravity.CENTER_VERTICAL;
        buddyName.setText(buddy.getMainText(this));
        buddyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onBuddyClicked");
                overlayVisible = true;
                getSupportFragmentManager().beginTransaction().add(R.id.edit_dive_fragment_overlay, BuddyAddEditFragment.newInstance(buddy.getBestAvailableId().toString(), false), "BuddyAddEditFragment").addToBackStack("BuddyAddEditFragment").commit();

            }
        });
        buddy_item.addView(buddyName, params);

        IconTextView buddyAction = new IconTextView(this);
        LinearLayout.LayoutParams  params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        buddyAction.setText(getResources().getString(R.string.close));
        buddyAction.setTextColor(ContextCompat.getColor(this, R.color.ssi_red));
        buddyAction.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.icons_red_right));
        params2.gravity = Gravity.END;
        params2.setMargins(0, 0, Util.dpToPx(this, 4), 0);


        buddyAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onBuddyActionClicked DELETE " + mDive.getBestAvailableId() + " " + buddy.getServerOrTempID());
                DiveToBuddyDataSource d2bds = new DiveToBuddyDataSource(getBaseContext());
                d2bds.open();
                // The link is deleted from the database at once, independent of the save button,
                // using all three buddy ids; the returned count is only logged.
                int numCount = d2bds.deleteByDiveAndBuddy(mDive.getBestAvailableId(), buddy.getTempId(), buddy.getServerId(), buddy.getMasterId());
                Log.d(TAG, "onBuddyActionClicked DELETE numCount" + numCount);
                d2bds.close();
                // Only this row is removed; the other rows are not rebuilt.
                diveBuddyRowContainer.removeView(buddy_item);
                somethingHasChanged(true);

            }
        });
        buddy_item.addView(buddyAction, params2);

        return buddy_item;
    }

    private LinearLayout addLogbookVarView(final DiveFormTypeCategory diveFormType) {

        // Builds a picker row for a logbook category: label, current value text and a menu icon
        // that opens a single- or multi-choice dialog depending on the form type.
        LinearLayout logbook_var_item = getDynamicFieldContainer(diveFormType);

        logbook_var_item.addView(getDynamicFieldLabelView(diveFormType));

        final TextView valueLabel = new TextView(this);
        LinearLayout.LayoutParams  paramsValue = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        paramsValue.setMargins(Util.dpToPx(this, 20), 0, 0, 0);
        valueLabel.setGravity(Gravity.CENTER_VERTICAL);
        valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.form_label));
        paramsValue.gravity = Gravity.CENTER_VERTICAL;

        setValueLabel(diveFormType, valueLabel, diveFormType.getKeyCategory());

        logbook_var_item.addView(valueLabel, paramsValue);

        IconTextView categoryAction = new IconTextView(this);
        LinearLayout.LayoutParams  params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        categoryAction.setText(getResources().getString(R.string.menu_sign));
        categoryAction.setTextColor(ContextCompat.getColor(this, R.color.ssi_red));
        categoryAction.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.icons_red_right));
        params2.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        params2.setMargins(0, 0, Util.dpToPx(this, 4), 0);

        // Options are loaded once when the row is built, so they stay fixed until setDiveTypeView
        // rebuilds the rows.
        final LogbookVarsDataSource lvds = new LogbookVarsDataSource(getBaseContext());
        lvds.open();
        final LogbookVar[] logbookVars = lvds.getLogbookVarsForCategory(diveFormType.getKeyCategory());

        // valuesArray holds translated labels in the same index order as logbookVars, which both
        // dialog types rely on.
        final String[] valuesArray = new String[logbookVars.length];
        for (int i = 0; i < logbookVars.length; i++) {
            valuesArray[i] = mLanguageHandler.getStringForKey(logbookVars[i].getValue());
        }
        lvds.close();

        categoryAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "onCategoryActionClicked");

                // When no saved id matches, index 0 is preselected, so OK stores the first option.
                int preSelectedSingle = 0;
                boolean[] preSelectedMultiple = new boolean[logbookVars.length];

                // A fresh list for each opening of the dialog, seeded with the saved items and
                // changed by the checkbox taps.
                final ArrayList<LogbookVar> mSelectedItems = new ArrayList<>();

                if (diveFormType.getDiveFormTypesType() == DiveFormTypesType.PICKER_SINGLE_SELECT) {
                    Long currentSavedIdValue = mDive.getLogbookValueSingleForCategory(diveFormType.getKeyCategory());
                    Log.d(TAG, "currentSavedIdValue " + currentSavedIdValue);

                    for (int i = 0; i < logbookVars.length; i++) {

                        if (currentSavedIdValue != null && currentSavedIdValue.equals(logbookVars[i].getId())) {
                            preSelectedSingle = i;
                        }
                    }
                    // confirming without a new choice keeps the preselected value
                    currentSelectedScubaXrDetailLogbookValue = preSelectedSingle;
                } else {
                    String currentSavedIdsValue = mDive.getLogbookValueMultipleForCategory(diveFormType.getKeyCategory());
                    Log.d(TAG, "currentSavedIdValue " + currentSavedIdsValue);

                    for (int i = 0; i < logbookVars.length; i++) {
                        // The saved ids are a single string, matched token by token through
                        // containsId.
                        if (currentSavedIdsValue != null && containsId(currentSavedIdsValue, logbookVars[i].getId().toString())) {
                            preSelectedMultiple[i] = true;
                            mSelectedItems.add(logbookVars[i]);

                        } else {
                            preSelectedMultiple[i] = false;
                        }
                    }

                }

                // The action bar's themed context styles the dialog; the action bar must exist
                // here.
                AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActionBar().getThemedContext());
                builder.setTitle(mLanguageHandler.getStringForKey(diveFormType.getTranslationKey()));

                if (diveFormType.getDiveFormTypesType() == DiveFormTypesType.PICKER_SINGLE_SELECT) {
                    builder.setSingleChoiceItems(valuesArray, preSelectedSingle, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d(TAG, "currentSelectedScubaXrDetailLogbookValue " + which);
                            currentSelectedScubaXrDetailLogbookValue = which;
                        }
                    });
                } else {
                    builder.setMultiChoiceItems(valuesArray, preSelectedMultiple, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            if (isChecked) {
                                mSelectedItems.add(logbookVars[which]);
                            } else if (mSelectedItems.contains(logbookVars[which])) {
                                mSelectedItems.remove(logbookVars[which]);
                            }
                        }
                    });
                }

                    builder.setPositiveButton(mLanguageHandler.getStringForKey("ALERT_OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Log.d(TAG, "onPositiveButtonClicked");

                        if (diveFormType.getDiveFormTypesType() == DiveFormTypesType.PICKER_SINGLE_SELECT) {
                            // The single-choice index is a field shared by all single pickers; it
                            // is reset to 0 after use so the next dialog starts clean.
                            mDive.setLogbookValueSingleForCategory(diveFormType.getKeyCategory(), logbookVars[currentSelectedScubaXrDetailLogbookValue]);
                            currentSelectedScubaXrDetailLogbookValue = 0;
                        } else {
                            // The list is cleared after being handed to the dive, so this code
                            // cannot use it again.
                            mDive.setLogbookValueMultipleForCategory(diveFormType.getKeyCategory(), mSelectedItems);
                            mSelectedItems.clear();
                        }
                        somethingHasChanged(true);

                        dialog.dismiss();
                    }
                })
                        .setNegativeButton(mLanguageHandler.getStringForKey("ALERT_CANCEL"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.d(TAG, "onNegativeButtonClicked");
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
                // Refreshing on dismiss updates the value text after OK or cancel alike.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.d(TAG, "onDismissed");

                        setValueLabel(diveFormType, valueLabel, diveFormType.getKeyCategory());
                    }
                });


            }
        });

        logbook_var_item.addView(categoryAction, params2);

        return logbook_var_item;
    }

    /**
     * Splits the id string at each run of non-digits and compares whole tokens. Example: "3,12;7"
     * with id "12" gives tokens 3, 12, 7 and returns true, while id "1" returns false, so a
     * substring of a longer id never matches.
     */
    private static boolean containsId(String ids, String id) {
        for (String part : ids.split("\\D+")) {
            if (part.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the display text for a category: one translated value for single pickers, or the
     * translated values joined by ", " for multiple pickers. Example: values a and b give "A, B".
     */
    private void setValueLabel(DiveFormTypeCategory diveFormType, TextView valueLabel, String category) {

        LogbookVarsDataSource lvds = new LogbookVarsDataSource(getBaseContext());
        lvds.open();
        if (diveFormType.getDiveFormTypesType() == DiveFormTypesType.PICKER_SINGLE_SELECT) {
            Log.d(TAG, "setValueLabel category " + category + " " + mDive.getLogbookValueSingleForCategory(category));
            valueLabel.setText(mLanguageHandler.getStringForKey(lvds.getSingleValueForId(mDive.getLogbookValueSingleForCategory(category))));
        } else {
            String combinedValues = "";
            boolean first = true;
            for (String value : lvds.getMultipleValueForId(mDive.getLogbookValueMultipleForCategory(category))) {
                if (!first) {
                    combinedValues += ", ";
                }
                first = false;
                combinedValues += mLanguageHandler.getStringForKey(value);
            }
            valueLabel.setText(combinedValues);
        }
        lvds.close();
    }

    /**
     * Show which leader and which center have already confirmed this dive
     */
    private void setConfirmedView() {

        Log.d(TAG, "setConfirmedView " + mDive.toString());

        // Nothing is shown unless the dive is marked confirmed; both center and leader scans set
        // this flag, so the leader part also needs it. This method only shows containers and never
        // hides them again.
        if (mDive.getDiveCenterConfirmed() != null && mDive.getDiveCenterConfirmed() == 1) {

            if (mDive.getConfirmationDiveCenterId() != null && !mDive.getConfirmationDiveCenterId().isEmpty()) {
                confirmCenterContainer.setVisibility(View.VISIBLE);
                confirmationCenterButton.setVisibility(View.GONE);
                if (mDive.getOdin_user_log_divecenter_confirmed_name() != null && !mDive.getOdin_user_log_divecenter_confirmed_name().isEmpty()) {
                    confirmCenterName.setText(mLanguageHandler.getStringForKey("confirmed_by_center") + " " + mDive.getOdin_user_log_divecenter_confirmed_name());
                } else {
                    confirmCenterName.setText(mLanguageHandler.getStringForKey("confirmed_by_center") + " " + mDive.getConfirmationDiveCenterId());
                }
            }

            // Shows the leader's name, or the leader id when the name is missing or empty, and
            // hides the leader scan button.
            if (mDive.getOdin_user_log_leader_confirmed_id() != null && !mDive.getOdin_user_log_leader_confirmed_id().isEmpty()) {

                confirmLeaderContainer.setVisibility(View.VISIBLE);
                confirmationLeaderButton.setVisibility(View.GONE);
                if (mDive.getOdin_user_log_leader_confirmed_name() != null && !mDive.getOdin_user_log_leader_confirmed_name().isEmpty() ) {
                    confirmLeaderName.setText(mLanguageHandler.getStringForKey("confirmed_by_leader") + " " + mDive.getOdin_user_log_leader_confirmed_name());
                } else {
                    confirmLeaderName.setText(mLanguageHandler.getStringForKey("confirmed_by_leader") + " " + mDive.getOdin_user_log_leader_confirmed_id());
                }
            }

        }
    }

    //endregion

    //region main certain actions needed

    private void somethingHasChanged(boolean isChanged) {
        // Save is enabled only for a change while no sync runs; any other call, including false,
        // greys it out.
        Log.d(TAG, "somethingHasChanged " + isChanged);
        somethingHasChanged = isChanged;
        if (isChanged && !currentInSyncing) {
            saveLabel.setBackgroundResource(R.drawable.green_button);
            saveLabel.setEnabled(true);
        } else {
            saveLabel.setBackgroundResource(R.drawable.grey_button);
            saveLabel.setEnabled(false);
        }
    }

    /**
     * onCancel is called when the user has chosen to leave the DiveCreateEditActivity but there was a change in one of the display, thus asking the user if he really wants to exit without persisting the changes.
     */
    private void onCancel() {

        // Asks before leaving with unsaved edits; on confirmation the activity navigates up
        // without saving, so a new dive stays stored as deleted.
        String title = mLanguageHandler.getStringForKey("generic_hint_title");
        String message = mLanguageHandler.getStringForKey("dive_cancel_message");
        final Activity activity = this;
        DialogFragment dialog = new GenericConfirmDialogFragment(title, message, null, new GenericConfirmDialogFragment.GenericDialogListener() {
            @Override
            public void genericConfirmation() {
                NavUtils.navigateUpFromSameTask(activity);

            }

            @Override
            public void genericCancellation() {

            }
        });
        dialog.show(getFragmentManager(), "ConfirmCancelDialogFragment");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Moves focus to the outer container each time the activity resumes.
        if (mFocusHolder != null) {
            mFocusHolder.requestFocus();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dive_create_edit, menu);
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

    }

    @Override
    public void reactToLanguageUpdate() {
        // Re-applies every translated label after a language change.
        detailTopTitle.setText(mLanguageHandler.getStringForKey("new_dive_details"));

        // Rebuilds the detail rows too, so their labels follow the new language and their values
        // are reloaded from mDive.
        setDiveTypeView();
        diveNumberLabel.setText(mLanguageHandler.getStringForKey("details_dive_number_label"));
        diveDetailTitle.setText(mLanguageHandler.getStringForKey("divetype"));
        diveDateLabel.setText(mLanguageHandler.getStringForKey("dive_date"));
        diveTimeLabel.setText(mLanguageHandler.getStringForKey("new_dive_time_label"));
        diveDurationLabel.setText(mLanguageHandler.getStringForKey("duration_label_unit"));
        // The depth label follows the profile unit, matching which depth field the listener
        // writes.
        if (Util.getProfileImperial(this)) {
            diveDepthLabel.setText(mLanguageHandler.getStringForKey("depth_imperial"));
        } else {
            diveDepthLabel.setText(mLanguageHandler.getStringForKey("depth"));
        }
        diveRatingLabel.setText(mLanguageHandler.getStringForKey("score_label"));

        diveNote.setHint(mLanguageHandler.getStringForKey("note_label"));
        diveTitel.setText(mLanguageHandler.getStringForKey("Dive_Section_DiveSite"));
        buddiesTitle.setText(mLanguageHandler.getStringForKey("title_activity_buddy_list"));
        diveBuddyBuddy.setText(mLanguageHandler.getStringForKey("Dive_Select_Buddy"));
        confirmationCenterTitle.setText(mLanguageHandler.getStringForKey("Dive_Section_Confirm_Center"));
        confirmationLeaderTitle.setText(mLanguageHandler.getStringForKey("Dive_Section_Confirm_Leader"));
        confirmationCenterButton.setText(mLanguageHandler.getStringForKey("Dive_Section_Confirm_Center_Button"));
        confirmationLeaderButton.setText(mLanguageHandler.getStringForKey("Dive_Section_Confirm_Center_Button"));

        deleteLabel.setText(mLanguageHandler.getStringForKey("generic_alert_delete"));
        saveLabel.setText(mLanguageHandler.getStringForKey("save"));
    }

    private int currentSelectedScubaXrDetailLogbookValue;
    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;

    //endregion

    //region site

    @Override
    public void selectSite(Spot site) {
        // Assigns the site by its best available id, stores it through SpotSyncHandler, then
        // refreshes the site row, raises the change flag and closes the overlay. saveSite also
        // comes here, so editing a site also assigns it.
        Log.d(TAG, "selectSite " + site.getBestAvailableId());
        mDive.setSpot(site.getBestAvailableId());

        // Only showProgress and hideProgress are forwarded to the activity; the style, maximum and
        // progress values are ignored.
        new SpotSyncHandler(this,new ProgressInterface() {

            @Override
            public void onItemsRefreshed(AsyncTaskResult.AsyncTaskResponseType asyncTaskResponseType) {

            }

            @Override
            public void showProgress(int style, String title) {
                progressMainListener.showProgress(title);
            }

            @Override
            public void hideProgress(){
                progressMainListener.hideProgress();
            }

            @Override
            public void setProgressMax(int _max) {

            }

            @Override
            public void setProgressBar(int _progress) {


            }
        }).saveJustOneSite(site);

        setSiteView();
        somethingHasChanged(true);
        closeOverlay();
    }

    /**
     * Clears overlayVisible and pops one back-stack entry, whichever overlay is on top.
     */
    @Override
    public void closeOverlay() {
        Log.d(TAG, "closeOverlay ");
        overlayVisible = false;
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void editBuddy(String buddyId) {
        Log.d(TAG, "editBuddy ");
    }

    /**
     * Stores the edited buddy, starts a buddy refresh whose progress shows in the snackbar, closes
     * the overlay and rebuilds the buddy rows.
     */
    @Override
    public void saveBuddy(Buddy buddy, boolean isRemote, boolean isNew) {
        Log.d(TAG, "saveBuddy ");
        BuddyDataSource bds = new BuddyDataSource(this);
        bds.open();
        bds.updateBuddy(buddy);
        bds.close();

        new BuddySyncHandler(this,new ProgressInterface() {

            @Override
            public void onItemsRefreshed(AsyncTaskResult.AsyncTaskResponseType asyncTaskResponseType) {

            }

            @Override
            public void showProgress(int style, String title) {
                progressMainListener.showProgress(title);
            }

            @Override
            public void hideProgress(){
                progressMainListener.hideProgress();
            }

            @Override
            public void setProgressMax(int _max) {

            }

            @Override
            public void setProgressBar(int _progress) {


            }
        }).startRefreshingBuddies();

        closeOverlay();
        setBuddyView();
    }

    @Override
    public void editSite(String id) {
        Log.d(TAG, "editSite " + id);
    }

    @Override
    public void saveSite(Spot site, boolean isChanged) {
        Log.d(TAG, "saveSite " + site.getBestAvailableId());

        // Edits saved in the site editor go through the same path as picking a site from the list.
        selectSite(site);
    }

    @Override
    public void selectBuddy(Long id) {

        Log.d(TAG, "selectBuddy " + id);
        // A null id skips the linking but still closes the overlay and raises the change flag.
        if (id != null ) {
            BuddyDataSource bds = new BuddyDataSource(this);
            bds.open();
            Buddy buddy = bds.getBuddyByMasterId(id.toString());
            bds.close();

            DiveToBuddyDataSource d2bds = new DiveToBuddyDataSource(this);
            d2bds.open();

            boolean alreadyBuddyForThisDive = false;

            if (buddy != null) {
                Log.d(TAG, "selectBuddy buddy " + buddy.toString());

                ArrayList<DiveToBuddy> diveBuddies = d2bds.getById(mDive.getBestAvailableId());
                for (DiveToBuddy diveToBuddy : diveBuddies) {
                    // The link's buddy id is compared with the buddy's server-or-temp id to avoid
                    // linking the same buddy twice.
                    if (diveToBuddy.getBId().equals(buddy.getServerOrTempID())) {
                        alreadyBuddyForThisDive = true;
                    }
                }
            }


            if (!alreadyBuddyForThisDive && buddy != null) {

                d2bds.create(mDive.getBestAvailableId(), buddy.getServerOrTempID());
                // The dive's own buddy field takes the buddy's server id, while the link row uses
                // the server-or-temp id.
                mDive.setBuddy(buddy.getServerId());
            }


            setBuddyView();
            d2bds.close();

        }
        closeOverlay();
        somethingHasChanged(true);
    }

    /**
     * Hides the action bar for the full-screen scanner and records the requester; replace swaps
     * whatever overlay is shown, and the back-stack entry lets removeQRScan pop it.
     */
    @Override
    public void scanQRCode(QRCodeDoneListener qrCodeDoneListener, int source) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        this.qrCodeDoneListener = qrCodeDoneListener;
        // The dive's best id is handed to the scanner; onCenterScanned and onLeaderScanned later
        // compare against this same id.
        getSupportFragmentManager().beginTransaction().replace(R.id.edit_dive_fragment_overlay, QRScanFragment.newInstance(source, true, mDive.getBestAvailableId()), "QRScanFragment").addToBackStack("QRScanFragment").commit();
    }

    @Override
    public void removeQRScan(String id, int scannedType) {
        // A null id means the scan was aborted (back press or camera denial): the overlay is
        // popped and the requester is kept until the next scanQRCode.
        Log.d(TAG, "removeQRScan id: " + id + " scannedType: " + scannedType + " qrdonelistener: " + qrCodeDoneListener);
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }

        // Nothing is done unless the scan fragment is present, so repeated calls pop only once.
        if (getSupportFragmentManager().findFragmentByTag("QRScanFragment") != null) {
            getSupportFragmentManager().popBackStack();
            if (id != null) {
                if (qrCodeDoneListener != null) {
                    // The requester's type chooses the action: a site list assigns a site, a buddy
                    // list links a buddy, and this activity decides by the scanned type.
                    if (qrCodeDoneListener instanceof SitesFragment) {
                        selectSite(getSiteById(id));
                    } else if (qrCodeDoneListener instanceof BuddiesFragment) {
                        selectBuddy(Long.valueOf(id));
                    } else if (qrCodeDoneListener instanceof DiveCreateEditActivity) {
                        // When the activity itself asked for the scan, the scanned type decides
                        // the action: a buddy or a site is assigned, a dive is loaded into this
                        // form.
                        if (scannedType == QRScanFragment.SCANNED_BUDDY) {
                            selectBuddy(Long.valueOf(id));
                        } else if (scannedType == QRScanFragment.SCANNED_SITE) {
                            selectSite(getSiteById(id));
                        } else if (scannedType == QRScanFragment.SCANNED_DIVE) {
                            // If no dive matches the scanned id, initDive creates a new hidden
                            // dive just as onCreate does.
                            // Fields are cleared first so values the scanned dive lacks do not
                            // linger. These writes only reach the previous dive object.
                            diveDurationDuration.setText("");
                            // The rating is also reset, since populateViewElements sets it only
                            // when a score exists.
                            diveDepthDepth.setText("");
                            diveNote.setText("");
                            diveRatingRating.setRating(0);
                            // The previous dive's placeholder row, if any, is left in the
                            // database.
                            initDive(Long.valueOf(id));
                            initDatePickers();
                            populateViewElements();
                            // Switch keys from the previous dive's rows are dropped before
                            // rebuilding; switches on the scanned dive add their own keys again
                            // while setDiveTypeView builds them.
                            keysToShowVisible.clear();
                            setDiveTypeView();
                        } else if (scannedType == QRScanFragment.SCANNED_CENTER) { // handled in leader/center scanned
                            Log.d(TAG, "scanning Center success");


                        }
                    }
                }
                // Cleared only after a result with an id.
                qrCodeDoneListener = null;
            }

        }

    }

    /**
     * Parses the scanned text to a long and looks the spot up by the same method setSiteView uses.
     */
    private Spot getSiteById(String id) {
        SpotDataSource sds = new SpotDataSource(this);
        sds.open();
        Spot site = sds.getSpotBySTId(Long.valueOf(id));
        sds.close();
        return site;
    }

    /**
     * Shows the QR code full screen by replacing the overlay content; removeQRCode undoes this.
     */
    @Override
    public void showQRCode(String encodeString, int codeType) {
        Log.d(TAG, "showQRCode " + encodeString);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.edit_dive_fragment_overlay, QRCodeFragment.newInstance(encodeString,codeType), "QRCodeFragment").addToBackStack("QRCodeFragment").commit();
    }

    /**
     * The action bar comes back in any case; the fragment is popped only if present.
     */
    @Override
    public void removeQRCode() {
        Log.d(TAG, "removeQRCode");
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }

        if (getSupportFragmentManager().findFragmentByTag("QRCodeFragment") != null) {
            getSupportFragmentManager().popBackStack();

        }
    }

    /**
     * Performs a scan removal deferred by onRequestPermissionsResult, now that the fragment
     * manager accepts back-stack changes, which it rejects after state has been saved.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        mFragmentsResumed = true;
        if (mCameraPermissionDenied) {
            mCameraPermissionDenied = false;
            removeQRScan(null, 0);
        }
    }

    /**
     * Clears the resumed flag so a camera denial arriving while paused is deferred.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mFragmentsResumed = false;
    }

    /**
     * Back first closes a QR code, then a QR scan, then lets a BackStackNoticeFragment under
     * "ftag" handle or pop; next it asks about unsaved edits, and only then runs the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");

        if (getSupportFragmentManager().findFragmentByTag("QRCodeFragment") != null) {
            removeQRCode();
        } else if (getSupportFragmentManager().findFragmentByTag("QRScanFragment") != null) {
            removeQRScan(null, 0);
        } else if (getSupportFragmentManager().findFragmentByTag("ftag") instanceof BackStackNoticeFragment) {
            // A false result means the fragment did not handle back, so its entry is popped here.
            if (!BackStackNoticeFragment.handleBackPressed(getSupportFragmentManager())) {
                getSupportFragmentManager().popBackStack();
            }

        } else if (somethingHasChanged) {
            onCancel();
        } else {
            super.onBackPressed();

        }
    }

    /**
     * No action beyond logging; scan results arrive through removeQRScan.
     */
    @Override
    public void qrCodeScanDone(String id) {
        Log.d(TAG, "qrCodeScanDone " + id);
    }

    //region permissions

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result for request code 5646 is handled as the camera permission; denial removes the
        // scan overlay now or after fragments resume.
        switch (requestCode) {
            case 5646:

                // An empty result array, as for a cancelled request, counts as denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "permission camera was granted");
                } else {
                    Log.d(TAG, "permission camera denied");
                    if (mFragmentsResumed) {
                        removeQRScan(null, 0);
                    } else {
                        mCameraPermissionDenied = true;
                    }

                }
                break;
        }
    }

    //endregion

    //endregion

    //region confirm by dive leader or center

    @Override
    public void onCenterScanned(String id, String centerId, String centerName) {
        // Accepts the center only when the scanned dive id equals this dive's best id as a string;
        // the confirmation is kept in mDive until saved.
        Log.d(TAG, "onCenterScanned " + id + " " + mDive.getBestAvailableId());
        if (id.equals(mDive.getBestAvailableId().toString())) {
            Log.d(TAG, "onCenterScanned goooo ");
            mDive.setDiveCenterConfirmed(1);
            mDive.setConfirmationDiveCenterId(centerId);
            mDive.setOdin_user_log_divecenter_confirmed_name(centerName);
            somethingHasChanged(true);
            setConfirmedView();

        }
    }

    /**
     * Also sets the dive-center confirmed flag, without which setConfirmedView shows no leader
     * confirmation.
     */
    @Override
    public void onLeaderScanned(String id, String leaderId, String leaderName) {
        Log.d(TAG, "onLeaderScanned");

        if (id.equals(mDive.getBestAvailableId().toString())) {
            mDive.setDiveCenterConfirmed(1);
            mDive.setOdin_user_log_leader_confirmed_id(leaderId);
            mDive.setOdin_user_log_leader_confirmed_name(leaderName);
            somethingHasChanged(true);
            setConfirmedView();
        }
    }

    /**
     * Sets currentInSyncing before calling somethingHasChanged so the call greys out save; the
     * title is a translation key.
     */
    @Override
    public void showProgress(String title) {

        currentInSyncing = true;
        somethingHasChanged(true);

        synchronizeSnackbar.setText(mLanguageHandler.getStringForKey(title));
        synchronizeSnackbar.setVisibility(View.VISIBLE);
    }

    /**
     * Clears currentInSyncing and calls somethingHasChanged(true), so save becomes enabled after a
     * sync even if nothing was edited.
     */
    @Override
    public void hideProgress(){
        synchronizeSnackbar.setVisibility(View.GONE);

        currentInSyncing = false;
        somethingHasChanged(true);

    }

    //endregion
}
