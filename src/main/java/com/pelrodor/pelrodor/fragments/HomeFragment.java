/*
 * Hosts the news page in a WebView, with a header image, a header bar, a refresh button, an
 * offline button and a progress indicator around it. onCreateView looks up the views, configures
 * the WebView clients, loads the news URL, sizes the header for the current orientation and
 * registers for network changes. Refresh clicks and network changes go through refreshWebView,
 * which reloads the page. HomeWebViewClient keeps navigation on the news page and answers requests
 * through UrlCache. HomeWebChromeClient swaps the page for a fullscreen container while a custom
 * view such as a video is shown; mCustomView tracks that state for rotation, onStop and back
 * handling.
 */
package com.pelrodor.pelrodor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelrodor.pelrodor.PelroDorApplication;
import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.listeners.INetworkChangedListener;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.NetworkUtils;
import com.pelrodor.pelrodor.util.UrlCache;
import com.pelrodor.pelrodor.util.Util;
import com.pelrodor.pelrodor.view.HalfSquareImageView;

/**
 * The host activity calls reactToRotation and reactToLanguageUpdate through the MainActivity
 * listener interfaces, and NetworkUtils calls networkChanged once the fragment is registered.
 */
public class HomeFragment extends Fragment implements android.view.View.OnClickListener, MainActivity.RotationDetectedListener, MainActivity.LanguagesUpdatedListener, INetworkChangedListener {

