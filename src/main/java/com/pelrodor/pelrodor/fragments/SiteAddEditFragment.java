/*
 * Screen for creating, viewing or editing a dive site (Spot) with a Google map, text fields and a
 * private switch. onCreate loads the spot by id, and onCreateView fills the fields and decides
 * whether it is read-only. The map centre can be locked or unlocked to place a pin. Lookups run in
 * FetchAddressIntentService and return to the receiver built in setReceiver, and the static
 * currentSeachResult tells that receiver which fields to fill. Edits go straight into mSpot, set
 * somethingHasChanged, and reach the database only on save; outcomes go to the host through
 * SiteCallbackListener.
 */
package com.pelrodor.pelrodor.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.db.SpotDataSource;
import com.pelrodor.pelrodor.listeners.QRCodeInteractionListener;
import com.pelrodor.pelrodor.listeners.SiteCallbackListener;
import com.pelrodor.pelrodor.model.Spot;
import com.pelrodor.pelrodor.tasks.FetchAddressIntentService;
import com.pelrodor.pelrodor.util.AddressResultReceiver;
import com.pelrodor.pelrodor.util.GPSTracker;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.TextValidator;
import com.pelrodor.pelrodor.util.Util;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Timer;
import java.util.TimerTask;

/**
 * onAttach requires the parent fragment or activity to provide the site and QR listeners. The
 * MainActivity interfaces let the host push language changes and location-permission grants into
 * this screen.
 */
