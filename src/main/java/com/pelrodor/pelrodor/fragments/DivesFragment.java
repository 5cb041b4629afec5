/*
 * Shows the user's dives either as a filterable list or as map pins, with a pair of tab buttons to
 * switch between them. isCurrentList picks the tab and doLayoutForTabs applies it, creating the
 * map child fragment on first use and requesting the GoogleMap asynchronously. setAdapter builds
 * the list adapter once the user is logged in and no sync is running. setCorrespondingPins redraws
 * markers only when both the adapter and the map exist, so whichever of the two arrives second
 * draws the pins. After a saved create or edit, a new sync is started, and onItemsRefreshed
 * rebuilds the adapter.
 */
package com.pelrodor.pelrodor.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.activity.DiveCreateEditActivity;
import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.adapter.DiveRowAdapter;
import com.pelrodor.pelrodor.db.SpotDataSource;
import com.pelrodor.pelrodor.handler.json.GeneralSyncHandler;
import com.pelrodor.pelrodor.listeners.ProgressMainListener;
import com.pelrodor.pelrodor.model.DiveForRow;
import com.pelrodor.pelrodor.model.Spot;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.TextValidator;
import com.pelrodor.pelrodor.util.Util;
import com.pelrodor.pelrodor.view.ClearableEditText;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers as several MainActivity listener types as well as map, overlay and progress callbacks.
 * Each callback only adjusts the shared flags and views below.
 */
public class DivesFragment extends Fragment implements MainActivity.LanguagesUpdatedListener, MainActivity.LocationAllowedListener, MainActivity.SyncValuesAvailableListener, OnMapReadyCallback, DivesStatsOverlayFragment.OnDivesStatsOverlayFragmentInteractionListener, ProgressInterface, MainActivity.LoggedInListener {
    private static final String TAG = "DivesFragment";
    @Bind(R.id.my_dives_search)
    ClearableEditText search;
    @Bind(R.id.my_dives_list_button)
    TextView listButton;
    @Bind(R.id.my_dives_map_button)
    TextView mapButton;
    @Bind(R.id.my_dives_list)
    ListView myDivesList;
    @Bind(R.id.my_dives_map)
    FrameLayout myDivesMap;
    @Bind(R.id.my_dives_map_count)
    TextView mapCount;
    @Bind(R.id.activity_indicator)
    RelativeLayout activityIndicator;
    private GoogleMap map;
    private LanguageHandler mLanguageHandler;
    private DiveRowAdapter mAdapter;
    /**
     * True while the list tab is shown and false for the map tab; doLayoutForTabs, setAdapter and
     * hideProgress read it to decide list visibility.
     */
    private boolean isCurrentList = true;
    /**
     * Maps each drawn marker to its dive so a tapped info window can open that dive;
     * setCorrespondingPins rebuilds it together with the markers.
     */
    private HashMap<Marker, DiveForRow> markerDiveHashMap = new HashMap<>();
    /**
     * Request code shared by the add button and marker taps; onActivityResult reacts only to this
     * code.
     */
    public static final int CREATE_DIVE_ACTIVITY = 373;
    private ProgressMainListener progressMainListener;
    /**
     * True from syncingInProgress until the next syncValuesAvailable, onItemsRefreshed or
     * onDetach; while it is set, setAdapter builds no adapter.
     */
    private boolean syncInProgress;

    @OnClick(R.id.my_dives_stats)
    public void onStatsClicked() {
        Log.d(TAG, "onStatsClicked");
        // Tagged so that onCloseOverlayClicked can find and remove it; it goes into the same
        // container the login fragment uses.
        getChildFragmentManager().beginTransaction().add(R.id.stats_overlay_fragment, new DivesStatsOverlayFragment(), "DivesStatsOverlayFragment").commit();
    }

    @OnClick(R.id.my_dives_add)
    public void onAddClicked() {
        Log.d(TAG, "onAddClicked");
        Intent myIntent = new Intent(getContext(), DiveCreateEditActivity.class);
        // Starts without a dive_sid extra, unlike a marker tap, and uses the shared request code
        // so a saved result triggers a sync.
        DivesFragment.this.startActivityForResult(myIntent, CREATE_DIVE_ACTIVITY);
    }

