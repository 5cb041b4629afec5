/*
 * Shows dive spots both as a list and as pins on a Google map, with an All tab of nearby spots and
 * a Mine tab of the user's own spots, both filtered by the search box. Tab changes, search edits,
 * large map drags, resume and sync events all call `getCorrespondingSpots`, which reads the
 * database on a background thread and hands the result to a main-thread handler. A generation
 * counter drops stale results. The handler fills the adapter, and `setCorrespondingPins` then
 * redraws the markers from the adapter's items, guarded by `inSiteLoop` so that a redraw requested
 * during a camera animation runs once the animation ends. Adding, editing and QR scanning open
 * `SiteAddEditFragment` in a child overlay, and `closeOverlay` pops it.
 */
package com.pelrodor.pelrodor.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.adapter.SiteRowAdapter;
import com.pelrodor.pelrodor.db.SpotDataSource;
import com.pelrodor.pelrodor.handler.json.SpotSyncHandler;
import com.pelrodor.pelrodor.listeners.ProgressMainListener;
import com.pelrodor.pelrodor.listeners.QRCodeDoneListener;
import com.pelrodor.pelrodor.listeners.QRCodeInteractionListener;
import com.pelrodor.pelrodor.listeners.SiteCallbackListener;
import com.pelrodor.pelrodor.model.Spot;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult;
import com.pelrodor.pelrodor.util.GPSTracker;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.LoginHelper;
import com.pelrodor.pelrodor.util.MyMap;
import com.pelrodor.pelrodor.util.TextValidator;
import com.pelrodor.pelrodor.util.TouchableWrapper;
import com.pelrodor.pelrodor.util.Util;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class SitesFragment extends BackStackNoticeFragment implements OnMapReadyCallback, ProgressInterface, MainActivity.LoggedInListener, MainActivity.SyncValuesAvailableListener, MainActivity.LocationAllowedListener, MainActivity.LanguagesUpdatedListener, SiteCallbackListener, QRCodeDoneListener {

    public static final String TAG = "SitesFragment";

    /**
     * These values are kept in `currentSelectedTab` and choose which query the background load
     * runs.
     */
    private static final int ALL_TAB_SELECTED = 1, MINE_TAB_SELECTED = 2;

    private static final String FROM_DIVE = "fromDive";

    @Bind(R.id.my_spots_top_container)
    LinearLayout topContainer;

    @Bind(R.id.my_sites_search)
    EditText search;

    @Bind(R.id.my_spots_all_button)
    TextView allButton;

    @Bind(R.id.my_spots_mine_button)
    TextView mineButton;

    @Bind(R.id.my_spots_list_map_toggle)
    TextView listMapToggle;

    @Bind(R.id.my_spots_list_map_toggle_icon)
    TextView listMapToggleIcon;

    @Bind(R.id.spacer)
    View spacer;

    @Bind(R.id.spots_lv_all_spots)
    ListView mListView;

    @Bind(R.id.empty_list_item)
    TextView empty;

    @Bind(R.id.profile_scan_qr)
    TextView scanQR;

    @Bind(R.id.activity_indicator)
    ProgressBar activityIndicator;

    @Bind(R.id.spot_overlay)
    FrameLayout spotOverlay;

    private SiteRowAdapter mAdapter;

    private FragmentManager fm;
    private LoginHelper loginHelper;
    private FrameLayout loginOverlay;

    private LanguageHandler mLanguageHandler;

    private ArrayList<Spot> mSpotList;
    private int currentSelectedTab = ALL_TAB_SELECTED;
    /**
     * True while the map is shown and the list is collapsed to zero height; false in full-height
     * list mode.
     */
    private boolean currentSelectedMap = true;

    // Incremented for every spot query so only the latest result is applied.
    private int spotsQueryGeneration = 0;

    private boolean fromDive = false;

    SelectableSiteCallbackListener mListener;
    private QRCodeInteractionListener qrCodeInteractionListener;
    private ProgressMainListener progressMainListener;

    /**
     * Maps each marker on the map to the spot it was built from, so an info-window click can find
     * that spot's id. It is rebuilt along with the markers.
     */
    private HashMap<Marker, Spot> markerSpotHashMap = new HashMap<>();

    /**
     * `inSiteLoop` is true while pins are being placed and the camera animates to them. A redraw
     * asked for in that time only sets `getPinsInWaitingStatus`, and `resetInSiteLoop` runs it
     * afterwards.
     */
    private boolean inSiteLoop = false;
    private boolean getPinsInWaitingStatus = false;

    /**
     * Set when a drag starts, and cleared by a search edit or by `onPause`. While it is set, new
     * pins do not move the camera unless search text is present.
     */
    private boolean userChangedMap = false;

    // current Map center point
    private LatLng currentCenter;

    /**
     * The All tab's camera, saved when switching to Mine and restored when switching back.
     */
    CameraPosition cameraPositionAll = null;

    /**
     * Reset by `initMap` and set by `onMapReady`. It is one of the conditions for fitting the
     * camera to the pins.
     */
    private boolean mapIsLoaded = false;

    /**
     * The `fromDive` flag goes through the arguments bundle, so it is restored along with the
     * fragment; `onCreate` reads it back.
     */
    public static SitesFragment newInstance(boolean fromDive) {
        SitesFragment fragment = new SitesFragment();

        Bundle args = new Bundle();
        args.putBoolean(FROM_DIVE, fromDive);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * These stay 0 when GPS cannot give a location, so the first All query is then centred on 0,0.
     */
    double latitude = 0;
    double longitude = 0;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            fromDive = getArguments().getBoolean(FROM_DIVE);
        }

    }

    @OnClick(R.id.my_sites_add)
    public void onAddClicked() {
        Log.d(TAG, "onAddClicked");
        editSite(null);
    }

    @OnClick(R.id.my_spots_all_button)
    public void onAllClicked() {
        Log.d(TAG, "onAllClicked");

        // check if already same tab is selected
        if (currentSelectedTab != 1) {
            // The spinner is hidden again at the end of `setCorrespondingPins`, once the new
            // results are drawn.
            activityIndicator.setVisibility(View.VISIBLE);
            Util.updateBackgroundResourceWithRetainedPadding(allButton, R.drawable.tabbar_left_active);
            allButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            Util.updateBackgroundResourceWithRetainedPadding(mineButton, R.drawable.tabbar_right);
            mineButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));

            currentSelectedTab = ALL_TAB_SELECTED;

            // This must run after `currentSelectedTab` is set, because the query takes a snapshot
            // of the tab when it starts.
            getCorrespondingSpots();

            // do animation back
            if (map != null && cameraPositionAll != null) {
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPositionAll));
            }
        }

    }


    @OnClick(R.id.my_spots_mine_button)
    public void onMineClicked() {
        Log.d(TAG, "onMineClicked");

        // check if already same tab is selected
        if (currentSelectedTab != 2) {
            // The All tab's camera position is saved before leaving it. This way onAllClicked,
            // which can only run its body after this method, has a position to animate back
            // to.
            if (map != null) {
                cameraPositionAll = map.getCameraPosition();
            }

            activityIndicator.setVisibility(View.VISIBLE);

            Util.updateBackgroundResourceWithRetainedPadding(mineButton, R.drawable.tabbar_right_active);
            mineButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            Util.updateBackgroundResourceWithRetainedPadding(allButton, R.drawable.tabbar_left);
            allButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));

            currentSelectedTab = MINE_TAB_SELECTED;

            getCorrespondingSpots();
        }

    }

    @OnClick(R.id.my_spots_list_map_toggle_container)
    public void onListMapToggleClicked() {
        Log.d(TAG, "onListMapToggleClicked " + currentSelectedMap);
        // Map mode switches to list mode: the label then offers the map, and the list and empty
        // view expand to fill the screen.
        if (currentSelectedMap) {
            listMapToggle.setText(mLanguageHandler.getStringForKey("map"));
            listMapToggleIcon.setText(getResources().getString(R.string.circle_down));
            currentSelectedMap = false;
            // The layout params are changed in place; without the `requestLayout` call below the
            // new heights would not take effect.
            mListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            empty.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            spacer.setVisibility(View.GONE);
        } else {
            currentSelectedMap = true;
            updateListToggleButton();
            // A height of 0 hides the list, and the spacer is shown, so the map shows through in
            // that area.
            mListView.getLayoutParams().height = 0;
            empty.getLayoutParams().height = 0;
            spacer.setVisibility(View.VISIBLE);
        }
        mListView.requestLayout();
    }

    @OnClick(R.id.profile_scan_qr)
    public void onScanQRClicked() {
        Log.d(TAG, "onScanQRClicked");
        // `qrCodeInteractionListener` is the host set in `onAttach`, which throws if the host does
        // not implement it; the result comes back through `qrCodeScanDone`.
        qrCodeInteractionListener.scanQRCode(this, QRScanFragment.FROM_SITE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup nullOrViewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sites_fragment, nullOrViewGroup, false);
        fm = getFragmentManager();

        ButterKnife.bind(this, view);

        // When the fragment is shown from a dive, the top container's margins are set to zero; the
        // params object is changed in place before the first layout.
        if (fromDive) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
        }

        mLanguageHandler = LanguageHandler.getInstance(getActivity());

        currentSelectedMap = true;
        currentSelectedTab = ALL_TAB_SELECTED;

        GPSTracker gps = new GPSTracker(getActivity());
        // check if GPS enabled
        if (gps.canGetLocation()) {
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
        }

        // This starting centre is used by the All query until a large enough drag replaces it in
        // `userChangedMap`.
        currentCenter = new LatLng(latitude, longitude);

        // add a listener for filtering
        search.addTextChangedListener(new TextValidator(search) {
            @Override
            public void validate(TextView textView, String text) {
                if (text != null) {
                    Log.d(TAG, "filter with " + text);
                    // Clearing the flag lets the filtered result move the camera to fit the
                    // matching pins. Each keystroke starts a new query, and only the latest result
                    // is applied.
                    userChangedMap = false;
                    getCorrespondingSpots();
                }
            }
        });

        initFields(view);
        reactToLanguageUpdate();

        return view;
    }

    private void initMap() {
        Log.d(TAG, "initMap ");
        FragmentManager mFragmentManager = getChildFragmentManager();

        // The map fragment is reused if the child manager already holds one, so a resume does not
        // add a second map.
        mMapFragment = (MyMap) mFragmentManager.findFragmentById(R.id.my_spots_map);
        mapIsLoaded = false;

        if (mMapFragment == null) {
            Log.d(TAG, "initMap mSupportMapFragment == null");
            mMapFragment = MyMap.newInstance();
            mFragmentManager.beginTransaction().replace(R.id.my_spots_map, mMapFragment).commit();
        }

        // `onPause` sets `map` to null, so each resume asks for the map again and gets a new
        // `onMapReady` call.
        if (mMapFragment != null && map == null) {
            mMapFragment.getMapAsync(this);
        }
    }


    GoogleMap map;

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "onMapReady");
        map = googleMap;

        mapIsLoaded = true;

        // The map-loaded callback runs later than `onMapReady`. Pins are placed here as well as
        // when query results arrive, so whichever comes second draws them on a ready map.
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Request permission.
                    Log.d(TAG, "onConnected permission not granted");
                    // When the permission is missing it is requested from the activity, and the
                    // my-location layer is enabled later in `locationAllowed`.
                    ActivityCompat.requestPermissions(
                            getActivity(),
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            5645);
                } else {
                    map.setMyLocationEnabled(true);
                }

                googleMap.getUiSettings().setMapToolbarEnabled(false);

                // add an offset on bottom
                googleMap.setPadding(0, 0, 0, 200);

                setCorrespondingPins();

            }
        });

        // Setting a click event handler for the markers
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Log.d(TAG, "onMarkerClick " + marker.getTitle());
                // Returning false keeps the map's default marker behaviour, which shows the info
                // window and centres the marker.
                return false;
            }
        });

        // Setting a click event handler for the info windows
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Log.d(TAG, "onInfoWindowClick " + marker + " ");
                // The marker's spot id is passed to the editor, so a tap on an info window opens
                // that spot for editing.
                editSite(markerSpotHashMap.get(marker).getBestAvailableId().toString());
            }
        });

        // The drag listener keeps its start point in `p1` and the screen width in `width`, which
        // it reads once when this listener is created.
        mMapFragment.setOnDragListener(new TouchableWrapper.OnDragListener() {
            Point p1, p2;
            DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;

            @Override
            public void onDragStart(MotionEvent motionEvent) {
                Log.i(TAG, "onDragStart");
                userChangedMap = true;
                this.p1 = new android.graphics.Point((int) motionEvent.getX(), (int) motionEvent.getY());
            }

            @Override
            public void onDrag(MotionEvent motionEvent) {
            }

            @Override
            public void onDragStop(MotionEvent motionEvent) {
                Log.i(TAG, "onDragStop");
                this.p2 = new android.graphics.Point((int) motionEvent.getX(), (int) motionEvent.getY());
                // User dragged far enough to think of it as dragged rather than just clicked accidentally.
                if (this.p1 != null && Math.sqrt((Math.pow((this.p1.x - this.p2.x), 2) + Math.pow((this.p1.y - this.p2.y), 2))) > 8) {
                    Log.i(TAG, "onDragStop - drag_distance > 8");
                    if (currentCenter != null) {
                        Log.i(TAG, "onDragStop - currentCenter != null");
                        Point center_old = map.getProjection().toScreenLocation(new LatLng(currentCenter.latitude  , currentCenter.longitude));
                        // This is the distance in pixels from where the old centre lies on screen
                        // to where the finger was lifted. With `width` 1080 the integer limit is
                        // 360 px, so only a pan past a third of the screen width checks for a
                        // reload.
                        double center_distance = Math.sqrt((Math.pow((center_old.x - this.p2.x), 2) + Math.pow((center_old.y - this.p2.y), 2)));
                        if (center_distance > width / 3) {
                            Log.i(TAG, "onDragStop - will call userChangedMap");
                            userChangedMap();
                        }
                    }
                }
            }
        });

    }

    private void userChangedMap() {
        Log.i(TAG, "userChangedMap");
        // The new centre is taken from the middle of the visible bounds, not from the camera
        // target. `distanceBetween` writes the distance in metres into `result[0]`.
        LatLng centerMap = new LatLng(map.getProjection().getVisibleRegion().latLngBounds.getCenter().latitude, map.getProjection().getVisibleRegion().latLngBounds.getCenter().longitude);
        float[] result = new float[1];

        // check if distance between camera center and current center has changed
        if (currentCenter != null) {
            Location.distanceBetween(centerMap.latitude, centerMap.longitude, currentCenter.latitude, currentCenter.longitude, result);
        }

        // reload only if the center moved more than 150 m
        if (currentCenter == null || (result[0] != 0 && result[0] > 150)) {
            Log.i(TAG, "userChangedMap:: do some loading " + result[0]);
            currentCenter = centerMap;
            getCorrespondingSpots();
        }

    }

    private MyMap mMapFragment;

    private void initFields(View view) {
        loginOverlay = (FrameLayout) view.findViewById(R.id.spot_overlay);

        loginHelper = new LoginHelper(loginOverlay, fm, R.id.spot_overlay);

        mListView = (ListView) view.findViewById(R.id.spots_lv_all_spots);
        // Single-choice mode lets the list keep one row checked.
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // The adapter gets this fragment as its callback and the `fromDive` flag. The empty view
        // shows whenever the adapter has no rows.
        mAdapter = new SiteRowAdapter(getActivity(), this, fromDive);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(empty);
    }

    @Override
    public void reactToLanguageUpdate() {
        // `mLanguageHandler` is set only in `onCreateView`, so a call before that does nothing.
        if (mLanguageHandler != null) {
            empty.setText(mLanguageHandler.getStringForKey("Site_Empty_Message"));
            search.setHint(mLanguageHandler.getStringForKey("search"));
            search.setHint(mLanguageHandler.getStringForKey("search"));

            mineButton.setText(mLanguageHandler.getStringForKey("Site_Mine"));
            allButton.setText(mLanguageHandler.getStringForKey("Site_All"));

            // In list mode the label offers the map. In map mode it offers the list and shows the
            // current count.
            if (!currentSelectedMap) {
                listMapToggle.setText(mLanguageHandler.getStringForKey("map"));
            } else {
                updateListToggleButton();
            }

        }
    }

    private void updateListToggleButton() {
        Log.d(TAG, "updateListToggleButton " + currentSelectedTab + " " + mSpotList);
        // With 12 spots loaded the label becomes the localized "list" text followed by " 12".
        // Before the first result it shows only the word.
        if (currentSelectedMap) {
            String text = mLanguageHandler.getStringForKey("list");
            if (mSpotList != null) {
                text += " " + mSpotList.size();
            }
            listMapToggle.setText(text);
            listMapToggleIcon.setText(getResources().getString(R.string.circle_up));
        }
    }

    private void getCorrespondingSpots() {

        Log.d(TAG, "getCorrespondingSpots " + currentSelectedTab);

        // The tab, search text and centre are copied now, so the background thread queries the
        // state at the time of the request, even if the user changes it before the result arrives.
        final int generation = ++spotsQueryGeneration;
        final int selectedTab = currentSelectedTab;
        final String searchText = search.getText().toString();
        final LatLng center = currentCenter;

        // Defines a Handler object that's attached to the UI thread
        // defines the callback for what to do when loading data is done
        final Handler getSitesDoneHandler = new Handler(new Handler.Callback() {

            @Override
            @SuppressWarnings("unchecked")
            public boolean handleMessage(Message msg) {
                // The message's `what` carries the generation. For example, if query 3 returns
                // after query 4 has started, 3 no longer equals 4 and the result is dropped.
                if (msg.what != spotsQueryGeneration) {
                    return true;
                }
                // A null result leaves the previous list in place rather than emptying it.
                if (msg.obj != null) {
                    mSpotList = (ArrayList<Spot>) msg.obj;
                }
                // The background read may finish after the fragment was detached, so adapter and
                // map updates run only while it is added.
                if (isAdded()) {
                    if (mSpotList != null) {
                        mAdapter.setItems(mSpotList);
                    }
                    mAdapter.notifyDataSetChanged();
                    updateListToggleButton();
                    setCorrespondingPins();
                }

                return true;
            }
        });

        // Defines a Runnable to load the spots
        Runnable getSpotsRunnable = new Runnable() {
            @Override
            public void run() {
                // The data source is opened and closed on the worker thread. The All tab asks for
                // near spots by centre with a limit of 200; the Mine tab ignores the centre and
                // filters the user's spots by name.
                SpotDataSource sds = new SpotDataSource(getActivity());
                sds.open();

                ArrayList<Spot> spots = null;
                switch (selectedTab) {
                    case ALL_TAB_SELECTED:
                        spots = sds.getAllNearSpotsWithLimitAndName(center.latitude, center.longitude, searchText, 200);
                        break;
                    case MINE_TAB_SELECTED:
                        spots = sds.getAllMySpotsWithoutDeletedAndName(searchText);
                        break;
                }

                sds.close();

                // `obtainMessage(what, obj)` packs the generation and the list, so the handler can
                // check whether the result is still current.
                getSitesDoneHandler.sendMessage(getSitesDoneHandler.obtainMessage(generation, spots));
            }
        };

        // loads the spots on a background thread
        new Thread(getSpotsRunnable).start();
    }

    private void setCorrespondingPins() {
        Log.d(TAG, "setCorrespondingPins " + inSiteLoop + " " + getPinsInWaitingStatus);

        // When a draw and its animation are already in progress, this call only records that
        // another draw is wanted.
        if (!inSiteLoop) {
            if (map != null) {
                // All markers and the lookup map are cleared together, so every marker in the
                // lookup map is on the current map.
                map.clear();
                markerSpotHashMap.clear();

                // Pins come from the adapter's items, not from the field `mSpotList`, which this
                // local hides. An empty list leaves the map cleared and `inSiteLoop` unset.
                ArrayList<Spot> mSpotList = mAdapter.getItems();

                if (mSpotList.size() > 0) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    boolean atLeastOneSpot = false;

                    // The flag is set before any marker is added and is cleared only through
                    // `resetInSiteLoop`, on every branch below.
                    inSiteLoop = true;
                    for (Spot site : mSpotList) {
                        // Spots without coordinates stay in the list but get no pin and do not
                        // count towards the camera bounds.
                        if (site.getLatitude() != null && site.getLongitude() != null) {
                            atLeastOneSpot = true;
                            LatLng markerLatLng = new LatLng(site.getLatitude(), site.getLongitude());
                            // Pin colours are green for the user's own spots, violet when
                            // `getIsPrivate` matches the master id from `Util`, and red for all
                            // others.
                            final MarkerOptions markerOptions = new MarkerOptions()
                                    .position(markerLatLng)
                                    .title(site.getName());

                            // set pin color
                            if (site.isMine()) {
                                markerOptions
                                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                            } else if (site.getIsPrivate() != null && site.getIsPrivate().equals(Util.getMasterId(getContext()))) {
                                markerOptions
                                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET));
                            } else {
                                markerOptions
                                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                            }

                            Marker m = map.addMarker(markerOptions);
                            builder.include(markerLatLng);
                            markerSpotHashMap.put(m, site);
                        }
                    }

                    // The camera fits the pins when the map is loaded and the user has not dragged
                    // it, or whenever search text is present, in both cases only if at least one
                    // pin was placed.
                    if ((mapIsLoaded && atLeastOneSpot && !userChangedMap ) || (atLeastOneSpot && !search.getText().toString().isEmpty())) {

                        Log.d(TAG, "setCorrespondingPins doAnimation");

                        LatLngBounds bounds = builder.build();

                        // The 200 px padding keeps the outermost pins away from the map edges
                        // after the fit.
                        int padding = 200; // offset from edges of the map in pixels
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

                        // While the flag is set on the map fragment, it knows the camera motion
                        // comes from code. Both finish and cancel clear it, so an interrupted
                        // animation does not leave it set.
                        mMapFragment.setAnimationInAction(true);

                        map.animateCamera(cu, new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                                mMapFragment.setAnimationInAction(false);
                                resetInSiteLoop();
                            }

                            @Override
                            public void onCancel() {
                                mMapFragment.setAnimationInAction(false);
                                resetInSiteLoop();
                            }
                        });
                    } else {
                        // Without an animation the guard is released at once, so a waiting redraw
                        // runs now.
                        resetInSiteLoop();
                    }
                }
            }
        } else {
            // The spinner is hidden below even in this case, although the waiting redraw has not
            // run yet.
            getPinsInWaitingStatus = true;
        }
        activityIndicator.setVisibility(View.GONE);
    }

    /**
     * Only one waiting redraw is kept, however many were asked for during the animation, and it
     * reads the adapter as it is when the animation ends.
     */
    private void resetInSiteLoop() {
        inSiteLoop = false;
        if (getPinsInWaitingStatus) {
            getPinsInWaitingStatus = false;
            setCorrespondingPins();
        }

    }


    @Override
    public void reactToLogin() {
        // The login fragment is shown or removed in the overlay, depending on the login state at
        // the time of the call.
        if (Util.isLoggedIn(getActivity())) {
            loginHelper.removeLoginFragment();
        } else {
            loginHelper.showLoginFragment();
        }
    }


    private void showLoginDialog() {
        Fragment prev = getChildFragmentManager().findFragmentByTag("LoginFragment");
        // The login fragment is added only if none with that tag is present, so repeat calls do
        // not stack copies.
        if (prev == null) {
            spotOverlay.setVisibility(View.VISIBLE);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.spot_overlay, new LoginFragment(), "LoginFragment")
                    .commit();
        }
    }

    @Override
    public void onItemsRefreshed(AsyncTaskResult.AsyncTaskResponseType asyncTaskResponseType) {
        Log.d(TAG, "onItemsRefreshed");
        // Each refresh event runs a new query for the current tab, search text and centre.
        getCorrespondingSpots();
    }

    @Override
    public void showProgress(int operation, String msg) {
        // Progress is passed to the host only if it implements `ProgressMainListener`; otherwise
        // it is ignored.
        if (progressMainListener != null) {
            progressMainListener.showProgress(msg);
        }
    }

    @Override
    public void setProgressMax(int _max) {
    }

    @Override
    public void setProgressBar(int _progress) {
    }

    @Override
    public void hideProgress() {
        if (progressMainListener != null) {
            progressMainListener.hideProgress();
        }
    }

    @Override
    public void closeOverlay() {
        // The pop runs only while the editor is present, so calling this from `onPause`,
        // `saveSite` or a QR result with no overlay open does nothing.
        Fragment prev2 = getChildFragmentManager().findFragmentByTag("SiteAddEditFragment");
        if (prev2 != null) {
            getChildFragmentManager().popBackStack();
            spotOverlay.setVisibility(View.GONE);
            Log.d(TAG, "closeOverlay done");
        }
    }

    @Override
    public void editSite(String siteIdStr) {
        Log.d(TAG, "editSite " + siteIdStr);

        // The keyboard is hidden first, so it does not cover the editor; with no focused view
        // there is nothing to hide.
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            inputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // A null id opens the editor for a new site, as the add button does. The editor is put on
        // the back stack so that `closeOverlay` can remove it with a pop.
        spotOverlay.setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction()
                .add(R.id.spot_overlay, SiteAddEditFragment.newInstance(siteIdStr, fromDive), "SiteAddEditFragment")
                .addToBackStack("SiteAddEditFragment")
                .commit();
    }

    @Override
    public void saveSite(Spot site, boolean hasChanged) {
        Log.d(TAG, "saveSite " + site.getBestAvailableId());

        closeOverlay();

        // The overlay is closed either way, but a sync is started only for changed sites, with
        // this fragment passed to the handler.
        if (hasChanged) {
            SpotSyncHandler handler = new SpotSyncHandler(getActivity(), this);
            handler.saveJustOneSite(site);
        }
    }

    // forwards the selected site to the attached listener
    @Override
    public void selectSite(Spot site) {
        // The selection is dropped if the host does not implement the listener or has been
        // detached.
        if (mListener != null) {
            mListener.selectSite(site);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // `onCreateView`, which creates `loginHelper`, runs before `onStart`, so the helper
        // already exists here.
        if (!Util.isLoggedIn(getActivity())) {
            loginHelper.showLoginFragment();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The site-selection and progress listeners are optional and stay null if the host lacks
        // them; the QR listener is required.
        if (context instanceof SelectableSiteCallbackListener) {
            mListener = (SelectableSiteCallbackListener) context;
        }

        if (context instanceof ProgressMainListener) {
            progressMainListener = (ProgressMainListener) context;
        }

        if (context instanceof QRCodeInteractionListener) {
            qrCodeInteractionListener = (QRCodeInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement QRCodeInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();
        // Clearing the host references stops callbacks from reaching a host the fragment has been
        // detached from.
        mListener = null;
        qrCodeInteractionListener = null;
        progressMainListener = null;
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        // Closing the editor, clearing the drag flag and dropping the map make the next resume
        // start fresh: `initMap` asks for the map again, and the first results may fit the camera.
        this.closeOverlay();
        userChangedMap = false;
        map = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Login state is checked first, then the map is requested, then spots are queried. Pins
        // are drawn when both the query result and the map-loaded callback have run.
        reactToLogin();

        initMap();

        getCorrespondingSpots();

        super.onResume();
    }

    @Override
    public boolean onBackPressed() {
        Log.d(TAG, "onBackPressed ");
        return super.onBackPressed();
    }


    @Override
    public void qrCodeScanDone(String scanContent) {
        Log.d(TAG, "qrCodeScanDone " + scanContent);
        closeOverlay();
        // The scanned text is used as a site id and opens that site in the editor; a cancelled
        // scan only closes the overlay.
        if (scanContent != null) {
            editSite(scanContent);
        }
    }

    @Override
    public void locationAllowed() {
        Log.d(TAG, "locationAllowed");
        // This repeats the check from the map-loaded callback, once the permission is granted and
        // the map exists.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && map != null) {
            map.setMyLocationEnabled(true);
        }
    }

    @Override
    public void syncingInProgress() {
    }

    @Override
    public void syncValuesAvailable() {
        // New sync values start a new query; any query already running gets a lower generation and
        // its result is dropped.
        getCorrespondingSpots();
    }

    // implemented by a host that wants to receive the selected site
    public interface SelectableSiteCallbackListener {

        /**
         * `selectSite` forwards each spot the user picks to the host.
         */
        void selectSite(Spot site);
    }
}