public class SiteAddEditFragment extends BackStackNoticeFragment implements
        MainActivity.LanguagesUpdatedListener,
        MainActivity.LocationAllowedListener, OnMapReadyCallback {

    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    private static final String SPOT = "spot";
    private static final String FROM_DIVE = "fromDive";


    public static final String TAG = "SiteAddEditFragment";
    /**
     * Bound by the view binder during onCreateView; all of these fields are null before that call
     * and after unbind.
     */
    @Bind(R.id.spot_map_pin)
    TextView mapPin;
    @Bind(R.id.spot_map_lock_unlock)
    TextView mapLockUnlock;
    @Bind(R.id.spot_name_label)
    TextView spotNameLabel;
    @Bind(R.id.spot_name_name)
    TextView spotNameName;
    @Bind(R.id.spot_address)
    LinearLayout spotAdressContainer;
    @Bind(R.id.spot_address_label)
    TextView spotAddressLabel;
    @Bind(R.id.spot_address_name)
    TextView spotAddressName;
    @Bind(R.id.spot_address_pin)
    TextView spotAddressPin;
    @Bind(R.id.spot_address_open_latlng)
    TextView openLatLng;
    @Bind(R.id.spot_latitude)
    LinearLayout spotLatitude;
    @Bind(R.id.spot_latitude_label)
    TextView spotLatitudeLabel;
    @Bind(R.id.spot_latitude_name)
    TextView spotLatitudeName;
    @Bind(R.id.spot_longitude)
    LinearLayout spotLongitude;
    @Bind(R.id.spot_longitude_label)
    TextView spotLongitudeLabel;
    @Bind(R.id.spot_longitude_name)
    TextView spotLongitudeName;
    @Bind(R.id.spot_meta_address)
    LinearLayout spotMetaAdressContainer;
    @Bind(R.id.spot_meta_address_label)
    TextView spotMetaAddressLabel;
    @Bind(R.id.spot_meta_address_name)
    TextView spotMetaAddressName;
    @Bind(R.id.spot_private)
    LinearLayout spotPrivate;
    @Bind(R.id.spot_private_label)
    TextView spotPrivateLabel;
    @Bind(R.id.spot_private_switch)
    Switch spotPrivateSwitch;
    @Bind(R.id.spot_save)
    Button spotSave;
    @Bind(R.id.spot_use_in_dive)
    Button spotUseInDive;
    @Bind(R.id.site_show_qr)
    TextView showQR;

    /**
     * The spot being shown. When arguments are present it is never null after onCreate, and every
     * listener writes edits straight into it.
     */
    private Spot mSpot;
    /**
     * True whenever a spot id was passed in, even if the database lookup returned nothing and a
     * blank Spot was used instead.
     */
    boolean mEdit;
    /**
     * Locked: the marker is fixed and the address and coordinate fields are editable. Unlocked:
     * the camera centre is the pin, and camera moves trigger lookups.
     */
    private boolean isMapLocked = true;
    private LanguageHandler mLanguageHandler;
    InputMethodManager inputManager;

    private SiteCallbackListener mListener;
    private QRCodeInteractionListener qrCodeInteractionListener;

    /**
     * The position used for markers and reverse lookups. It is set in onCreateView before the map
     * exists and updated by the lock button, the camera timer and the Enter key on the coordinate
     * fields.
     */
    LatLng pinLocation;
    GoogleMap map;

    private AddressResultReceiver mResultReceiver;
    /**
     * Kinds of pending lookup. They select which fields the receiver in setReceiver fills when an
     * address result arrives.
     */
    private static final int SEARCH_RESULTS_FROM_MAP = 1;
    private static final int SEARCH_RESULT_FROM_LATLNG = 2;
    private static final int SEARCH_RESULTS_FROM_ADDRESS = 3;
    /**
     * Static, so every instance of this fragment shares it. 0 means no lookup kind is pending; the
     * receiver resets it to 0 after a successful result.
     */
    private static int currentSeachResult = 0;

    /**
     * Fallback position from GPSTracker. It stays 0.0 when no fix is available, so a new spot
     * without GPS starts its pin at (0.0, 0.0).
     */
    double latitude = 0.0;
    double longitude = 0.0;

    /**
     * Replaced on every camera change; DELAY is in milliseconds.
     */
    private Timer timer = new Timer();
    private final long DELAY = 750;

    /**
     * Marks unsaved edits. It drives the save button's colour and enabled state, and whether
     * onBackPressed asks for confirmation.
     */
    private boolean somethingHasChanged = false;
    private boolean fromDive = false;

    public SiteAddEditFragment(){
        mEdit = false;
    }

    /**
     * spotId is a numeric string that onCreate parses as a long. Null or empty means a new spot;
     * fromDive decides whether the use-in-dive button is shown.
     */
    public static SiteAddEditFragment newInstance(String spotId, boolean fromDive) {
        SiteAddEditFragment fragment = new SiteAddEditFragment();
        Bundle args = new Bundle();
        args.putString(SPOT, spotId);
        args.putBoolean(FROM_DIVE, fromDive);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fromDive = getArguments().getBoolean(FROM_DIVE);
            String spotId = getArguments().getString(SPOT);
            Log.d(TAG, "onCreate spotId " + spotId);
            Long id = null;
            // A non-numeric spotId makes Long.parseLong throw here.
            if (spotId != null && !spotId.isEmpty()) {
                id = Long.parseLong(spotId);
            }

            if (id != null) {
                // The data source is opened only around the single lookup and closed straight
                // after.
                SpotDataSource sds = new SpotDataSource(getContext());
                sds.open();
                mSpot = sds.getSpotBySTId(id);
                sds.close();
                mEdit = true;
            }

            // Covers both a new spot and an id with no stored spot, so the rest of the fragment
            // can read mSpot without null checks.
            if (mSpot == null) {
                mSpot = new Spot();
            }
            Log.d(TAG, "onCreate " + mSpot.toString());
        }
    }

    /**
     * Shows the localized help text for the map lock; its only button closes the dialog.
     */
    @OnClick(R.id.spot_map_question_mark) public void onQuestionMarkClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(mLanguageHandler.getStringForKey("dive_site_lock_help"))
                .setTitle(mLanguageHandler.getStringForKey("generic_hint_title"));
        builder.setNeutralButton(mLanguageHandler.getStringForKey("ALERT_OK"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Toggles between placing the pin by moving the camera (unlocked) and a fixed marker (locked).
     * Example: unlock, pan to (43.2, 5.4), lock. A marker is placed at (43.2, 5.4), and a reverse
     * lookup then fills the address and both coordinate fields.
     */
    @OnClick(R.id.spot_map_lock_unlock) public void onLockUnlockClicked() {
        // Read before either branch, so locking pins the spot exactly where the camera stopped.
        pinLocation = map.getCameraPosition().target;
        if(isMapLocked){
            Log.d(TAG, "onLockUnlockClicked");
            isMapLocked = false;
            // Markers are removed because the centre pin overlay shows the position while
            // unlocked.
            map.clear();
            mapLockUnlock.setText(getResources().getString(R.string.Lock));
            mapPin.setVisibility(View.VISIBLE);
            // Typed address and coordinates are disabled while the camera drives the position, so
            // the two inputs cannot compete.
            changeEditTextEnability(false);
        }else{
            isMapLocked = true;
            mapLockUnlock.setText(getResources().getString(R.string.Unlock));
            mapPin.setVisibility(View.GONE);
            changeEditTextEnability(true);
            map.clear();
            map.addMarker(new MarkerOptions()
                    .position(pinLocation)
                    .title(mSpot.getName())
                    .anchor(0.5f, 0.5f));
            // Set before starting the service so the receiver writes pinLocation into mSpot and
            // the coordinate fields.
            currentSeachResult = SEARCH_RESULTS_FROM_MAP;
            startIntentService(true);
        }
    }

    /**
     * Always moves the camera to pinLocation at zoom 12. Only in edit mode is the marker redrawn
     * first; for a new spot the camera just re-centres.
     */
    @OnClick(R.id.spot_address_pin) public void onPinClicked() {
        Log.d(TAG, "onPinClicked " + pinLocation);
        if(mEdit){
            map.clear();
            map.addMarker(new MarkerOptions().position(pinLocation).title(mSpot.getName()));
        }
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(pinLocation, 12f));
    }

    /**
     * Shows or hides the latitude and longitude rows together; the arrow text reflects the state
     * after the toggle.
     */
    @OnClick(R.id.spot_address_open_latlng) public void onOpenLatLngClicked(){
        Log.d(TAG, "onOpenLatLngClicked");
        if(spotLatitude.getVisibility() == View.GONE){
            spotLatitude.setVisibility(View.VISIBLE);
            spotLongitude.setVisibility(View.VISIBLE);
            openLatLng.setText(getResources().getString(R.string.circle_up));
        }else{
            spotLatitude.setVisibility(View.GONE);
            spotLongitude.setVisibility(View.GONE);
            openLatLng.setText(getResources().getString(R.string.circle_down));
        }
    }

    /**
     * A name is required first, then both coordinates. Example: name "Reef" with latitude 0 gives
     * the lat/long dialog and nothing is saved.
     */
    @OnClick(R.id.spot_save) public void onSpotSaveClicked(){
        Log.d(TAG, "onSpotSaveClicked");
        inputManager.hideSoftInputFromWindow(spotSave.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if(mSpot.getName() != null && !mSpot.getName().equals("")) {
            // Null and exactly 0 both count as missing for either coordinate.
            if (mSpot.getLatitude() != null && mSpot.getLatitude() != 0 && mSpot.getLongitude() != null && mSpot.getLongitude() != 0) {
                Log.d(TAG, "onSpotSaveClicked isChanged " + somethingHasChanged);
                // The database write happens only with unsaved edits, but the listener is always
                // told, with the flag, so the host can tell a save from an unchanged confirm.
                if(somethingHasChanged) {
                    saveSpot();
                }
                mListener.saveSite(mSpot, somethingHasChanged);
            } else {
                Log.d(TAG, "onSpotSaveClicked nothing entered");
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(mLanguageHandler.getStringForKey("Site_Provide_LatLong_Message"))
                        .setTitle(mLanguageHandler.getStringForKey("Site_Provide_Name_Title"));
                builder.setNeutralButton(mLanguageHandler.getStringForKey("ALERT_OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }else{
            Log.d(TAG, "onSpotSaveClicked nothing entered");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(mLanguageHandler.getStringForKey("Site_Provide_Name_Message"))
                    .setTitle(mLanguageHandler.getStringForKey("Site_Provide_Name_Title"));
            builder.setNeutralButton(mLanguageHandler.getStringForKey("ALERT_OK"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }
    /**
     * Passes the current, possibly unsaved, spot to the host for use in a dive.
     */
    @OnClick(R.id.spot_use_in_dive) public void onSpotUseInDiveClicked(){
        Log.d(TAG, "onSpotUseInDiveClicked");
        mListener.selectSite(mSpot);
    }

    @OnClick(R.id.site_show_qr) public void onShowQRClicked(){
        Log.d(TAG, "onShowQRClicked");
        // The payload is the qr_site resource string, a semicolon, then getBestAvailableId; for id
        // 42 it becomes that string followed by ";42".
        String encodeString = getResources().getString(R.string.qr_site);
        encodeString += ";" + mSpot.getBestAvailableId();
        qrCodeInteractionListener.showQRCode(encodeString, QRCodeFragment.CODE_IS_SITE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_spot_add_edit, container, false);
        // Binding must come first; every later step here touches bound views.
        ButterKnife.bind(this, view);
        mLanguageHandler = LanguageHandler.getInstance(getActivity());
        inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        Log.d(TAG, "mEdit " + mEdit + " mSpot.getmGeoLocked() " + mSpot.getmGeoLocked());
        // Read-only when editing an existing spot whose geo-lock value is null or non-zero.
        // Example: geoLocked 1 or null locks the view; geoLocked 0 or a new spot stays editable.
        if(mEdit && (mSpot.getmGeoLocked() == null || mSpot.getmGeoLocked() != 0)) {
            Log.d(TAG, "NOT changeable");
            spotNameName.setEnabled(false);
            spotNameName.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.trans));
            spotAddressName.setEnabled(false);
            spotAddressName.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.trans));
            openLatLng.setVisibility(View.INVISIBLE);
            spotAddressPin.setVisibility(View.INVISIBLE);
            mapLockUnlock.setVisibility(View.GONE);
            spotSave.setVisibility(View.GONE);
            // Each container is hidden when its value is empty: spotAdressContainer is checked
            // against the meta address, and spotMetaAdressContainer against the descriptive
            // address.
            if(mSpot.getMetaAddress() == null || mSpot.getMetaAddress().isEmpty()){
                spotAdressContainer.setVisibility(View.GONE);
            }

            if(mSpot.getDescriptiveAddress() == null || mSpot.getDescriptiveAddress().isEmpty()){
                spotMetaAdressContainer.setVisibility(View.GONE);
            }
        }else{
            Log.d(TAG, "changeable or a new one");
            spotPrivate.setVisibility(View.VISIBLE);
            showQR.setVisibility(View.GONE);
            // The switch is checked when isPrivate equals this device's master id. It is set
            // before addListener, so it does not count as an edit.
            if(mSpot.getIsPrivate() != null && mSpot.getIsPrivate().equals(Util.getMasterId(getContext()))){
                spotPrivateSwitch.setChecked(true);
            }
        }

        if(fromDive){
            spotUseInDive.setVisibility(View.VISIBLE);
        }

        GPSTracker gps = new GPSTracker(getActivity());

        // Only used when the spot has no stored coordinates.
        if(gps.canGetLocation()) {
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
        }
        if(mSpot.getName() != null) {
            spotNameName.setText(mSpot.getName());
        }
        if(mSpot.getMetaAddress() != null && !mSpot.getMetaAddress().isEmpty()){
            spotAddressName.setText(mSpot.getMetaAddress());
        }

        if (mSpot.getDescriptiveAddress() != null && !mSpot.getDescriptiveAddress().isEmpty()) {
            spotMetaAddressName.setText(mSpot.getDescriptiveAddress());
        }

        // Both coordinates must be present to use the spot's position; otherwise the GPS fallback
        // is used, possibly (0.0, 0.0).
        if(mSpot.getLatitude() != null && mSpot.getLongitude() != null){
            pinLocation = new LatLng(mSpot.getLatitude(), mSpot.getLongitude());
            Log.d(TAG, "pinLocation from mSpot " + pinLocation);
        }else{
            pinLocation = new LatLng(latitude, longitude);
            Log.d(TAG, "pinLocation from own location " + pinLocation);
        }

        // The receiver must exist before initMap, because onMapLoaded can start a lookup.
        setReceiver();

        initMap();
        reactToLanguageUpdate();
        // Listeners attach only after the fields are filled, so the initial text is not treated as
        // an edit; somethingHasChanged(false) then greys out the save button.
        addListener();
        somethingHasChanged(false);
        return view;
    }

    private void setReceiver(){
        mResultReceiver = new AddressResultReceiver(new Handler());
        mResultReceiver.setReceiver(new AddressResultReceiver.Receiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                Log.d("AddressResultReceiver", " onReceiveResult ");
                // The service returns an Address under this key; the result code decides how it is
                // used.
                Address mAddressOutput = resultData.getParcelable("com.pelrodor.pelrodor.RESULT_DATA_KEY");

                if (resultCode == 0) {
                    Log.d("AddressResultReceiver", " onReceiveResult (" + currentSeachResult + " [1:MAP 2:LATLONG 3:ADDRESS]) " + mAddressOutput);
                    // The switch uses the static kind set just before the matching
                    // startIntentService call. A result arriving after the reset to 0 skips the
                    // switch but still updates the meta fields.
                    switch (currentSeachResult){
                        case SEARCH_RESULTS_FROM_MAP:
                            spotAddressName.setText(mAddressOutput.getAddressLine(0));
                            spotLatitudeName.setText(String.valueOf(pinLocation.latitude));
                            spotLongitudeName.setText(String.valueOf(pinLocation.longitude));
                            // Only the map case writes coordinates into mSpot directly. The
                            // address case just fills the fields and moves the map.
                            mSpot.setLatitude(pinLocation.latitude);
                            mSpot.setLongitude(pinLocation.longitude);
                            break;
                        case SEARCH_RESULT_FROM_LATLNG:
                            spotAddressName.setText(mAddressOutput.getAddressLine(0));
                            break;
                        case SEARCH_RESULTS_FROM_ADDRESS:
                            spotLatitudeName.setText(String.valueOf(mAddressOutput.getLatitude()));
                            spotLongitudeName.setText(String.valueOf(mAddressOutput.getLongitude()));
                            // An address search moves the marker and camera to the geocoded point
                            // at zoom 13.
                            map.clear();
                            map.addMarker(new MarkerOptions().position(new LatLng(mAddressOutput.getLatitude(), mAddressOutput.getLongitude())).title(mSpot.getName()));
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mAddressOutput.getLatitude(), mAddressOutput.getLongitude()), 13.0f));
                            break;
                    }
                    // Every successful lookup overwrites area, region and country from the
                    // returned Address. The descriptive address text is refreshed afterwards.
                    currentSeachResult = 0;
                    mSpot.setMetaArea(mAddressOutput.getLocality());
                    mSpot.setMetaRegion(mAddressOutput.getAdminArea());
                    mSpot.setMetaCountry(mAddressOutput.getCountryName());
                    spotMetaAddressName.setText(mSpot.getDescriptiveAddress());
                    Log.d("AddressResultReceiver", " onReceiveResult mSpot data long: " + mSpot.getLongitude() + " lat: "+ mSpot.getLatitude() +" " + mSpot.getDescriptiveAddress());
                } else if (resultCode == 1) {
                    Log.d("AddressResultReceiver", " FAILURE_RESULT " + getContext() + " " + getActivity());
                    // On failure the markers are removed. The toast is shown only while the
                    // fragment is attached, since the result may arrive after it has left.
                    map.clear();
                    if(getActivity() != null) {
                        Toast.makeText(getActivity(), mLanguageHandler.getStringForKey("Site_Search_Empty"), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }


    /**
     * Reuses a map fragment already in the child manager, for example after the view is recreated,
     * and creates and commits one otherwise; getMapAsync later calls onMapReady.
     */
    private void initMap() {
        Log.d(TAG, "initMap ");
        SupportMapFragment mSupportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.my_spots_new_map);
        if (mSupportMapFragment == null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            mSupportMapFragment = SupportMapFragment.newInstance();
            fragmentTransaction.replace(R.id.my_spots_new_map, mSupportMapFragment).commit();
        }
        if (mSupportMapFragment != null) {
            mSupportMapFragment.getMapAsync(this);
        }


    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "onMapReady");
        // Handlers below read map, so it is stored before they are registered.
        map = googleMap;

        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Runs only once the map has loaded and only with fine-location permission. It
                // shows the device location, centres on the pin, and for a new spot
                // reverse-geocodes that pin to prefill the address.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onConnected permission not granted");
                    map.setMyLocationEnabled(true);
                    onPinClicked();
                    if(!mEdit){
                        currentSeachResult = SEARCH_RESULTS_FROM_MAP;
                        startIntentService(true);
                    }
                }
            }
        });

        // Debounces camera movement by DELAY. Example: changes at 0, 300 and 600 ms cancel the
        // earlier timers, so one lookup runs at about 1350 ms.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(final CameraPosition cameraPosition) {
                Log.d(TAG, "onCameraChange");
                // Restart the delay so the address lookup only runs once the camera stops moving
                timer.cancel();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                                   @Override
                                   public void run() {
                                       // TimerTask runs on the Timer's own thread, so map and view
                                       // access is posted to the UI thread.
                                       getActivity().runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               // A locked map ignores camera moves; only unlocked
                                               // panning moves the pin.
                                               if(!isMapLocked) {
                                                   Log.d(TAG, "pinLocation = map.getCameraPosition().target;");
                                                   pinLocation = map.getCameraPosition().target;
                                                   currentSeachResult = SEARCH_RESULTS_FROM_MAP;
                                                   startIntentService(true);
                                               }
                                           }
                                       });
                                   }
                                },
                        DELAY
                );

            }
        });

    }

    /**
     * Edits update the stored row; new spots are stored as favourites, and mSpot is replaced by
     * what createSpot returns, so later saves work on the stored copy.
     */
    private void saveSpot(){
        Log.d(TAG, "saveSpot mEdit " + mEdit + " " + mSpot.getTempId() + " " + mSpot.getServerId() + " " + mSpot.getName() + " " + mSpot.getFavorite());
        SpotDataSource sds = new SpotDataSource(getContext());
        sds.open();
        if(mEdit){
            int success = sds.updateSpot(mSpot, null);
            Log.d(TAG, "saveSpot success " + success);
            // The spot is re-read here only for the log line.
            Spot updatedSpot = sds.getSpotBySTId(mSpot.getBestAvailableId());
            Log.d(TAG, "saveSpot updatedSpot " + updatedSpot.toString());

        }else{
            mSpot.setFavorite(1);
            mSpot = sds.createSpot(mSpot, null, true);
        }
        sds.close();
    }

    private void addListener(){
        // Each field change copies the text into mSpot and marks the spot changed; nothing is
        // saved until the save button is pressed.
        spotNameName.addTextChangedListener(new TextValidator(spotNameName) {
            @Override
            public void validate(TextView textView, String text) {
                if (text != null) {
                    mSpot.setName(text);
                    somethingHasChanged(true);
                }
            }
        });

        spotAddressName.addTextChangedListener(new TextValidator(spotAddressName) {
            @Override
            public void validate(TextView textView, String text) {
                if (text != null) {
                    mSpot.setMetaAddress(text);
                    somethingHasChanged(true);
                }
            }
        });

        // Pressing Done on the address field starts a forward lookup from the typed text, only
        // while locked. The receiver then moves the map and fills the coordinates.
        spotAddressName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.d(TAG, "spotLatitudeName onEnterCliced");
                    if (isMapLocked) {
                        currentSeachResult = SEARCH_RESULTS_FROM_ADDRESS;
                        startIntentService(false);
                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    return true;
                }
                return false;
            }

        });

        spotLatitudeName.addTextChangedListener(new TextValidator(spotLatitudeName) {
            @Override
            public void validate(TextView textView, String text) {
                if (text != null) {
                    try{
                        // Any text Double.valueOf accepts replaces the latitude, so mSpot keeps
                        // the last value that parsed.
                        mSpot.setLatitude(Double.valueOf(text));
                        somethingHasChanged(true);
                    }catch (NumberFormatException e){
                        // incomplete input is ignored
                    }
                }
            }
        });

        spotLatitudeName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter combines the typed latitude with the pin's current longitude. Example:
                // 45.1 with a pin at (10.0, 6.2) gives (45.1, 6.2); the map moves there at zoom
                // 13.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    Log.d(TAG, "spotLatitudeName onEnterCliced");
                    if (isMapLocked && mSpot.getLatitude() != null) {
                        LatLng newPosition = new LatLng(mSpot.getLatitude(), pinLocation.longitude);
                        pinLocation = newPosition;
                        map.clear();
                        map.addMarker(new MarkerOptions().position(pinLocation).title(mSpot.getName()));
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(pinLocation, 13.0f));
                        // This lookup only refills the address text; the coordinates were typed by
                        // hand.
                        currentSeachResult = SEARCH_RESULT_FROM_LATLNG;
                        startIntentService(true);
                    }
                    return true;
                }
                return false;
            }
        });

        spotLongitudeName.addTextChangedListener(new TextValidator(spotLongitudeName) {
            @Override
            public void validate(TextView textView, String text) {
                if (text != null) {
                    try{
                        mSpot.setLongitude(Double.valueOf(text));
                        somethingHasChanged(true);
                    }catch (NumberFormatException e){
                        // incomplete input is ignored
                    }
                }
            }
        });



        spotLongitudeName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    Log.d(TAG, "spotLongitudeName onEnterCliced");
                    // Mirror of the latitude handler: the typed longitude is kept with the pin's
                    // current latitude, and the keyboard is also hidden.
                    if (isMapLocked && mSpot.getLongitude() != null) {
                        LatLng newPosition = new LatLng(pinLocation.latitude, mSpot.getLongitude());
                        pinLocation = newPosition;
                        map.clear();
                        map.addMarker(new MarkerOptions().position(pinLocation).title(mSpot.getName()));
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(pinLocation, 13.0f));
                        currentSeachResult = SEARCH_RESULT_FROM_LATLNG;
                        startIntentService(true);
                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    return true;
                }
                return false;
            }
        });

        // Checked stores this device's master id as the owner; unchecked stores the string
        // "false". Either change counts as an edit.
        spotPrivateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    mSpot.setIsPrivate(Util.getMasterId(getContext()));
                }else{
                    mSpot.setIsPrivate("false");
                }
                somethingHasChanged(true);
            }
        });

    }

    /**
     * Toggles the address and both coordinate fields together. The lock button uses it so typing
     * is possible only while the map is locked.
     */
    private void changeEditTextEnability(boolean enabled){
        spotAddressName.setEnabled(enabled);
        spotLongitudeName.setEnabled(enabled);
        spotLatitudeName.setEnabled(enabled);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A parent fragment that implements the callbacks wins over the host activity; if neither
        // does, attaching fails at once.
        if (getParentFragment() instanceof SiteCallbackListener) {
            mListener = (SiteCallbackListener) getParentFragment();
        } else if (context instanceof SiteCallbackListener) {
            mListener = (SiteCallbackListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement SiteCallbackListener");
        }

        if (getParentFragment() instanceof QRCodeInteractionListener) {
            qrCodeInteractionListener = (QRCodeInteractionListener) getParentFragment();
        } else if (context instanceof QRCodeInteractionListener) {
            qrCodeInteractionListener = (QRCodeInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement QRCodeInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        // Cancelling stops a pending camera lookup from firing once the fragment is detached.
        timer.cancel();
        super.onDetach();
        mListener = null;
        qrCodeInteractionListener = null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Creates an intent, adds location data to it as an extra, and starts the intent service for
     * fetching an address.
     */
    protected void startIntentService(boolean latLngSearch) {
        // latLngSearch true sends pinLocation for a reverse lookup; false sends the address text
        // for a forward lookup. Callers set currentSeachResult and pinLocation before calling.
        Log.d(TAG, "startIntentService " + latLngSearch + " " + pinLocation);
        // Create an intent for passing to the intent service responsible for fetching the address.
        Intent intent = new Intent(getActivity(), FetchAddressIntentService.class);
        // Pass the result receiver as an extra to the service.
        intent.putExtra("com.pelrodor.pelrodor.RECEIVER", mResultReceiver);

        // Pass the location data as an extra to the service.
        if (latLngSearch) {
            Log.d(TAG, "startIntentService - LOCATION_DATA_EXTRA");
            intent.putExtra("com.pelrodor.pelrodor.LOCATION_DATA_EXTRA",
                    pinLocation);
        } else {
            Log.d(TAG, "startIntentService - ADDRESS_DATA_EXTRA");
            intent.putExtra("com.pelrodor.pelrodor.ADDRESS_DATA_EXTRA",
                    spotAddressName.getText().toString());
        }
        // Start the service.
        getActivity().startService(intent);
    }

    @Override
    public void reactToLanguageUpdate() {
        // The host can call this before onCreateView has set the handler and bound the labels; the
        // null check skips that case.
        if(mLanguageHandler != null) {
            spotNameLabel.setText(mLanguageHandler.getStringForKey("Site_Name"));
            spotAddressLabel.setText(mLanguageHandler.getStringForKey("Site_Address"));
            spotLatitudeLabel.setText(mLanguageHandler.getStringForKey("Site_Latitude"));
            spotLongitudeLabel.setText(mLanguageHandler.getStringForKey("Site_Longitude"));
            spotMetaAddressLabel.setText(mLanguageHandler.getStringForKey("Site_Meta_Address"));
            spotPrivateLabel.setText(mLanguageHandler.getStringForKey("Site_Private_Site"));
            spotSave.setText(mLanguageHandler.getStringForKey("Site_Save"));
            spotUseInDive.setText(mLanguageHandler.getStringForKey("use_in_dive"));
        }
    }

    @Override
    public void locationAllowed() {
        Log.d(TAG, "locationAllowed");
        // Permission is re-checked because the host calls this after a grant it manages.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
    }


    /**
     * Updates the flag and the save button only when the spot has a name. With an empty name, the
     * button and flag keep their previous state.
     */
    private void somethingHasChanged(boolean isChanged){
        Log.d(TAG, "somethingHasChanged " + isChanged);
        if ((mSpot.getName() != null && !mSpot.getName().isEmpty())){
            somethingHasChanged = isChanged;
            if(isChanged){
                spotSave.setBackgroundResource(R.drawable.green_button);
                spotSave.setEnabled(true);
            }else{
                spotSave.setBackgroundResource(R.drawable.grey_button);
                spotSave.setEnabled(false);
            }
        }
    }


    @Override
    public boolean onBackPressed() {
        Log.d(TAG, "onBackPressed ");
        // With unsaved edits, back is consumed and a confirm dialog opens; confirming closes the
        // overlay through the listener, and cancelling keeps the screen. Without edits, the base
        // class decides.
        if(somethingHasChanged){
            String title = mLanguageHandler.getStringForKey("generic_hint_title");
            String message = mLanguageHandler.getStringForKey("site_cancel_message");
            DialogFragment dialog = new GenericConfirmDialogFragment(title,message,null, new GenericConfirmDialogFragment.GenericDialogListener() {
                @Override
                public void genericConfirmation() {
                    mListener.closeOverlay();
                }

                @Override
                public void genericCancellation() {

                }
            });
            dialog.show(getActivity().getFragmentManager(), "ConfirmCancelDialogFragment");
            return true;
        }else {
            return super.onBackPressed();
        }
    }
}