    @OnClick(R.id.my_dives_list_button)
    public void onListClicked() {
        Log.d(TAG, "onListClicked");
        // Relayouts only on a real tab change; tapping the active tab does nothing.
        if(!isCurrentList){
            isCurrentList = true;
            doLayoutForTabs();
        }
    }

    @OnClick(R.id.my_dives_map_button)
    public void onMapClicked() {
        Log.d(TAG, "onMapClicked");
        if(isCurrentList){
            isCurrentList = false;
            doLayoutForTabs();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dives2, container, false);
        // The view fields are filled here, so each of them is null before this call.
        ButterKnife.bind(this, view);
        // The cast requires the host to be MainActivity; any other host fails here with a
        // ClassCastException.
        mLanguageHandler = ((MainActivity) getActivity()).getLanguageHandler();
        // set text watcher to filter list by the edit text
        search.addTextChangedListener(new TextValidator(search) {
            @Override
            public void validate(TextView textView, String text) {
                // Empty text sends the filter back to all rows, as didClearText does.
                if (text != null) {
                    Log.d(TAG, "filter with " + text);
                    // Text typed before setAdapter has run is dropped, since there is no adapter
                    // to filter yet.
                    if (mAdapter != null) {
                        mAdapter.getFilter().filter(text);
                    }
                }
            }
        });
        // in case the clear current text clicker is clicked update list accordingly
        search.setListener(new ClearableEditText.Listener() {
            @Override
            public void didClearText() {
                if (mAdapter != null) {
                    mAdapter.getFilter().filter("");
                }
            }
        });

        // Applies localized texts right after binding, because reactToLanguageUpdate writes into
        // the bound views.
        reactToLanguageUpdate();
        return view;
    }

    @Override
    public void reactToLanguageUpdate(){
        // Without a language handler, the texts from the layout stay in place.
        if(mLanguageHandler != null){
            search.setHint(mLanguageHandler.getStringForKey("search"));
            listButton.setText(mLanguageHandler.getStringForKey("list"));
            mapButton.setText(mLanguageHandler.getStringForKey("map"));
        }
    }



