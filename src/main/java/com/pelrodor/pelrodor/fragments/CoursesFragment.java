/*
 * Shows the user's courses in a grid filled from the local course database and turns taps into
 * opening, updating, downloading, stopping, deleting or opening an info page. Alongside this, it
 * probes a local hub over SMB whenever the Wi-Fi SSID matches a hub pattern, starting one loader
 * per hub address and folder. The first loader to finish marks the hub connected and cancels the
 * rest, and if every loader fails the state drops to disconnected. Hub and network state are
 * pushed into an open quality dialog, whose choice returns through onQualityDialogClick and is
 * applied to the course held in courseWaitingForQualitySelection.
 */
package com.pelrodor.pelrodor.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrodor.pelrodor.PelroDorApplication;
import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.activity.CourseViewerActivity;
import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.activity.MainActivity.LanguagesUpdatedListener;
import com.pelrodor.pelrodor.activity.MainActivity.LoggedInListener;
import com.pelrodor.pelrodor.activity.MainActivity.RotationDetectedListener;
import com.pelrodor.pelrodor.adapter.CoursesAdapter;
import com.pelrodor.pelrodor.adapter.CoursesAdapter.CourseClickHandler;
import com.pelrodor.pelrodor.db.CourseDataSource;
import com.pelrodor.pelrodor.fragments.QualitySelectionDialogFragment.QualitySelectionDialogListener;
import com.pelrodor.pelrodor.handler.json.CourseHandler;
import com.pelrodor.pelrodor.handler.json.CourseHandler.IRefreshHandler;
import com.pelrodor.pelrodor.listeners.INetworkChangedListener;
import com.pelrodor.pelrodor.listeners.ISSIHubCourseLoadingListener;
import com.pelrodor.pelrodor.listeners.IWifiChangedListener;
import com.pelrodor.pelrodor.model.Course;
import com.pelrodor.pelrodor.model.Course.CourseQuality;
import com.pelrodor.pelrodor.model.Course.CourseStatus;
import com.pelrodor.pelrodor.model.SSIHubCourse;
import com.pelrodor.pelrodor.model.SSIHubCourse.HubAvailability;
import com.pelrodor.pelrodor.tasks.SSIHubCoursesLoader;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.LoginHelper;
import com.pelrodor.pelrodor.util.NetworkUtils;
import com.pelrodor.pelrodor.util.NetworkUtils.NetworkState;
import com.pelrodor.pelrodor.util.Util;
import com.pelrodor.pelrodor.util.WifiStateReceiver;
import com.pelrodor.pelrodor.view.HalfSquareImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class CoursesFragment extends Fragment implements OnClickListener, LoggedInListener,
		CourseClickHandler, RotationDetectedListener, QualitySelectionDialogListener,
		IRefreshHandler, ISSIHubCourseLoadingListener, IWifiChangedListener, LanguagesUpdatedListener,
		INetworkChangedListener {
	
	public final String TAG = getClass().getSimpleName();
	
	private HalfSquareImageView mHeaderImage;
	private LinearLayout mHeaderBar;
	private TextView mHeaderTitle;
	private ImageButton mHeaderGetCoursesButton;
	private GridView mCoursesGrid;
	private ProgressBar mProgress;
	/**
	 * The same list object is given to the adapter in onCreate and is only refilled in place
	 * (clear, then addAll), never reassigned. Every position passed back by the adapter or the
	 * dialogs indexes into it.
	 */
	private ArrayList<Course> mCourses;
	private CoursesAdapter mAdapter;
	
	private ImageView mHubConnectionStateView;
	/**
	 * Only the dialog opened by downloadCourse is stored here, so only that dialog receives live
	 * hub and network updates from setHubConnectionState and networkChanged.
	 */
	private QualitySelectionDialogFragment mOpenQualitySelection;
	private WifiStateReceiver mWifiStateReceiver;
	private LanguageHandler mLanguageHandler;
	private NetworkUtils mNetworkUtils = null;
	/**
	 * Becomes true after downloadCourse starts its own extra hub loader, so later calls do not
	 * start another one.
	 */
	private boolean mHubCoursesChecked = false;
	/**
	 * The list from the first hub loader to finish. It is null until then, and while it is null
	 * getCourseFromHub finds nothing.
	 */
	private List<SSIHubCourse> mHubCourses = null;
	/**
	 * Loaders currently probing the hub. The size of this list is the number of failures that
	 * onCourseLoadingFailed must count before it declares the hub disconnected.
	 */
	private ArrayList<SSIHubCoursesLoader> hubCourseLoaders = new ArrayList<SSIHubCoursesLoader>();
	
	private FragmentManager fm;
	
	private LoginHelper loginHelper;
	private FrameLayout coursesOverlay;

	/**
	 * Set by courseClicked before the update dialog opens. The dialog reads it to pick its
	 * message, and confirmedUpdateCourse reads it and resets it to choose between an info-only
	 * update and a full update.
	 */
	private Boolean dcInfoOnlyUpdate = false;
	
	/**
	 * Each quality has a fixed raw int from 0 to 6. The first four choices download over the
	 * internet or install locally, and the HUB_ variants download from the local hub.
	 */
	public enum DownloadTaskQuality {
		STANDARD(0),
		NO_VIDEOS(1),
		HQ_VIDEOS(2),
		LOCAL(3),
		HUB_STANDARD(4),
		HUB_NO_VIDEOS(5),
		HUB_HQ_VIDEOS(6);
		
		private int intValue;
		private DownloadTaskQuality(int value) {
			intValue = value;
		}
		
		public int toRaw() {
			return intValue;
		}
		
		/**
		 * Maps a raw value back through an explicit case per value. Any value outside 0 to 6, such
		 * as 7 or -1, yields null, so callers must handle null.
		 */
		static public DownloadTaskQuality fromRaw(int value) {
			DownloadTaskQuality quality;
			switch(value){
			case 0:
				quality = STANDARD;
				break;
			case 1:
				quality = NO_VIDEOS;
				break;
			case 2:
				quality = HQ_VIDEOS;
				break;
			case 3:
				quality = LOCAL;
				break;
			case 4:
				quality = HUB_STANDARD;
				break;
			case 5:
				quality = HUB_NO_VIDEOS;
				break;
			case 6:
				quality = HUB_HQ_VIDEOS;
				break;
			default:
				quality = null;
				break;
			}
			return quality;
		}
	}
	
	/**
	 * The hub state is UNCHECKED while a probe restarts and SSI_NETWORK while loaders search. It
	 * becomes CONNECTED once the first loader returns a list, and DISCONNECTED when the SSID does
	 * not match or every loader fails.
	 */
	public enum HubConnectionState {
		UNCHECKED, DISCONNECTED, SSI_NETWORK, CONNECTED
	}
	
	private HubConnectionState mHubConnectionState = HubConnectionState.UNCHECKED;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// A retained instance survives activity recreation, so the course list, adapter and hub
		// state carry over. onCreate runs once, while onCreateView runs again for each new
		// activity and rebinds the views.
		setRetainInstance(true);
		
		mCourses = new ArrayList<Course>();
		mAdapter = new CoursesAdapter(getActivity(), this, mCourses);
		
		// Fills the grid from the database right away, before any network refresh.
		onCoursesRefreshed();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.courses_fragment, container, false);
		
		// LoginHelper is built from this manager in initFields, so it must be assigned first.
		fm = getFragmentManager();
		
		PelroDorApplication application = (PelroDorApplication) getActivity().getApplication();
		mNetworkUtils = application.getNetworkUtils();
		// The listener is added with each new view and removed in onDestroyView, matching the
		// view's lifecycle.
		mNetworkUtils.addNetworkChangedListener(this);
		
		// The language handler is only available when the host is MainActivity. Otherwise it stays
		// null, and every localized string stays unset or falls back to an empty string.
		try {
			MainActivity activity = (MainActivity) getActivity();
			mLanguageHandler = activity.getLanguageHandler();
		} catch (ClassCastException cce) {
			cce.printStackTrace();
		}
		
		// initFields must come first, because reactToRotation sizes mHeaderBar and mCoursesGrid,
		// which initFields binds.
		initFields(view);
		reactToRotation();
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The receiver is registered on each start and unregistered in onStop. This fragment is
		// passed in as its IWifiChangedListener.
		final IntentFilter wlanFilter = new IntentFilter();
		wlanFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mWifiStateReceiver = new WifiStateReceiver(this);
		getActivity().registerReceiver(mWifiStateReceiver, wlanFilter);
		
		// Each time the fragment starts, the hub probe restarts from scratch.
		loadHubCourses();
	}
	
	public void onResume() {
		super.onResume();
		
		// A logged-in user with an empty list triggers a network refresh. A logged-out user gets
		// the local list reloaded and the login overlay shown.
		if (Util.isLoggedIn(getActivity().getApplicationContext())) {
			if (mCourses.size() < 1) {
				refetchCourses();
			}
		} else if (!Util.isLoggedIn(getActivity().getApplicationContext())) {
			onCoursesRefreshed();
			loginHelper.showLoginFragment();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(mWifiStateReceiver);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mNetworkUtils.removeNetworkChangedListener(this);
	}
	
	/**
	 * Binds the views and hides the header image in landscape. The progress bar starts invisible,
	 * and the grid is attached to the shared adapter.
	 */
	private void initFields(View view) {
		coursesOverlay = (FrameLayout) view.findViewById(R.id.courses_overlay);
		// The overlay frame hosts the login screen, added through fm into the R.id.courses_overlay
		// container.
		loginHelper = new LoginHelper(coursesOverlay, fm, R.id.courses_overlay);
		mHeaderImage = (HalfSquareImageView) view.findViewById(R.id.courses_hsiv_header_image);
		mHeaderImage.setVisibility(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
		mHeaderBar = (LinearLayout) view.findViewById(R.id.courses_ll_header_bar);
		mHeaderTitle = (TextView) view.findViewById(R.id.courses_tv_header_title);
		mHeaderGetCoursesButton = (ImageButton) view.findViewById(R.id.courses_ib_get_courses);
		mHeaderGetCoursesButton.setOnClickListener(this);
		mProgress = (ProgressBar) view.findViewById(R.id.courses_pb_loading);
		mProgress.setVisibility(View.INVISIBLE);
		mCoursesGrid = (GridView) view.findViewById(R.id.courses_lv_courses_grid);
		mHubConnectionStateView = (ImageView) view.findViewById(R.id.hub_connection_state);
		
		mCoursesGrid.setAdapter(mAdapter);
		registerForContextMenu(mCoursesGrid);
		
		reactToLanguageUpdate();
	}
	
	@Override
	public void reactToLanguageUpdate() {
		if (mLanguageHandler != null) {
			mHeaderTitle.setText(mLanguageHandler.getStringForKey("menu_courses"));
		}
	}
	
	/**
	 * Shown through the activity's platform FragmentManager, not the support fm, because
	 * LoginDialogFragment is an android.app.DialogFragment.
	 */
	private void showLoginDialog() {
		DialogFragment dialog = new LoginDialogFragment();
	    dialog.show(getActivity().getFragmentManager(), "LoginDialogFragment");
	}

	@Override
	public void reactToLogin() {
		
		if (Util.isLoggedIn(getActivity().getApplicationContext())) {
			onCoursesRefreshed();
			
			if (mCourses.size() < 1) {
				refetchCourses();
			}
			loginHelper.removeLoginFragment();
		} else {
			onCoursesRefreshed();
			loginHelper.showLoginFragment();
		}
	}

	@Override
	public void reactToRotation() {
		mHeaderImage.setVisibility(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
		
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
		
		// In landscape the bar is pushed down by its own height. For example, an action bar size
		// of 168 px gives a bar 168 px tall with a 168 px top margin, while in portrait the margin
		// is 0.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight);
			params.setMargins(0, actionBarHeight, 0, 0);
			mHeaderBar.setLayoutParams(params);
		} else {
			LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight);
			params.setMargins(0, 0, 0, 0);
			mHeaderBar.setLayoutParams(params);
		}
		
		mCoursesGrid.setNumColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2);
	}
	
	/**
	 * Only the course id is passed, under the key "course_id".
	 */
	private void openCourse(Course _course) {
		Intent intent = new Intent(getActivity().getApplicationContext(), CourseViewerActivity.class);
		intent.putExtra("course_id", _course.getId());
		startActivity(intent);
	}
	
	/**
	 * The dialog's positive button leads to confirmedUpdateCourse, and its negative button opens
	 * the installed course as it is.
	 */
	private void updateCourse(Course _course) {
		OutdatedCourseDialogFragment ocdf = new OutdatedCourseDialogFragment(this, _course);
		ocdf.show(getActivity().getFragmentManager(), null);
	}
	
	/**
	 * In an info-only update, the DC info package downloads directly and the flag is reset.
	 * Otherwise a full re-download goes through the quality dialog, which always receives
	 * DISCONNECTED and NOT_AVAILABLE whatever the real hub state. That dialog is not stored in
	 * mOpenQualitySelection, so it gets no live updates.
	 */
	private void confirmedUpdateCourse(Course _course) {
		if (dcInfoOnlyUpdate) {
			dcInfoOnlyUpdate = false;
			String downloadString = mLanguageHandler.getStringForKey("COURSE_DOWNLOADING");
			Toast.makeText(getActivity(), downloadString, Toast.LENGTH_SHORT).show();
			
			CourseHandler ch = new CourseHandler(getActivity(), this);
			ch.downloadDCInfoPackage(_course, this);
		}
		else {
			// onQualityDialogClick reads this field when the user picks a quality.
			courseWaitingForQualitySelection = _course;
			
			QualitySelectionDialogFragment qsdf = QualitySelectionDialogFragment.newInstance(_course.getMaxQuality(), _course.getSizeSQ(), _course.getSizeNO(), _course.getSizeHQ(), _course.getSizeLocal(getActivity()), HubConnectionState.DISCONNECTED, HubAvailability.NOT_AVAILABLE, HubAvailability.NOT_AVAILABLE, HubAvailability.NOT_AVAILABLE, mNetworkUtils.getNetworkState());
			qsdf.setListener(this);
			qsdf.show(getActivity().getFragmentManager(), null);
		}
	}
	
	/**
	 * The course that the latest quality dialog belongs to. Each new dialog overwrites it.
	 */
	private Course courseWaitingForQualitySelection;
	/**
	 * Starts a fresh download. The method may start an extra hub check, refuses to run while
	 * another course is downloading, works out hub availability per quality, and opens the quality
	 * dialog.
	 */
	private void downloadCourse(Course _course) {
		
		// This runs at most once per fragment instance. It only runs when the connection is not
		// mobile data and no SSID-based probe is already searching, and it starts a loader with a
		// null path whose callbacks go through the same listener methods.
		if (!mHubCoursesChecked && !Util.isNetworkConnectionFromMobileType(getActivity())
				&& mHubConnectionState != HubConnectionState.SSI_NETWORK) {
			SSIHubCoursesLoader hubCourseLoader = new SSIHubCoursesLoader(null, this);
			hubCourseLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			hubCourseLoaders.add(hubCourseLoader);
			mHubCoursesChecked = true;
		}
		
		// Only one download may run at a time. If any course is downloading, a toast is shown and
		// the method returns without opening a dialog or changing
		// courseWaitingForQualitySelection.
		if (mCourses != null) {
			for (Course course : mCourses) {
				if (course.isDownloading()) {
					String waitOther = "";
					if (mLanguageHandler != null) {
						waitOther = mLanguageHandler.getStringForKey("download_wait_other_downloads");
					}
					Toast.makeText(getActivity(), waitOther, Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
		
		courseWaitingForQualitySelection = _course;
		
		HubAvailability sqAvailability = null;
		HubAvailability noAvailability = null;
		HubAvailability hqAvailability = null;
		
		// When CONNECTED, each quality is looked up in mHubCourses, and the match (or null) is
		// stored on the course. SSI_NETWORK shows SEARCHING until setHubConnectionState updates
		// the open dialog. DISCONNECTED and UNCHECKED show NOT_AVAILABLE.
		switch (mHubConnectionState) {
		case CONNECTED:
			SSIHubCourse sqHubCourse = getCourseFromHub(_course, CourseQuality.SQ);
			if (sqHubCourse != null) {
				_course.setSqHubCourse(sqHubCourse);
				sqAvailability = HubAvailability.AVAILABLE;
			} else {
				_course.setSqHubCourse(null);
				sqAvailability = HubAvailability.NOT_AVAILABLE;
			}
			
			SSIHubCourse noHubCourse = getCourseFromHub(_course, CourseQuality.NO);
			if (noHubCourse != null) {
				_course.setNoHubCourse(noHubCourse);
				noAvailability = HubAvailability.AVAILABLE;
			} else {
				_course.setNoHubCourse(null);
				noAvailability = HubAvailability.NOT_AVAILABLE;
			}
			
			SSIHubCourse hqHubCourse = getCourseFromHub(_course, CourseQuality.HQ);
			if (hqHubCourse != null) {
				_course.setHqHubCourse(hqHubCourse);
				hqAvailability = HubAvailability.AVAILABLE;
			} else {
				_course.setHqHubCourse(null);
				hqAvailability = HubAvailability.NOT_AVAILABLE;
			}
			
			break;
		case SSI_NETWORK:
			sqAvailability = HubAvailability.SEARCHING;
			noAvailability = HubAvailability.SEARCHING;
			hqAvailability = HubAvailability.SEARCHING;
			break;
		case DISCONNECTED:
		case UNCHECKED:
			sqAvailability = HubAvailability.NOT_AVAILABLE;
			noAvailability = HubAvailability.NOT_AVAILABLE;
			hqAvailability = HubAvailability.NOT_AVAILABLE;
			break;
		default:
			break;
		}
		
		QualitySelectionDialogFragment qsdf = QualitySelectionDialogFragment.newInstance(_course.getMaxQuality(), _course.getSizeSQ(), _course.getSizeNO(), _course.getSizeHQ(), _course.getSizeLocal(getActivity()), mHubConnectionState, sqAvailability , noAvailability, hqAvailability, mNetworkUtils.getNetworkState());
		qsdf.setListener(this);
		// Remembered so that later hub-state and network changes can update this dialog while it
		// is shown.
		mOpenQualitySelection = qsdf;
		qsdf.show(getActivity().getFragmentManager(), null);
	}
	
	/**
	 * Opens the locked course's URI from Util in a viewer chosen by the system through
	 * ACTION_VIEW.
	 */
	private void forwardToInfosite(Course _course) {
		Toast.makeText(getActivity(), "FORWARD", Toast.LENGTH_SHORT).show();
		Intent httpIntent = new Intent(Intent.ACTION_VIEW);
		httpIntent.setData(Uri.parse(Util.getLockedCourseURI(getActivity(), _course)));
		startActivity(httpIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.courses_ib_get_courses:
			if (Util.isLoggedIn(getActivity().getApplicationContext())) {
				loadHubCourses();
				refetchCourses();
			} else {
				loginHelper.showLoginFragment();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCoursesRefreshed() {
		Log.d(TAG, "course fragment -> refreshing courses as delegate");
		
		mCourses.clear();
		
		CourseDataSource cds = new CourseDataSource(getActivity());
		cds.open();
		
		ArrayList<Course> availableCourses = cds.getAvailableCourses();
		mCourses.addAll(availableCourses);
		
		cds.close();
		
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCourseProgressChanged() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void showProgress() {
		mProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideProgress() {
		mProgress.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Each call creates a new CourseHandler, with this fragment as its refresh handler, and starts
	 * the refresh.
	 */
	private void refetchCourses() {
		Log.d(TAG, "refetchCourses");
		
		CourseHandler ch = new CourseHandler(getActivity(), this);
		ch.startRefreshingCourses();
	}
	
	@Override
	public void courseClicked(int position) {
		// The position must be valid for the current list, since get throws for an index out of
		// range. The null check only covers null entries.
		Course course = mCourses.get(position);
		if (course != null) {
			CourseStatus status = course.getStatus();
			Boolean dcInfoOutdated = course.isDCInfoPackageOutdated();
			
			Log.d(TAG, "courseClicked status " + status + " dcInfoOutdated " + dcInfoOutdated);
			
			switch (status) {
			case INSTALLED:
				if (dcInfoOutdated) {
					dcInfoOnlyUpdate = true;
					updateCourse(course);
				} else {
					openCourse(course);
				}
				break;
			case OUTDATED:
				dcInfoOnlyUpdate = false;
				updateCourse(course);
				break;
			case AVAILABLE:
				downloadCourse(course);
				break;
			case LOCKED:
				forwardToInfosite(course);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void longClicked(int position) {
		Course course = mCourses.get(position);
		if (course != null &&
				(course.getStatus() == CourseStatus.INSTALLED
				|| course.getStatus() == CourseStatus.OUTDATED)) {
			DeleteDialogFragment ddf = new DeleteDialogFragment(this, position);
			ddf.show(getActivity().getFragmentManager(), null);
		}
	}
	
	@Override
	public void stopClicked(int position) {
		StopDialogFragment sdf = new StopDialogFragment(this, position);
		sdf.show(getActivity().getFragmentManager(), null);
	}
	
	/**
	 * Cancels the full download task if one is set, and otherwise the DC info task, then clears
	 * that reference. It then resets the downloading flag and sets progress to 0 so the tile shows
	 * as idle.
	 */
	public void stopConfirmed(int position) {
		Course course = mCourses.get(position);
		if (course != null && course.isDownloading()) {
			if (course.getDownloadTask() != null) {
				course.getDownloadTask().get().cancel(true);
				course.setDownloadTask(null);
			} else if (course.getDcInfoDownloadTask() != null) {
				course.getDcInfoDownloadTask().get().cancel(true);
				course.setDcInfoDownloadTask(null);
			}
			
			
			// quick and dirty solution
			course.setIsDownloading(false);
			course.setDownloadProgress(0f);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Restarts the hub probe. The state is set to UNCHECKED first, which also resets any open
	 * dialog. Each old loader has its listener removed before it is cancelled, so stale loaders
	 * cannot report back.
	 */
	public void loadHubCourses() {
		setHubConnectionState(HubConnectionState.UNCHECKED);
		for (SSIHubCoursesLoader hubCourseLoader : hubCourseLoaders) {
			hubCourseLoader.setListener(null);
			hubCourseLoader.cancel(true);
		}
		hubCourseLoaders.clear();
		mCountFailedCourseLoaders = 0;
		
		// One loader starts for every pair of hub URL and folder. With the two default hosts and
		// the two folders, four loaders start, and the hub becomes DISCONNECTED only after all
		// four fail.
		if (isNetworkFromSSI()) {
			setHubConnectionState(HubConnectionState.SSI_NETWORK);
			for (int i = 0; i <= SSI_HUB_URLS.length - 1; i++) {
				for (int folderIndex = 0; folderIndex <= COURSE_FOLDERS.length - 1; folderIndex++) {
					SSIHubCoursesLoader hubCourseLoader = new SSIHubCoursesLoader(SSI_HUB_URLS[i] + COURSE_FOLDERS[folderIndex], this);
					hubCourseLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					hubCourseLoaders.add(hubCourseLoader);
				}
			}
		} else {
			setHubConnectionState(HubConnectionState.DISCONNECTED);
		}
	}
	
	
	/**
	 * Reads the current Wi-Fi SSID and strips the surrounding quotes that WifiInfo adds to UTF-8
	 * names.
	 */
	private boolean isNetworkFromSSI() {
		boolean fromSSI = true;
		
		WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		String ssid = info.getSSID();
		
		if (ssid != null) {
			if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
				ssid = ssid.substring(1, ssid.length() - 1);
			}
		}
		
		// Pattern.matches must match the whole lowercased SSID. The string is "ssi", then an
		// optional space, hyphen or underscore, then "hu" and any number of "b". So "SSI-Hub" and
		// "ssihub" match, while "ssi hub 2" does not.
		if (ssid == null || !Pattern.matches("ssi( |-|_)?hub*", ssid.toLowerCase(Locale.getDefault()))) {
			fromSSI = false;
		}
		
		return fromSSI;
	}
	
	// The hub addresses come from a setting; by default 192.168.200.254 and 192.168.201.254.
	public static final String[] SSI_HUB_URLS =
		("smb://" + System.getProperty("pelrodor.hub.hosts", "192.168.200.254,192.168.201.254")
				.replace(",", "/,smb://") + "/").split(",");
	/**
	 * Each folder is appended to every hub URL, and both end with a slash.
	 */
	public static final String[] COURSE_FOLDERS = {
		"SD_CARD1/", "SSI_data/"
	};
	
	/**
	 * Reset in loadHubCourses and incremented in onCourseLoadingFailed.
	 */
	private int mCountFailedCourseLoaders = 0;
	/**
	 * Stores the state and sets the indicator: a static icon when connected, an animated scan
	 * while searching, and hidden otherwise. If a quality dialog and a waiting course both exist,
	 * the matching per-quality availability is pushed into the dialog and the dialog is refreshed.
	 * This uses views bound in initFields, so it must not run before onCreateView.
	 */
	private void setHubConnectionState(HubConnectionState hubConnectionState) {
		mHubConnectionState = hubConnectionState;
		switch (hubConnectionState) {
		case CONNECTED:
			mHubConnectionStateView.setVisibility(View.VISIBLE);
			mHubConnectionStateView.setImageResource(R.drawable.hub_white_enable);
			if (mOpenQualitySelection != null && courseWaitingForQualitySelection != null) {
				// This repeats the per-quality lookup from downloadCourse, so a dialog opened
				// while the hub was SEARCHING shows the real availability once the hub connects.
				SSIHubCourse sqHubCourse = getCourseFromHub(courseWaitingForQualitySelection, CourseQuality.SQ);
				HubAvailability sqAvailability;
				if (sqHubCourse != null) {
					courseWaitingForQualitySelection.setSqHubCourse(sqHubCourse);
					sqAvailability = HubAvailability.AVAILABLE;
				} else {
					courseWaitingForQualitySelection.setSqHubCourse(null);
					sqAvailability = HubAvailability.NOT_AVAILABLE;
				}
				
				SSIHubCourse noHubCourse = getCourseFromHub(courseWaitingForQualitySelection, CourseQuality.NO);
				HubAvailability noAvailability;
				if (noHubCourse != null) {
					courseWaitingForQualitySelection.setNoHubCourse(noHubCourse);
					noAvailability = HubAvailability.AVAILABLE;
				} else {
					courseWaitingForQualitySelection.setNoHubCourse(null);
					noAvailability = HubAvailability.NOT_AVAILABLE;
				}
				
				SSIHubCourse hqHubCourse = getCourseFromHub(courseWaitingForQualitySelection, CourseQuality.HQ);
				HubAvailability hqAvailability;
				if (hqHubCourse != null) {
					courseWaitingForQualitySelection.setHqHubCourse(hqHubCourse);
					hqAvailability = HubAvailability.AVAILABLE;
				} else {
					courseWaitingForQualitySelection.setHqHubCourse(null);
					hqAvailability = HubAvailability.NOT_AVAILABLE;
				}
				
				mOpenQualitySelection.setHubConnectionState(hubConnectionState);
				mOpenQualitySelection.setCourseSQHubAvailability(sqAvailability);
				mOpenQualitySelection.setCourseNOHubAvailability(noAvailability);
				mOpenQualitySelection.setCourseHQHubAvailability(hqAvailability);
				mOpenQualitySelection.notifyDataSetChanged();
			}
			break;
		case DISCONNECTED:
		case UNCHECKED:
			mHubConnectionStateView.setVisibility(View.GONE);
			if (mOpenQualitySelection != null && courseWaitingForQualitySelection != null) {
				mOpenQualitySelection.setHubConnectionState(hubConnectionState);
				mOpenQualitySelection.setCourseSQHubAvailability(HubAvailability.NOT_AVAILABLE);
				mOpenQualitySelection.setCourseNOHubAvailability(HubAvailability.NOT_AVAILABLE);
				mOpenQualitySelection.setCourseHQHubAvailability(HubAvailability.NOT_AVAILABLE);
				mOpenQualitySelection.notifyDataSetChanged();
			}
			break;
		case SSI_NETWORK:
			mHubConnectionStateView.setVisibility(View.VISIBLE);
			// The cast requires hub_white_scanning to be an animation-list drawable, and the
			// animation only runs after start is called.
			AnimationDrawable scanningDraw = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.hub_white_scanning);
			mHubConnectionStateView.setImageDrawable(scanningDraw);
			scanningDraw.start();
			if (mOpenQualitySelection != null && courseWaitingForQualitySelection != null) {
				mOpenQualitySelection.setHubConnectionState(hubConnectionState);
				mOpenQualitySelection.setCourseSQHubAvailability(HubAvailability.SEARCHING);
				mOpenQualitySelection.setCourseNOHubAvailability(HubAvailability.SEARCHING);
				mOpenQualitySelection.setCourseHQHubAvailability(HubAvailability.SEARCHING);
				mOpenQualitySelection.notifyDataSetChanged();
			}
			break;
		}
	}
	
	/**
	 * Uninstalls the course at the given position through a new CourseHandler that uses this
	 * fragment as its refresh handler.
	 */
	private void deleteCourse(int position) {
		Course course = mCourses.get(position);
		if (course != null) {
			CourseHandler ch = new CourseHandler(getActivity(), this);
			ch.uninstallCourse(course);
		}
	}
	
	/**
	 * Keeps the owning fragment and the position in plain fields. The empty constructor exists for
	 * framework recreation, which leaves fragment null.
	 */
	@SuppressLint("ValidFragment")
	public static class DeleteDialogFragment extends DialogFragment {
		CoursesFragment fragment;
		int position;
		
		public DeleteDialogFragment() {
		}

		public DeleteDialogFragment(CoursesFragment _fragment, int _position) {
			fragment = _fragment;
			position = _position;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Restored by the framework without its courses screen: there is nothing to confirm.
			if (fragment == null) {
				// With showsDialog off, the framework does not call onCreateDialog, which would
				// dereference the null fragment.
				setShowsDialog(false);
				dismiss();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
			String uninstallTitleString = "";
			String okString = "";
			String cancelString = "";
		    // If the language handler is missing, the title and buttons stay empty strings.
		    if (fragment.mLanguageHandler != null) {
		    	uninstallTitleString = fragment.mLanguageHandler.getStringForKey("ALERT_UNINSTALL");
		    	okString = fragment.mLanguageHandler.getStringForKey("ALERT_OK");
		    	cancelString = fragment.mLanguageHandler.getStringForKey("ALERT_CANCEL");;
		    }
			builder.setTitle(uninstallTitleString)
			.setPositiveButton(okString, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					fragment.deleteCourse(position);
				}
			})
			.setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// do nothing
				}
			});
			return builder.create();
		}
	}
	
	@SuppressLint("ValidFragment")
	public static class StopDialogFragment extends DialogFragment {
		CoursesFragment fragment;
		int position;
		
		public StopDialogFragment() {
		}

		public StopDialogFragment(CoursesFragment _fragment, int _position) {
			fragment = _fragment;
			position = _position;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Restored by the framework without its courses screen: there is nothing to confirm.
			if (fragment == null) {
				setShowsDialog(false);
				dismiss();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			String stopTitleString = "";
			String yesString = "";
			String noString = "";
		    if (fragment.mLanguageHandler != null) {
		    	stopTitleString = fragment.mLanguageHandler.getStringForKey("courses_stop_dialog_title");
		    	yesString = fragment.mLanguageHandler.getStringForKey("ALERT_YES");
		    	noString = fragment.mLanguageHandler.getStringForKey("ALERT_NO");
		    }
		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
			builder.setTitle(stopTitleString)
			.setPositiveButton(yesString, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					fragment.stopConfirmed(position);
				}
			})
			.setNegativeButton(noString, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// do nothing
				}
			});
			return builder.create();
		}
	}
	
	@SuppressLint("ValidFragment")
	public static class OutdatedCourseDialogFragment extends DialogFragment {
		CoursesFragment fragment;
		Course course;
		
		public OutdatedCourseDialogFragment() {
		}

		public OutdatedCourseDialogFragment(CoursesFragment _fragment, Course _course) {
			fragment = _fragment;
			course = _course;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Restored by the framework without its courses screen: there is nothing to confirm.
			if (fragment == null) {
				setShowsDialog(false);
				dismiss();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			String updateTitleString = "";
			String updateMessageString = "";
			String okString = "";
			String cancelString = "";
		    if (fragment.mLanguageHandler != null) {
		    	updateTitleString = fragment.mLanguageHandler.getStringForKey("ALERT_UPDATE_TITLE");
		    	if (fragment.dcInfoOnlyUpdate) {
		    		updateMessageString = fragment.mLanguageHandler.getStringForKey("incremental_update_prompt");
		    	} else {
		    		updateMessageString = fragment.mLanguageHandler.getStringForKey("ALERT_UPDATE_MESSAGE");
		    	}
		    	// The positive button reuses the update title key as its label.
		    	okString = fragment.mLanguageHandler.getStringForKey("ALERT_UPDATE_TITLE");
		    	cancelString = fragment.mLanguageHandler.getStringForKey("ALERT_CANCEL");;
		    }
		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
			builder.setTitle(updateTitleString)
			.setMessage(updateMessageString)
			.setPositiveButton(okString, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					fragment.confirmedUpdateCourse(course);
				}
			})
			.setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					fragment.openCourse(course);
				}
			});
			return builder.create();
		}
	}

	@Override
	public void onQualityDialogClick(DownloadTaskQuality which) {
		
		String downloadOfflineString = "";
		String downloadString = "";
		
		if (mLanguageHandler != null) {
			downloadOfflineString = mLanguageHandler.getStringForKey("offline");
			downloadString = mLanguageHandler.getStringForKey("COURSE_DOWNLOADING");
		}
		
		switch (which) {
		case STANDARD:
		case NO_VIDEOS:
		case HQ_VIDEOS:
			if (mNetworkUtils.getNetworkState() == NetworkState.INTERNET) {
				Toast.makeText(getActivity(), downloadString, Toast.LENGTH_SHORT).show();
				CourseHandler ch = new CourseHandler(getActivity(), this);
				ch.downloadCourse(courseWaitingForQualitySelection, this, which);
			} else {
				Toast.makeText(getActivity(), downloadOfflineString, Toast.LENGTH_SHORT).show();
			}
			break;
		case HUB_STANDARD:
		case HUB_NO_VIDEOS:
		case HUB_HQ_VIDEOS:
			if (mNetworkUtils.getNetworkState() == NetworkState.INTERNET || mNetworkUtils.getNetworkState() == NetworkState.NO_INTERNET) {
				Toast.makeText(getActivity(), downloadString, Toast.LENGTH_SHORT).show();
				CourseHandler ch = new CourseHandler(getActivity(), this);
				ch.downloadCourse(courseWaitingForQualitySelection, this, which);
			} else {
				Toast.makeText(getActivity(), downloadOfflineString, Toast.LENGTH_SHORT).show();
			}
			break;
		case LOCAL:
			Toast.makeText(getActivity(), downloadString, Toast.LENGTH_SHORT).show();
			CourseHandler ch = new CourseHandler(getActivity(), this);
			ch.downloadCourse(courseWaitingForQualitySelection, this, which);
			
			break;
		}
	}

	@Override
	public void onCourseLoadingStarts() {
		// do nothing
	}

	@Override
	public void onCourseLoadingFailed() {
		if (++mCountFailedCourseLoaders == hubCourseLoaders.size()) {
			setHubConnectionState(HubConnectionState.DISCONNECTED);
		}
	}

	@Override
	public void onCourseLoadingFinished(List<SSIHubCourse> files) {
		if (mHubConnectionState == HubConnectionState.SSI_NETWORK) {
			mHubCourses = files;
			setHubConnectionState(HubConnectionState.CONNECTED);
			for (SSIHubCoursesLoader hubCourseLoader : hubCourseLoaders) {
				hubCourseLoader.setListener(null);
				hubCourseLoader.cancel(true);
			}
		}
	}

	@Override
	public void networkChanged(NetworkState networkState) {
		if (mOpenQualitySelection != null) {
			mOpenQualitySelection.setNetworkState(networkState);
			mOpenQualitySelection.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns null until a hub loader has finished.
	 */
	public List<SSIHubCourse> getHubCourses() {
		return mHubCourses;
	}
	
	/**
	 * Returns the first hub course matching both the course and the quality through SSIHubCourse's
	 * two-argument equals, or null if there is no list or no match.
	 */
	private SSIHubCourse getCourseFromHub(Course course, CourseQuality quality) {
		SSIHubCourse availableHubCourse = null;
		if (mHubCourses != null) {
			for (SSIHubCourse hubCourse : mHubCourses) {
				if (hubCourse.equals(course, quality)) {
					availableHubCourse = hubCourse;
					break;
				}
			}
		}
		
		return availableHubCourse;
	}
	
	/**
	 * Every Wi-Fi change restarts the hub probe from scratch.
	 */
	public void onWifiChanged() {
		loadHubCourses();
	}

	/**
	 * Returns the live list the grid shows, so any change made through it appears only after the
	 * adapter is notified.
	 */
	public ArrayList<Course> getCourses() {
		return mCourses;
	}
	
}
