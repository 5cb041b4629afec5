/*
 * Shows a searchable list of shops, loaded first around the device's last known location and later
 * by name near that location or by address. onCreateView wires the views and builds a Google API
 * client; onStart connects it and subscribes to network changes, and onStop undoes both. The first
 * onConnected per created view runs the default location search, and the ShopAdapter, given this
 * fragment as its ShopsInterface, is asked to refetch items. Searches requested while the network
 * state is undecided are flagged and rerun from networkChanged. MainActivity drives rotation and
 * language updates of the header and labels.
 */
package com.pelrodor.pelrodor.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrodor.pelrodor.PelroDorApplication;
import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.activity.ShopShowActivity;
import com.pelrodor.pelrodor.activity.ShopsMapActivity;
import com.pelrodor.pelrodor.adapter.ShopAdapter;
import com.pelrodor.pelrodor.listeners.INetworkChangedListener;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.NetworkUtils;
import com.pelrodor.pelrodor.view.ClearableEditText;
import com.pelrodor.pelrodor.view.HalfSquareImageView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class ShopsFragment extends Fragment implements
		ShopsInterface,
		GenericConfirmDialogFragment.GenericDialogListener,
		View.OnClickListener,
        MainActivity.RotationDetectedListener,
        MainActivity.LanguagesUpdatedListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		INetworkChangedListener {


	private final String TAG = getClass().getSimpleName();

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shops_fragment, container, false);

        // The language handler must be read before initFields, which uses it for the no-result
        // text; if the host is not a MainActivity the cast fails, the handler stays null, and
        // every text lookup below is skipped so the layout's own texts remain.
        try {
            MainActivity activity = (MainActivity)getActivity();
            mLanguageHandler = activity.getLanguageHandler();
        }
        catch (ClassCastException cce) {
            cce.printStackTrace();
        }

		// Order matters: initFields finds the views that populateFields, reactToRotation and the
		// adapter need, and the client is built here so onStart can connect it.
		initFields(view);
        populateFields();

        reactToRotation();

		buildGoogleApiClient();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		PelroDorApplication application = (PelroDorApplication)getActivity().getApplication();
		mNetworkUtils = application.getNetworkUtils();

		// Reset for each new view so the next onConnected runs the default search again and
		// onStart empties the search field once.
		mInitialized = false;
		mClearSearchField = true;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Clears the field only on the first start after the view is created, so text typed before
		// a later stop survives the restart.
		if (mClearSearchField) {
			mSearchEditText.setText("");
			mClearSearchField = false;
		}

		// Registration here is paired with removal in onStop, so network callbacks only arrive
		// while the fragment is started.
		if (mNetworkUtils != null) {
			mNetworkUtils.addNetworkChangedListener(this);
		}

		if (mGoogleApiClient != null)
			mGoogleApiClient.connect();
	}

	@Override
	public void onStop() {
		if (mGoogleApiClient != null)
			mGoogleApiClient.disconnect();

		if (mNetworkUtils != null) {
			mNetworkUtils.removeNetworkChangedListener(this);
		}

		super.onStop();
	}

    @Override
    public void reactToRotation() {
        mHeaderImage.setVisibility(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);

        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // If the theme has no action bar size, the height stays 0 and the header bar is laid out
        // with zero height.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        // In landscape the bar gets a top margin equal to its own height, e.g. a resolved 112 px
        // gives height 112, top margin 112, bottom margin 10; in portrait the top margin is 0.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight);
            params.setMargins(0, actionBarHeight, 0, 10);
            mHeaderBar.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight);
            params.setMargins(0, 0, 0, 10);
            mHeaderBar.setLayoutParams(params);
        }
    }

    private void initFields(View _rootView) {
		mHeaderImage = (HalfSquareImageView)_rootView.findViewById(R.id.shop_hsiv_header_image);
		mHeaderImage.setVisibility(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
        mHeaderBar = (LinearLayout)_rootView.findViewById(R.id.shop_ll_header_bar);
		mHeaderTitle = (TextView)_rootView.findViewById(R.id.shop_tv_header_title);
		mHeaderTitle.requestFocus();
		mProgressBar = (ProgressBar)_rootView.findViewById(R.id.dive_centers_pb_loading);

		// Receives focus when the cancel button takes it away from the search field.
		mFocusEditText = (EditText)_rootView.findViewById(R.id.shop_et_focus);

		mSearchEditText = (ClearableEditText)_rootView.findViewById(R.id.shop_et_search);
		MyFocusChangeListener ofcListener = new MyFocusChangeListener();
		mSearchEditText.setOnFocusChangeListener(ofcListener);
		MyEditorActionListener eaListener = new MyEditorActionListener();
		mSearchEditText.setOnEditorActionListener(eaListener);

		mSearchOptionsContainer = (RadioGroup)_rootView.findViewById(R.id.shop_rg_search_options);
		// Switching the search mode reruns the current non-empty query in the new mode: the geo
		// option searches by address, the name option searches by name near the last location.
		mSearchOptionsContainer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.shop_rb_geo) {
					if (mFocusEditText != null) {
						String searchTerm = mSearchEditText.getText().toString().trim();
						if (searchTerm != null && !searchTerm.isEmpty()) {
							findShopsByAddress(searchTerm);
						}
					}
				}
				else if (checkedId == R.id.shop_rb_name) {
					if (mFocusEditText != null) {
						String searchTerm = mSearchEditText.getText().toString().trim();
						if (searchTerm != null && !searchTerm.isEmpty()) {
							findShopsByLocation(searchTerm);
						}
					}
				}
			}
		});
		mSearchOptionName = (RadioButton)_rootView.findViewById(R.id.shop_rb_name);
		// Name search is the default; checking it here already fires the listener above, which
		// searches only if the field holds text.
		mSearchOptionName.setChecked(true);
		mSearchOptionGeo = (RadioButton)_rootView.findViewById(R.id.shop_rb_geo);

		mCancelButton = (ImageButton)_rootView.findViewById(R.id.shop_ib_cancel);
		mCancelButton.setOnClickListener(this);

		mMapsButton = (ImageButton)_rootView.findViewById(R.id.shop_ib_map);
		mMapsButton.setOnClickListener(this);

		mListView = (ListView)_rootView.findViewById(R.id.shop_lv_shops);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent i = new Intent(getActivity(), ShopShowActivity.class);

				i.putExtra("shop", mAdapter.getItem(position));
				startActivity(i);
			}
		});
		mAdapter = new ShopAdapter(getActivity(), mListView, this);

		mNoResultInfo = (TextView)_rootView.findViewById(R.id.no_result_info);

        if (mLanguageHandler != null) {
            mNoResultInfo.setText(mLanguageHandler.getStringForKey("no_search_result"));
        }
	}

    private void populateFields() {
        // reactToLanguageUpdate sets the header title and search hint; it runs here on creation
        // and again whenever MainActivity reports a language change.
        mListView.setAdapter(mAdapter);

        reactToLanguageUpdate();
    }

    @Override
    public void reactToLanguageUpdate() {
        if (mLanguageHandler != null) {
            mHeaderTitle.setText(mLanguageHandler.getStringForKey("MENU_SHOPS"));
            mSearchEditText.setHint(mLanguageHandler.getStringForKey("search_hint"));
        }
    }

	@Override
	public void showProgress() {
		mProgressBar.setVisibility(ProgressBar.VISIBLE);
	}

	@Override
	public void hideProgress() {
		mProgressBar.setVisibility(ProgressBar.GONE);
	}

	////////////////////////////////////
	// Google API Client stuff for geolocation
	////////////////////////////////////

	private GoogleApiClient mGoogleApiClient;
	/**
	 * Last known position from the fused location provider; set only by runDefaultSearch and used
	 * as the centre of name searches.
	 */
	private Location mLastLocation;
	/**
	 * True while a resolution or error dialog for a failed connection is showing.
	 */
	private boolean mResolvingError = false;
	/**
	 * Becomes true after the first default search or after a deferred search reruns, so later
	 * reconnects do not reset the list.
	 */
	private boolean mInitialized = false;
	/**
	 * Set when a search is requested while the network state is neither INTERNET, DISCONNECTED nor
	 * NO_INTERNET; networkChanged then reruns the search in the checked mode.
	 */
	private boolean mSearchOnInternet = false;
	private boolean mClearSearchField = true;

	/**
	 * Only builds the client; connecting happens in onStart, and the registered callbacks are this
	 * fragment's onConnected and onConnectionFailed.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d(TAG, "onConnected");

		// Runs on every connect, that is every onStart, but searches only the first time per view.
		if (!mInitialized) {
			runDefaultSearch();
			mInitialized = true;
		}
	}

	@Override
	public void onConnectionSuspended(int arg0) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(TAG, "onConnectionFailed");

		// While a resolution or error dialog is pending, further failures are ignored. The flag is
		// cleared when the error dialog is dismissed or when starting the resolution fails.
		if (!mResolvingError) {
			if (result.hasResolution()) {
				try {
					mResolvingError = true;
					// The resolution's outcome is delivered to the activity with request code
					// REQUEST_RESOLVE_ERROR.
					result.startResolutionForResult(getActivity(), REQUEST_RESOLVE_ERROR);
				} catch (IntentSender.SendIntentException e) {
					// There was an error with the resolution intent. Try again.
					mResolvingError = false;
					mGoogleApiClient.connect();
				}
			} else {

				// Show dialog using GooglePlayServicesUtil.getErrorDialog()
				showErrorDialog(result.getErrorCode());
				mResolvingError = true;
			}
		}
	}

	/**
	 * Request code shared by the resolution intent and the Play services error dialog.
	 */
	private static final int REQUEST_RESOLVE_ERROR = 1001;
	private static final String DIALOG_ERROR = "dialog_error";

	/* Creates a dialog for an error message */
	private void showErrorDialog(int errorCode) {
		// Create a fragment for the error dialog
		ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
		// Pass the error that should be displayed
		Bundle args = new Bundle();
		args.putInt(DIALOG_ERROR, errorCode);
		dialogFragment.setArguments(args);
		// Uses the framework fragment manager, since ErrorDialogFragment extends
		// android.app.DialogFragment rather than the support class.
		dialogFragment.show(getActivity().getFragmentManager(), "errordialog");
	}

	/* Called from ErrorDialogFragment when the dialog is dismissed. */
	public void onDialogDismissed() {
		mResolvingError = false;
	}

	/* A fragment to display an error dialog */
	@SuppressLint("ValidFragment")
	public class ErrorDialogFragment extends DialogFragment {
		/**
		 * Inner, non-static class, so it reaches the enclosing fragment's onDialogDismissed
		 * directly; this is what the ValidFragment lint check flags.
		 */
		public ErrorDialogFragment() { }

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Get the error code and retrieve the appropriate dialog
			int errorCode = this.getArguments().getInt(DIALOG_ERROR);
			// Play services builds the dialog for the given code, using the same request code as
			// resolutions.
			return GooglePlayServicesUtil.getErrorDialog(errorCode,
					getActivity(), REQUEST_RESOLVE_ERROR);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			onDialogDismissed();
		}
	} // ErrorDialogFragment


	////////////////////////////////////////////////
	// Network Helper
	////////////////////////////////////////////////

	private NetworkUtils mNetworkUtils;


	////////////////////////////////////////////////
	// Shops
	////////////////////////////////////////////////

	private ListView mListView;
	private TextView mNoResultInfo;
	private ShopAdapter mAdapter;

	/**
	 * Searches by location with no name filter; it needs the client, fine location permission and
	 * a last known location, otherwise it shows a localization-failed toast. The location is read
	 * only here, so name searches keep using this position until the default search runs again.
	 */
	private void runDefaultSearch() {
		if (mGoogleApiClient != null) {
			int permissionFineLocationStatus = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
			if(permissionFineLocationStatus == PackageManager.PERMISSION_GRANTED) {
				mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
				if (mLastLocation != null) {
					findShopsByLocation(null);
				} else {
					Log.w(TAG, "can't get location from google api client");
					if (mLanguageHandler != null)
						Toast.makeText(getActivity(), mLanguageHandler.getStringForKey("localization_failed"), Toast.LENGTH_SHORT).show();
				}
			} else {
				Log.w(TAG, "can't get location from google api client");
				if (mLanguageHandler != null)
					Toast.makeText(getActivity(), mLanguageHandler.getStringForKey("localization_failed"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void findShopsByLocation(String _dcName) {
		Log.d(TAG, "findShopsByLocation " + mNetworkUtils.getNetworkState());
		// Cleared first so a search that runs now cancels any pending rerun; it is set again only
		// if the state is still undecided.
		mSearchOnInternet = false;

		// Three outcomes: INTERNET searches now, DISCONNECTED or NO_INTERNET shows a
		// download-failed toast, and any other state defers the search to networkChanged.
		if (mNetworkUtils.getNetworkState() != NetworkUtils.NetworkState.DISCONNECTED
				&& mNetworkUtils.getNetworkState() != NetworkUtils.NetworkState.NO_INTERNET) {
			if (mNetworkUtils.getNetworkState() == NetworkUtils.NetworkState.INTERNET) {
				// Without a last location the list is emptied instead of searching, even when a
				// name is given.
				if (mLastLocation != null)
					mAdapter.refetchItemsByLocation(mLastLocation, _dcName);
				else {
					mAdapter.getItems().clear();
					mAdapter.notifyDataSetChanged();
				}
			} else
				mSearchOnInternet = true;
		} else {
			if (mLanguageHandler != null)
				Toast.makeText(getActivity(), mLanguageHandler.getStringForKey("download_failed"), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void findShopsByAddress(String _address) {
		Log.d(TAG, "findShopsByAddress");
		// Same network handling as findShopsByLocation; only the query differs.
		mSearchOnInternet = false;

		if (mNetworkUtils.getNetworkState() != NetworkUtils.NetworkState.DISCONNECTED
				&& mNetworkUtils.getNetworkState() != NetworkUtils.NetworkState.NO_INTERNET) {
			if (mNetworkUtils.getNetworkState() == NetworkUtils.NetworkState.INTERNET) {
				// A null or empty address empties the list rather than searching.
				if (_address != null && !_address.isEmpty())
					mAdapter.refetchItemsByAddress(_address);
				else {
					mAdapter.getItems().clear();
					mAdapter.notifyDataSetChanged();
				}
			} else
				mSearchOnInternet = true;
		} else {
			if (mLanguageHandler != null)
				Toast.makeText(getActivity(), mLanguageHandler.getStringForKey("download_failed"), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void newSearchResult() {
		// Toggles the no-result text from the adapter's current count, e.g. 0 shops shows it and 3
		// hides it.
		if (mAdapter.getCount() > 0) {
			mNoResultInfo.setVisibility(View.GONE);
		}
		else {
			mNoResultInfo.setVisibility(View.VISIBLE);
		}
	}

	public ShopAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(ShopAdapter _adapter) {
		mAdapter = _adapter;
	}

	////////////////////////////////////////////////
	// Handle UI stuff
	////////////////////////////////////////////////

	private HalfSquareImageView mHeaderImage;
	private LinearLayout mHeaderBar;
	private TextView mHeaderTitle;
	private ProgressBar mProgressBar;

	private ImageButton mCancelButton;
	private ImageButton mMapsButton;

	private ClearableEditText mSearchEditText;
	private RadioGroup mSearchOptionsContainer;
	private RadioButton mSearchOptionName;
	private RadioButton mSearchOptionGeo;

	private EditText mFocusEditText;


    private LanguageHandler mLanguageHandler;

	@Override
	// Method of the GenericDialogListener Interface
	public void genericConfirmation() {
	}

	@Override
	// Method of the GenericDialogListener Interface
	public void genericCancellation() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Cancel empties and unfocuses the search field, which through MyFocusChangeListener
			// fades out the options and hides the keyboard, then reruns the default location
			// search.
			case R.id.shop_ib_cancel:
				mSearchEditText.setText("");
				mSearchEditText.clearFocus();
				mFocusEditText.requestFocus();

				runDefaultSearch();
				break;

			case R.id.shop_ib_map:
				Intent intent = new Intent(getActivity(), ShopsMapActivity.class);
				// The current results go to the map screen under "dive_centers"; with no adapter
				// or list the map opens without that extra.
				if (mAdapter != null && mAdapter.getItems() != null) {
					intent.putParcelableArrayListExtra("dive_centers", mAdapter.getItems());
				}
				startActivity(intent);
				break;

			default:
				break;
		}
	}

	private class MyEditorActionListener implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the keyboard's search action is consumed; other actions return false so the
			// text view handles them itself.
			boolean handled = false;

			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				// Runs the search in the checked mode; if neither option is checked no search
				// runs, but the keyboard is still hidden.
				if (mSearchOptionGeo != null && mSearchOptionGeo.isChecked()) {
					findShopsByAddress(mSearchEditText.getText().toString().trim());
				}
				else if (mSearchOptionName != null && mSearchOptionName.isChecked()) {
					findShopsByLocation(mSearchEditText.getText().toString().trim());
				}

				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				handled = true;
			}
			return handled;
		}
	}

	private class MyFocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Losing focus fades the options to transparent and removes them from layout when the
			// fade ends; gaining focus makes them visible at the start of a fade back to full
			// opacity.
			if (v.getId()==R.id.shop_et_search && !hasFocus) {
				mSearchOptionsContainer.animate().translationY(0).alpha(0.0f)
						.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								mSearchOptionsContainer.setVisibility(View.GONE);
							}
						});

				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			else if (v.getId()==R.id.shop_et_search && hasFocus) {
				mSearchOptionsContainer.animate().translationY(0).alpha(1.0f)
						.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationStart(Animator animation) {
								super.onAnimationStart(animation);
								mSearchOptionsContainer.setVisibility(View.VISIBLE);
							}
						});
			}
		}
	}

	@Override
	public void networkChanged(NetworkUtils.NetworkState networkState) {
		// PENDING is ignored so a deferred search waits for a definite state; it then reruns in
		// the checked mode and either searches, shows the download-failed toast, or defers again.
		if (networkState != NetworkUtils.NetworkState.PENDING) {
			if (mSearchOnInternet) {
				if (mSearchOptionGeo != null && mSearchOptionGeo.isChecked())
					findShopsByAddress(mSearchEditText.getText().toString().trim());
				else if (mSearchOptionName != null && mSearchOptionName.isChecked())
					findShopsByLocation(mSearchEditText.getText().toString().trim());

				// Marks start-up as done so a later onConnected does not replace these results
				// with the default search.
				mInitialized = true;
			}
		}
	}
}
