/*
 * Shows a scrollable video list. When the network state reports internet, the list is downloaded
 * as JSON from a remote service; otherwise it comes from a locally cached copy. onCreateView wires
 * the views, registers for network changes and triggers the first load, and onResume, the refresh
 * button and every non-pending network change all go through refreshListView, which chooses
 * between download and cache. A successful download replaces the adapter and writes the array back
 * to the cache on a background thread, so the offline path shows the last list that loaded. The
 * listener added in onCreateView is removed in onDestroyView, so those two calls must stay paired.
 */
package com.pelrodor.pelrodor.fragments;

import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelrodor.pelrodor.PelroDorApplication;
import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.adapter.VideoListAdapter;
import com.pelrodor.pelrodor.listeners.INetworkChangedListener;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.LoginHelper;
import com.pelrodor.pelrodor.util.NetworkUtils;
import com.pelrodor.pelrodor.util.Util;
import com.pelrodor.pelrodor.util.VideoListCache;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class VideosFragment extends Fragment implements
        View.OnClickListener, MainActivity.LanguagesUpdatedListener, INetworkChangedListener, MainActivity.LoggedInListener{

    /**
     * The server base comes from the "pelrodor.server" system property and falls back to the
     * default host when that property is unset.
     */
    public final String URL = System.getProperty("pelrodor.server", "https://www.videoservice.example") + "/service/appservice2016.php?ssiapp=APP_ID&what=get_videolist";
    private final String TAG = VideosFragment.class.getSimpleName();

    public LoginHelper loginHelper;
    private VideoListAdapter adapter;
    private FragmentManager fm;
    private RecyclerView recyclerList;
    private RecyclerView.LayoutManager layoutManager;
    private ImageButton refreshListButton;
    private FrameLayout videoOverlay;
    /**
     * Starts as an empty array, so the cache path can build an adapter even before any download or
     * cache read has produced data.
     */
    private JsonArray jsonArray = new JsonArray();
    private JsonElement jsonCache;
    private String jsonString;
    private LanguageHandler mLanguageHandler;
    private NetworkUtils mNetworkUtils;
    private Button offlineButton;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.playlist_fragment, container, false);
        fm = getFragmentManager();

        // When the host activity is not a MainActivity the cast throws and is caught, so the view
        // still builds but mLanguageHandler stays null; onClick and reactToLanguageUpdate check
        // for that.
        try {
            MainActivity activity = (MainActivity) getActivity();
            mLanguageHandler = activity.getLanguageHandler();
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch (ClassCastException e){
            e.printStackTrace();
        }

        initFields(rootView);
        PelroDorApplication application = (PelroDorApplication) getActivity().getApplication();
        mNetworkUtils = application.getNetworkUtils();
        mNetworkUtils.addNetworkChangedListener(this);
        // Must come after initFields and the mNetworkUtils assignment above, because
        // refreshListView uses progressBar, offlineButton and mNetworkUtils.
        refreshListView();
        reactToLanguageUpdate();
        return rootView;
    }

    public LanguageHandler getLanguageHandler(){
        return mLanguageHandler;
    }

    @Override public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");
        // Runs on every resume, not only the first one. The offline button here follows
        // Util.isInternetAvailable rather than the NetworkUtils state that refreshListView uses.
        refreshListView();
        if(Util.isInternetAvailable(getActivity())){
            offlineButton.setVisibility(View.GONE);
        }else{
            offlineButton.setVisibility(View.VISIBLE);
        }
    }

    protected void initFields(View rootView){
        videoOverlay = (FrameLayout) rootView.findViewById(R.id.video_overlay);
        // fm must already be assigned, as onCreateView does before calling initFields, because the
        // login fragment is placed into the overlay container through it.
        loginHelper = new LoginHelper(videoOverlay, fm, R.id.video_overlay);
        recyclerList = (RecyclerView) rootView.findViewById(R.id.videos_listView);
        refreshListButton = (ImageButton) rootView.findViewById(R.id.ib_videos_refresh);
        refreshListButton.setOnClickListener(this);
        offlineButton = (Button) rootView.findViewById(R.id.videos_btn_offline);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/EurostileNextLTPro-SmBd.otf");
        offlineButton.setTypeface(tf);
        progressBar = (ProgressBar) rootView.findViewById(R.id.videos_progressbar);

        // With change animations off, an in-place item update redraws the row directly instead of
        // cross-fading it.
        RecyclerView.ItemAnimator animator = recyclerList.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        recyclerList.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recyclerList.setLayoutManager(layoutManager);
    }

    protected void readJsonFromUrl(){
        Log.v(TAG, "readJsonFromUrl");
        new Thread() {
            @Override
            public void run() {
                Ion.with(getActivity())
                        .load(URL)
                        .asJsonArray()
                        .setCallback(new FutureCallback<JsonArray>() {
                            @Override
                            public void onCompleted(Exception e, JsonArray result) {
                                // A null result means the load failed, and e holds the cause.
                                if (result != null) {
                                    Log.v(TAG, "JsonArray is available");
                                    jsonArray = result;
                                    // setNewAdapter must run before cacheJson, which reads the
                                    // array back from the adapter it creates.
                                    setNewAdapter();
                                    cacheJson();
                                    progressBar.setVisibility(View.GONE);
                                } else {
                                    Log.v(TAG, "JsonArray isn't available", e);
                                    // While the state is still PENDING the spinner stays visible,
                                    // because a later non-pending state reaches networkChanged and
                                    // starts another refresh that hides it.
                                    if(mNetworkUtils.getNetworkState() != NetworkUtils.NetworkState.PENDING){
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
            }
        }.start();
    }

    protected void cacheJson(){
        Log.v(TAG, "cacheJson");
        // The string is built on the calling thread, and only the file write runs on the new
        // thread.
        jsonString = adapter.jsonArray.toString();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                VideoListCache.saveJson(getContext(), jsonString);
            }
        });
        t.start();
    }

    @Override
    public void onClick(View v) {
        Log.v(TAG, "onClick");
        switch (v.getId()) {
            case (R.id.ib_videos_refresh):
                refreshListView();
                final String refreshingString;
                // Without a language handler the toast still appears, but with empty text.
                if(mLanguageHandler != null){
                    refreshingString =
                            mLanguageHandler.getStringForKey("HOME_REFRESHING");
                }else{
                    refreshingString = "";
                }
                Toast.makeText(getActivity(), refreshingString, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void reactToLanguageUpdate() {
        if(mLanguageHandler != null){
            offlineButton
                    .setText(mLanguageHandler.getStringForKey("offline"));
        }else{
            Log.v(TAG, "LanguageHandler is null");
        }
    }

    /**
     * Replaces the whole adapter instead of updating the existing one, so the list shows exactly
     * the downloaded array.
     */
    private void setNewAdapter(){
        adapter = new VideoListAdapter(VideosFragment.this, jsonArray);
        recyclerList.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
    }

    protected void setAdapterFromCache(){
        Log.v(TAG, "setAdapterFromCache");
        jsonCache = VideoListCache.readJson(getContext());
        // A cached value that is not an array leaves jsonArray as it was, which before any
        // successful load is empty.
        if(jsonCache.isJsonArray())
            jsonArray = jsonCache.getAsJsonArray();
        // The first cache load creates the adapter, and later ones hand the new array to the
        // existing adapter. In both cases notifyDataSetChanged then redraws every row.
        if(adapter == null){
            adapter = new VideoListAdapter(VideosFragment.this, jsonArray);
            recyclerList.setAdapter(adapter);
        }else{
            adapter.updateJsonArray(jsonArray);
        }
        adapter.notifyDataSetChanged();
    }

    protected void refreshListView(){
        Log.d(TAG, "refreshListView");
        // No refresh happens while the adapter reports a running download, so the list is not
        // swapped out under it. With no adapter yet, the refresh always proceeds.
        if(adapter == null || !adapter.runningDownload){
            // Only the INTERNET state downloads. PENDING and every other state take the cache
            // branch.
            if (mNetworkUtils.getNetworkState() == NetworkUtils.NetworkState.INTERNET) {
                Log.d(TAG,"refreshListView: INTERNET");
                if (offlineButton != null) {
                    offlineButton.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.VISIBLE);
                readJsonFromUrl();
            } else {
                Log.d(TAG,"refreshListView: NO INTERNET ");
                if (offlineButton != null) {
                    offlineButton.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.GONE);
                setAdapterFromCache();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void networkChanged(NetworkUtils.NetworkState networkState) {
        // PENDING is ignored. For example, going from INTERNET to PENDING does nothing, and the
        // next non-pending state then triggers a single refresh.
        if(networkState != NetworkUtils.NetworkState.PENDING){
            Log.v(TAG, "Network state has changed");
            refreshListView();
        }
    }

    @Override
    public void onStart() {
        Log.v(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removal pairs with the registration in onCreateView, so no network callbacks reach this
        // fragment after its views are gone.
        mNetworkUtils.removeNetworkChangedListener(this);
    }

    @Override
    public void reactToLogin() {
        Log.d(TAG, "reactToLogin");
        // Reacts to login changes: the login overlay is removed when the user is logged in and
        // shown otherwise.
        if(Util.isLoggedIn(getActivity())){
            Log.v(TAG, "User is logged in");
            loginHelper.removeLoginFragment();
        }else{
            Log.v(TAG, "User is NOT logged in");
            loginHelper.showLoginFragment();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Let the adapter refresh its download state once the permission is granted
        if (requestCode == 25335){
            // Only the first grant result is checked, and an empty result array, as on a cancelled
            // request, leaves the download state untouched.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                JsonArray tempJsonArray = adapter.tempJsonArray;
                adapter.updateDownloadStatus();
            }
        }
    }
}