    private static final String TAG = "HomeFragment";
    /**
     * Set together with mCustomView in onShowCustomView and called in onHideCustomView so the
     * WebView learns that the fullscreen view is gone.
     */
    private WebChromeClient.CustomViewCallback  mCustomViewCallback;
    private Button mOfflineButton;
    private ProgressBar activityIndicator;
    private HomeWebViewClient mWebViewClient;
    private HomeWebChromeClient mWebChromeClient;
    /**
     * Non-null exactly while a fullscreen custom view is attached to mCustomViewContainer;
     * inCustomView reads it.
     */
    private View mCustomView;
    private FrameLayout mCustomViewContainer;
    private RelativeLayout mWebViewContainer;
    private LinearLayout mHeaderBar;
    private WebView mWebView;
    private HalfSquareImageView mHeaderImage;
    private ImageButton mRefreshButton;
    private NetworkUtils mNetworkUtils;
    private LanguageHandler mLanguageHandler;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.home_fragment, container, false);

        // If the host is not a MainActivity, the exception is only printed and mLanguageHandler
        // stays null, so every later use checks it first.
        try {
            MainActivity activity = (MainActivity) getActivity();
            mLanguageHandler = activity.getLanguageHandler();

        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }


        // Order matters: populateFields uses mWebView and mOfflineButton, and reactToRotation uses
        // mHeaderImage and mHeaderBar, all of which initFields looks up first.
        initFields(view);
        populateFields();
        reactToRotation();
        PelroDorApplication application = (PelroDorApplication)getActivity().getApplication();
        mNetworkUtils = application.getNetworkUtils();
        // Paired with removeNetworkChangedListener in onDestroyView, so network callbacks stop
        // once this view is torn down.
        mNetworkUtils.addNetworkChangedListener(this);


        return view;
    }

    @Override
    public void reactToLanguageUpdate() {
        // Without a language handler the offline button keeps the text from its layout.
        if (mLanguageHandler != null) {
            mOfflineButton.setText(mLanguageHandler.getStringForKey("offline"));
        }
    }

    @Override
    public void reactToRotation() {
        // While fullscreen the header image stays hidden; onHideCustomView restores it for the
        // orientation in effect at that time.
        if (!inCustomView()) {
            mHeaderImage.setVisibility(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
        }

        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // If the theme has no actionBarSize, the height stays 0 and the header bar collapses.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        // The header bar is one action bar tall with a 10 px bottom margin. For example, 56dp at
        // density 2 gives 112 px. In landscape it also gets a 112 px top margin, which pushes it
        // below the action bar area.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, actionBarHeight);
            lp.setMargins(0,actionBarHeight,0,10);
            mHeaderBar.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, actionBarHeight);
            lp.setMargins(0,0,0,10);
            mHeaderBar.setLayoutParams(lp);
        }
    }

    private void initFields(View _rootView) {
        mHeaderImage = ((HalfSquareImageView)_rootView.findViewById(R.id.home_hsiv_header_image));
        mHeaderImage.setVisibility(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
        mHeaderBar = (LinearLayout) _rootView.findViewById(R.id.home_ll_header_bar);

        mRefreshButton = (ImageButton)_rootView.findViewById(R.id.home_ib_refresh);
        mRefreshButton.setOnClickListener(this);
        mOfflineButton = (Button) _rootView.findViewById(R.id.home_btn_offline);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/EurostileNextLTPro-SmBd.otf");
        mOfflineButton.setTypeface(tf);
        mWebView = (WebView) _rootView.findViewById(R.id.home_wv_news);
        mWebViewContainer = (RelativeLayout) _rootView.findViewById(R.id.home_rl_container);
        mCustomViewContainer = (FrameLayout) _rootView.findViewById(R.id.home_fl_fullscreen);
        activityIndicator = (ProgressBar) _rootView.findViewById(R.id.activity_indicator);
    }

    private void populateFields() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebViewClient = new HomeWebViewClient(getActivity());
        mWebView.setWebViewClient(mWebViewClient);

        mWebChromeClient = new HomeWebChromeClient();
        mWebView.setWebChromeClient(mWebChromeClient);

        // The page loads here, before mNetworkUtils is assigned at the end of onCreateView.
        mWebView.loadUrl(Util.getNewsURI(getActivity().getApplicationContext()));
        reactToLanguageUpdate();
    }

    public boolean inCustomView() {
        return (mCustomView != null);
    }

    public void hideCustomView() {
        mWebChromeClient.onHideCustomView();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();

        // When online, the WebView is made visible as well, in case onReceivedError had hidden it.
        // When offline, only the button is shown.
        if (!Util.isInternetAvailable(getActivity())) {
            mOfflineButton.setVisibility(View.VISIBLE);
        } else {
            mOfflineButton.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaves fullscreen when the fragment stops, so the custom view is detached and its
        // callback is notified.
        if (inCustomView()) {
            hideCustomView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mNetworkUtils.removeNetworkChangedListener(this);
    }

    public boolean onFragmentKeyDown(int keyCode, KeyEvent event){
        // Any key other than back, or back with no fullscreen view, goes to the activity's
        // onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && inCustomView()) {
            hideCustomView();
        }
        else {
            getActivity().onBackPressed(); }

        // Always reports the key as handled.
        return true;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_ib_refresh: {
                refreshWebView();

                // If there is no language handler, the toast shows an empty string.
                String refreshingString = "";
                if (mLanguageHandler != null) {
                    refreshingString = mLanguageHandler.getStringForKey("HOME_REFRESHING");
                }
                Toast.makeText(getActivity(), refreshingString, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    private void refreshWebView() {
        Log.d(TAG, "refreshWebView " + Util.getNewsURI(getActivity().getApplicationContext()));
        // The null check keeps refreshWebView from touching the views before initFields has run.
        if (mOfflineButton != null) {
            // Online: the indicator shows until shouldInterceptRequest hides it. Otherwise the
            // offline button shows, and the page is still reloaded so UrlCache can answer from
            // what it holds.
            if (mNetworkUtils.getNetworkState() == NetworkUtils.NetworkState.INTERNET) {
                Log.d(TAG, "refreshWebView INTERNET");
                mOfflineButton.setVisibility(View.GONE);
                activityIndicator.setVisibility(View.VISIBLE);
            } else {
                Log.d(TAG, "refreshWebView NO INTERNET ");
                mOfflineButton.setVisibility(View.VISIBLE);
                activityIndicator.setVisibility(View.GONE);
            }

            mWebView.loadUrl(Util.getNewsURI(getActivity().getApplicationContext()));
        }
    }

    class HomeWebViewClient extends WebViewClient {

        private Activity activity = null;
        private UrlCache urlCache = null;
        public HomeWebViewClient(Activity activity) {
            Log.d(TAG, "HomeWebViewClient");
            this.activity = activity;
            urlCache = new UrlCache(activity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "HomeWebViewClient::shouldOverrideUrlLoading");
            boolean overridden = false;

            String willLoadURL = url;
            String shouldLocallyLoadURL = Util.getNewsURI(getActivity().getApplicationContext());

            willLoadURL = willLoadURL.replaceAll("http://", "").replaceAll("https://", "");
            shouldLocallyLoadURL = shouldLocallyLoadURL.replaceAll("http://", "").replaceAll("https://", "");

            // anything other than the news page is opened externally
            if (!willLoadURL.equalsIgnoreCase(shouldLocallyLoadURL)) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                overridden = true;
            } else {
                // For the news page itself this defers to WebViewClient's default, which returns
                // false and lets the WebView load it.
                overridden = super.shouldOverrideUrlLoading(view, url);
            }

            return overridden;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Log.d(TAG, "HomeWebViewClient::shouldInterceptRequest");

            // Called for every request, subresources included, off the UI thread. UrlCache is told
            // whether the network is up, and its response, null or not, is handed straight to the
            // WebView.
            WebResourceResponse webResourceResponse = urlCache.load(url, (mNetworkUtils.getNetworkState() == NetworkUtils.NetworkState.INTERNET));
            Log.d(TAG, "HomeWebViewClient::shouldInterceptRequest webResourceResponse " + webResourceResponse + " mNetworkUtils.getNetworkState() " + mNetworkUtils.getNetworkState());

            // View changes must happen on the UI thread, so they are posted to the activity. The
            // first request reveals the page and hides the spinner.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.setVisibility(View.VISIBLE);
                    activityIndicator.setVisibility(View.GONE);

                }
            });

            return webResourceResponse;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d(TAG,  "HomeWebViewClient::onReceivedError errorCode: " + errorCode + " failingUrl: " + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The page stays hidden behind the spinner until a later request reaches
            // shouldInterceptRequest again.
            mWebView.setVisibility(View.INVISIBLE);
            activityIndicator.setVisibility(View.VISIBLE);
        }
    }

    class HomeWebChromeClient extends WebChromeClient {
        private View mVideoProgressView;

        public HomeWebChromeClient() {
            super();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (mCustomView != null) { // if a view already exists then immediately terminate the new one
                callback.onCustomViewHidden();
                return;
            }

            // From here on inCustomView is true, and the header, header bar and page stay hidden
            // until onHideCustomView.
            mCustomView = view;
            mHeaderImage.setVisibility(View.GONE);
            mHeaderBar.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
            mWebViewContainer.setVisibility(View.GONE);
            mCustomViewContainer.setVisibility(View.VISIBLE);
            mCustomViewContainer.addView(view);
            mCustomViewCallback = callback;
        }

        @Override
        public View getVideoLoadingProgressView() {

            // Inflated once on first request, then the same view is reused for later videos.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // A call with no custom view showing, for example a second hideCustomView, does
            // nothing beyond the superclass call.
            if (mCustomView == null) {
                return;
            }

            mHeaderImage.setVisibility(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
            mHeaderBar.setVisibility(View.VISIBLE);
            mWebViewContainer.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.VISIBLE);
            mCustomViewContainer.setVisibility(View.GONE);
            mCustomView.setVisibility(View.GONE);

            // Remove the custom view from its container.
            mCustomViewContainer.removeView(mCustomView);
            // The callback runs only after the view is removed from its container, and mCustomView
            // is cleared last, so inCustomView stays true until the swap back is complete.
            mCustomViewCallback.onCustomViewHidden();
            mCustomView = null;
        }
    }

    @Override
    public void networkChanged(NetworkUtils.NetworkState networkState) {
        // PENDING is skipped; every other state, online or not, triggers a reload through
        // refreshWebView.
        if (networkState != NetworkUtils.NetworkState.PENDING) {
            refreshWebView();
        }
    }
}