    private void setAdapter(){
        Log.d(TAG, "setAdapter syncInProgress" + syncInProgress);
        // During a sync nothing happens here; syncValuesAvailable or onItemsRefreshed clears the
        // flag and calls back in. Each successful call replaces the adapter with a new one.
        if(!syncInProgress) {
            mAdapter = new DiveRowAdapter(getActivity(), this);
            myDivesList.setAdapter(mAdapter);
            // Visibility follows the current tab, undoing the GONE set by syncingInProgress or
            // showProgress.
            myDivesList.setVisibility(isCurrentList ? View.VISIBLE : View.GONE);
            activityIndicator.setVisibility(View.GONE);
            // Draws pins from the new adapter if the map already exists; otherwise onMapLoaded
            // draws them later.
            setCorrespondingPins();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "onMapReady");
        // Stored at once so doLayoutForTabs stops requesting the map, but the pins wait for
        // onMapLoaded.
        this.map = googleMap;
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Without fine location permission, the location layer stays off and a request is
                // made; locationAllowed turns it on later once the permission is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            5645);
                } else {
                    map.setMyLocationEnabled(true);
                }
                map.getUiSettings().setMapToolbarEnabled(false);
                // Bottom padding of 100 pixels moves the controls and the fitted camera bounds up
                // from the lower edge.
                map.setPadding(0, 0, 0, 100);
                setCorrespondingPins();
            }
        });

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Log.d(TAG, "onInfoWindowClick " + marker.getTitle() + " markerDiveHashMap " + markerDiveHashMap.size());
                // Only markers drawn by setCorrespondingPins have an entry here; the dive id goes
                // along as dive_sid so the activity is started for that dive.
                if (markerDiveHashMap.get(marker) != null) {
                    Intent intent = new Intent(getActivity(), DiveCreateEditActivity.class);
                    intent.putExtra("dive_sid", markerDiveHashMap.get(marker).getId());
                    startActivityForResult(intent, CREATE_DIVE_ACTIVITY);
                }
            }
        });
    }



    private void setCorrespondingPins(){
        Log.d(TAG, "doLayoutForTabs setCorrespondingPins");
        // Does nothing until both the map and an adapter exist; whichever of setAdapter and
        // onMapLoaded runs second draws the pins.
        if(map != null && mAdapter != null){
            // remove pins of an earlier call so they are not added twice
            map.clear();
            markerDiveHashMap.clear();
            ArrayList<DiveForRow> dives = mAdapter.getDives();
            Log.d(TAG, "doLayoutForTabs dives.size() " + dives.size());
            if(dives.size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                boolean atLeastOneSpot = false;
                for (DiveForRow dive : dives) {
                    // Dives without a site get no pin, and a spot lookup that returns null or
                    // lacks either coordinate is skipped too.
                    if(dive.getSite() != null) {
                        // A data source is opened and closed for every dive that has a site, on
                        // the calling thread.
                        SpotDataSource sds = new SpotDataSource(getActivity());
                        sds.open();
                        Spot spot = sds.getSpotBySTId(dive.getSiteId());
                        sds.close();
                        if (spot != null && spot.getLatitude() != null && spot.getLongitude() != null) {
                            atLeastOneSpot = true;
                            LatLng marker = new LatLng(spot.getLatitude(), spot.getLongitude());
                            Marker m = map.addMarker(new MarkerOptions().position(marker).title(spot.getName()));
                            builder.include(marker);
                            markerDiveHashMap.put(m, dive);
                        }
                    }
                }
                // Shows pinned dives against all adapter rows: for example, 5 rows of which 3 have
                // a located spot give "3 <first part> 5 <second part>". With no dives this line is
                // skipped, and the previous count text stays.
                mapCount.setText(markerDiveHashMap.size() + " " + mLanguageHandler.getStringForKey("map_count_first_part") + " " + mAdapter.getCount() + " " + mLanguageHandler.getStringForKey("map_count_second_part"));
                // LatLngBounds.Builder.build throws when nothing was included, so the flag guards
                // it; the camera is fitted only to spots actually pinned.
                if(atLeastOneSpot) {
                    LatLngBounds bounds = builder.build();
                    int padding = 20; // offset from edges of the map in pixels
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    map.animateCamera(cu);
                }
            }
        }

    }

    /**
     * Applies isCurrentList to visibility and tab styling. Every call restyles both buttons even
     * when nothing changed, as happens on each onResume.
     */
    private void doLayoutForTabs(){
        Log.d(TAG, "doLayoutForTabs " + isCurrentList);
        if(!isCurrentList){
            // Looks up the map under the container id so the child fragment is created only once;
            // getMapAsync is called on the new instance directly, without waiting for the
            // asynchronous replace to commit.
            SupportMapFragment mSupportMapFragment = (SupportMapFragment) getChildFragmentManager()
                            .findFragmentById(R.id.my_dives_map);
            if (mSupportMapFragment == null) {
                mSupportMapFragment = SupportMapFragment.newInstance();
                getChildFragmentManager().beginTransaction().replace(R.id.my_dives_map, mSupportMapFragment).commit();
            }
            // Once onMapReady has stored the map, no further map request is made.
            if (mSupportMapFragment != null && map == null) {
                mSupportMapFragment.getMapAsync(this);
            }
            myDivesMap.setVisibility(View.VISIBLE);
            mapCount.setVisibility(View.VISIBLE);
            myDivesList.setVisibility(View.GONE);
            // The background swaps keep the view padding, so switching the active tab does not
            // shift its text.
            Util.updateBackgroundResourceWithRetainedPadding(listButton, R.drawable.tabbar_left);
            listButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            Util.updateBackgroundResourceWithRetainedPadding(mapButton, R.drawable.tabbar_right_active);
            mapButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            // Dont have to add any views here, just replace it with map
        }else{
            Util.updateBackgroundResourceWithRetainedPadding(listButton, R.drawable.tabbar_left_active);
            listButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            Util.updateBackgroundResourceWithRetainedPadding(mapButton, R.drawable.tabbar_right);
            mapButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));

            myDivesMap.setVisibility(View.GONE);;
            mapCount.setVisibility(View.GONE);
            myDivesList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCloseOverlayClicked() {
        // Removes the stats overlay by its tag and does nothing if it is not shown.
        if(getChildFragmentManager().findFragmentByTag("DivesStatsOverlayFragment") != null) {
            getChildFragmentManager().beginTransaction().
                    remove(getChildFragmentManager().findFragmentByTag("DivesStatsOverlayFragment")).commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Login is checked again in onResume through reactToLogin; showLoginDialog adds the dialog
        // only if none is found under its tag.
        if(!Util.isLoggedIn(getActivity())) {
            showLoginDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // Login runs first, so a logged-in user gets an adapter before the tab layout is applied.
        reactToLogin();
        doLayoutForTabs();
    }


    @Override
    public void reactToLogin(){
        Log.d(TAG, "reactToLogin");
        if(Util.isLoggedIn(getActivity())){
            // Removes the login overlay once the user is logged in, then fills the list.
            if(getChildFragmentManager().findFragmentByTag("LoginFragment") != null) {
                getChildFragmentManager().beginTransaction().
                        remove(getChildFragmentManager().findFragmentByTag("LoginFragment")).commit();
            }
            setAdapter();
        }else{
            showLoginDialog();
        }
    }

    private void showLoginDialog(){
        if(getChildFragmentManager().findFragmentByTag("LoginFragment") == null) {
            getChildFragmentManager().beginTransaction().add(R.id.stats_overlay_fragment, new LoginFragment(), "LoginFragment").commit();
        }
    }

    @Override
    public void onItemsRefreshed(AsyncTaskResult.AsyncTaskResponseType taskResponseType) {
        Log.d(TAG, "onItemsRefreshed");
        // The flag must be cleared first; otherwise setAdapter would return without rebuilding.
        syncInProgress = false;
        setAdapter();
    }

    @Override
    public void showProgress(int style, String title) {
        Log.d(TAG, "showProgress " + title );
        // Only the list is hidden; hideProgress restores it according to the current tab.
        myDivesList.setVisibility(View.GONE);
        if (progressMainListener != null) {
            progressMainListener.showProgress(title);
        }
    }

    @Override
    public void hideProgress() {
        Log.d(TAG, "hideProgress");
        myDivesList.setVisibility(isCurrentList ? View.VISIBLE : View.GONE);
        activityIndicator.setVisibility(View.GONE);
        if (progressMainListener != null) {
            progressMainListener.hideProgress();
        }
    }

    /**
     * Progress amounts are ignored; only showing and hiding progress affect this fragment.
     */
    @Override
    public void setProgressMax(int _max) {

    }

    @Override
    public void setProgressBar(int _progress) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
        if (requestCode == CREATE_DIVE_ACTIVITY) {
            // Only a saved result refreshes. The indicator stays visible until setAdapter or
            // hideProgress hides it, and this fragment is passed to the handler.
            if(resultCode == Activity.RESULT_OK){
                Log.d(TAG, "onActivityResult refresh dives");
                activityIndicator.setVisibility(View.VISIBLE);
                new GeneralSyncHandler(getActivity(), this).startSyncing();
            }
        }
    }

    @Override
    public void locationAllowed() {
        Log.d(TAG, "locationAllowed");
        // Checks the permission again and needs the map to exist; if the map is not ready yet,
        // onMapLoaded makes the same check.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if(map != null) {
                map.setMyLocationEnabled(true);
            }
        }
    }

    @Override
    public void syncingInProgress() {
        Log.d(TAG, "syncingInProgress ");
        // Hides the list and shows the indicator until the sync values arrive and setAdapter runs.
        syncInProgress = true;
        myDivesList.setVisibility(View.GONE);
        activityIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void syncValuesAvailable() {
        Log.d(TAG, "syncValuesAvailable " );
        syncInProgress = false;
        setAdapter();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is optional as a progress listener; if it does not implement the interface,
        // progress calls only change this fragment's views.
        if (context instanceof ProgressMainListener) {
            progressMainListener = (ProgressMainListener) context;
        }
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();
        // Reset so that after a later attach, setAdapter is not blocked by a sync whose end was
        // never reported here.
        syncInProgress = false;
        progressMainListener = null;
    }
}
