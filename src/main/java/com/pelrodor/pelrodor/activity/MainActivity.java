/*
 * Hosts the app's screens in one content frame and switches between them from a side drawer,
 * saving the last shown one in the preference "ftag" so onCreate can restore it. The current
 * screen is the fragment tagged "ftag". The activity forwards rotation, language, login, location
 * and sync events to that fragment when it implements the matching nested listener interface. A
 * second frame, overlay_frame, shows the QR scan and QR display fragments over the screen, and the
 * action bar stays hidden until they are removed. Network changes start a background sync for a
 * logged-in user, with two flags guarding against repeated starts. Login results, the removal of
 * local records on logout and runtime permission results are also handled here.
 */
package com.pelrodor.pelrodor.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelrodor.pelrodor.PelroDorApplication;
import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.adapter.SideMenuAdapter;
import com.pelrodor.pelrodor.db.BuddyDataSource;
import com.pelrodor.pelrodor.db.CertificationDataSource;
import com.pelrodor.pelrodor.db.DiveDataSource;
import com.pelrodor.pelrodor.db.DiveToBuddyDataSource;
import com.pelrodor.pelrodor.db.SpotDataSource;
import com.pelrodor.pelrodor.fragments.BackStackNoticeFragment;
import com.pelrodor.pelrodor.fragments.BuddiesFragment;
import com.pelrodor.pelrodor.fragments.CCardsFragment;
import com.pelrodor.pelrodor.fragments.CoursesFragment;
import com.pelrodor.pelrodor.fragments.DivesFragment;
import com.pelrodor.pelrodor.fragments.HandSignalsFragment;
import com.pelrodor.pelrodor.fragments.HomeFragment;
import com.pelrodor.pelrodor.fragments.LoginDialogFragment;
import com.pelrodor.pelrodor.fragments.ProfileFragment;
import com.pelrodor.pelrodor.fragments.ProgressInterface;
import com.pelrodor.pelrodor.fragments.QRCodeFragment;
import com.pelrodor.pelrodor.fragments.QRScanFragment;
import com.pelrodor.pelrodor.fragments.SettingsFragment;
import com.pelrodor.pelrodor.fragments.ShopsFragment;
import com.pelrodor.pelrodor.fragments.SitesFragment;
import com.pelrodor.pelrodor.fragments.SupportFragment;
import com.pelrodor.pelrodor.fragments.TablesFragment;
import com.pelrodor.pelrodor.fragments.VideosFragment;
import com.pelrodor.pelrodor.handler.json.GeneralSyncHandler;
import com.pelrodor.pelrodor.listeners.INetworkChangedListener;
import com.pelrodor.pelrodor.listeners.ProgressMainListener;
import com.pelrodor.pelrodor.listeners.QRCodeDoneListener;
import com.pelrodor.pelrodor.listeners.QRCodeInteractionListener;
import com.pelrodor.pelrodor.model.SideMenuEntry;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult;
import com.pelrodor.pelrodor.tasks.ProfileRequestTask;
import com.pelrodor.pelrodor.tasks.TokenRequestTask;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.NetworkUtils;
import com.pelrodor.pelrodor.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends FragmentActivity implements LoginDialogFragment.LoginDialogListener, TokenRequestTask.LoginInterface, ProfileRequestTask.ProfileLoadedListener, ProgressInterface, INetworkChangedListener, QRCodeInteractionListener, ProgressMainListener {

	/**
	 * Built from the runtime class, so a subclass logs under its own name.
	 */
	public final String TAG = getClass().getSimpleName();

	public enum SideMenu {
		HOME, CCARDS, COURSES, DIVES, VIDEOS, BUDDY, SPOTS, HAND_SIGNALS, TABLES, SHOPS, PROFILE, SETTINGS, SUPPORT
	}

	private HomeFragment homeFragment;
	private BuddiesFragment buddiesFragment;
    private CCardsFragment certificationsFragment;
    private DivesFragment divesFragment;
	private VideosFragment videosFragment;
	private SitesFragment spotsFragment;
	private HandSignalsFragment handSignalsFragment;
	private TablesFragment tablesFragment;
	private ShopsFragment shopsFragment;
	private ProfileFragment profileFragment;
	private SupportFragment supportFragment;
	private SettingsFragment settingsFragment;

	private CoursesFragment coursesFragment;

	/**
	 * Found with findViewById in initFields rather than bound, so they stay null until onCreate
	 * reaches initFields. toggleSideMenu and the drawer click listener depend on them.
	 */
	DrawerLayout mDrawerLayout;
	ListView mDrawerList;
    SideMenuAdapter mAdapter;
    /**
     * Set lazily by syncLang or getLanguageHandler. showProgress and onBackPressed use it without
     * a null check, so they rely on onCreate having called syncLang.
     */
    LanguageHandler mLanguageHandler;
	/**
	 * Filled by ButterKnife.bind in onCreate, so it must not be used before that call.
	 */
	@Bind(R.id.synchronize_snackbar) TextView synchronizeSnackbar;

	@Bind(R.id.overlay_frame) FrameLayout overlayFrame;

	// save the information if the sync has just been initiated
	private boolean initSyncDive = false;
	// set while a sync triggered by a network change is running
	private boolean inSyncProgress = false;

	/**
	 * These interfaces are callbacks the activity makes on the fragment tagged "ftag". It checks
	 * with instanceof first, so a screen that does not implement one is simply not told, with the
	 * single exception of LoggedInListener in notifyLoggedInListener.
	 */
	public interface SyncValuesAvailableListener {
		void syncValuesAvailable();
		void syncingInProgress();
	}

	public interface RotationDetectedListener {
		void reactToRotation();
	}

	public interface LanguagesUpdatedListener {
		void reactToLanguageUpdate();
	}

	public interface LoggedInListener {
		void reactToLogin();
	}

	public interface LocationAllowedListener {
		void locationAllowed();
	}

	/**
	 * The application-wide network watcher. This activity registers with it in onCreate and
	 * unregisters in onDestroy, so no callbacks reach a destroyed instance.
	 */
	private NetworkUtils mNetworkUtils;

	/**
	 * Only a DIVESDOWN result counts as the end of a sync. It clears inSyncProgress and sets
	 * initSyncDive, so later INTERNET events cannot start another sync until onPause resets the
	 * flag. Other response types are only logged.
	 */
	@Override
	public void onItemsRefreshed(AsyncTaskResult.AsyncTaskResponseType taskResponseType) {
		Log.d(TAG, "onItemsRefreshed " + taskResponseType);
		if (taskResponseType == AsyncTaskResult.AsyncTaskResponseType.DIVESDOWN) {
			initSyncDive = true;
			inSyncProgress = false;
			// The fragment is looked up when the result arrives, so whichever screen is shown at
			// that moment is told, not the one shown when the sync started.
			if (getSupportFragmentManager().findFragmentByTag("ftag") instanceof SyncValuesAvailableListener) {
				SyncValuesAvailableListener listener = (SyncValuesAvailableListener)getSupportFragmentManager().findFragmentByTag("ftag");
				listener.syncValuesAvailable();
			}
		}
	}

	/**
	 * The style argument is ignored, and both overloads end in the same short toast.
	 */
	@Override
	public void showProgress(int style,String title) {
		Log.d(TAG, "showProgress " + title);
		showProgress(title);
	}

	/**
	 * The title is a language key, not display text. It is translated through mLanguageHandler,
	 * which must already be set.
	 */
	@Override
	public void showProgress(String title) {
		Toast.makeText(this, mLanguageHandler.getStringForKey(title), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only hides the snackbar view and changes none of the sync flags.
	 */
	@Override
	public void hideProgress() {
		Log.d(TAG, "hideProgress ");
		synchronizeSnackbar.setVisibility(View.GONE);
	}

	@Override
	public void setProgressMax(int _max) {

	}

	@Override
	public void setProgressBar(int _value) {

	}

	/**
	 * A sync starts only when all four conditions hold. Any other non-PENDING state takes the
	 * reset branch, and a PENDING state leaves everything unchanged.
	 */
	@Override
	public void networkChanged(NetworkUtils.NetworkState networkState) {
		Log.d(TAG,"networkChanged "+networkState+" "+inSyncProgress+" "+initSyncDive);
		// check if internet became available and then trigger a sync
		// also check if there is no sync in progress
		// and the sync has not just been triggered
		// to prevent multiple triggers if the network changes also during the syncing process
		if ((networkState == NetworkUtils.NetworkState.INTERNET) && (!inSyncProgress) && (!initSyncDive) && (Util.isLoggedIn(this))) {
			Log.d(TAG,"initSyncData = true");
			// Set before startSyncing so that an INTERNET event arriving while it runs fails the
			// check above.
			inSyncProgress = true;
			GeneralSyncHandler generalSyncHandler = new GeneralSyncHandler(this,this);
			generalSyncHandler.startSyncing();
		} else if (networkState != NetworkUtils.NetworkState.PENDING) {
			// Empties the application-wide synced-block collection before the shown screen is told
			// to reload.
			PelroDorApplication.getSyncedBlocks().clear();
			inSyncProgress = false;
			if (getSupportFragmentManager().findFragmentByTag("ftag") instanceof SyncValuesAvailableListener) {
				SyncValuesAvailableListener listener = (SyncValuesAvailableListener) getSupportFragmentManager().findFragmentByTag("ftag");
				listener.syncValuesAvailable();
			}
			hideProgress();
		}
	}

	/**
	 * Held only between scanQRCode and the matching removeQRScan, which calls it at most once and
	 * then drops it.
	 */
	QRCodeDoneListener qrCodeDoneListener = null;

	/**
	 * The listener is stored before the transaction, so it can be reached whichever path later
	 * calls removeQRScan. The source argument is passed to the scan fragment unchanged.
	 */
	@Override
	public void scanQRCode(QRCodeDoneListener qrCodeDoneListener, int source) {
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		this.qrCodeDoneListener = qrCodeDoneListener;
		overlayFrame.setVisibility(View.VISIBLE);
		// The scan fragment gets its own tag and back stack entry so that removeQRScan and
		// onBackPressed can detect it and pop it.
		getSupportFragmentManager().beginTransaction().replace(R.id.overlay_frame, QRScanFragment.newInstance(source, false, null), "QRScanFragment").addToBackStack("QRScanFragment").commit();
	}

	/**
	 * The overlay is hidden and the action bar restored even when no scan fragment is found. The
	 * listener is called and cleared only when one is found. id is null when this is called from
	 * onBackPressed or after a camera denial.
	 */
	@Override
	public void removeQRScan(String id, int source) {
		Log.d(TAG, "removeQRScan");
		if (getActionBar() != null) {
			getActionBar().show();
		}
		overlayFrame.setVisibility(View.GONE);
		if (getSupportFragmentManager().findFragmentByTag("QRScanFragment") != null) {
			// popBackStack removes the top entry, which is the scan fragment as long as nothing
			// was pushed after it.
			getSupportFragmentManager().popBackStack();
			if (qrCodeDoneListener != null) {
				qrCodeDoneListener.qrCodeScanDone(id);
			}
			qrCodeDoneListener = null;
		}
	}

	@Override
	public void showQRCode(String encodeString, int codeType) {
		Log.d(TAG, "showQRCode "+encodeString);
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		overlayFrame.setVisibility(View.VISIBLE);
		getSupportFragmentManager().beginTransaction().replace(R.id.overlay_frame, QRCodeFragment.newInstance(encodeString, codeType), "QRCodeFragment").addToBackStack("QRCodeFragment").commit();
	}

	/**
	 * Same teardown as removeQRScan without a listener to notify. The pop happens only if the
	 * display fragment is still present.
	 */
	@Override
	public void removeQRCode() {
		Log.d(TAG, "removeQRCode");
		if (getActionBar() != null) {
			getActionBar().show();
		}
		overlayFrame.setVisibility(View.GONE);
		if (getSupportFragmentManager().findFragmentByTag("QRCodeFragment") != null) {
			getSupportFragmentManager().popBackStack();
		}
	}

	/**
	 * Fetches the shared handler once, and later calls keep the cached instance.
	 */
	public void syncLang() {
		if (mLanguageHandler == null) {
			mLanguageHandler = LanguageHandler.getInstance(this);
		}
	}

	/**
	 * Changes the locale on the shared Resources configuration and then starts a fresh
	 * MainActivity and finishes this one, because views already inflated keep their old strings.
	 * The deprecated locale field and updateConfiguration are used here, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	public void setLocale(String lang) {

		Resources res = getResources();
		// Change locale settings in the app.
		DisplayMetrics dm = res.getDisplayMetrics();
		android.content.res.Configuration conf = res.getConfiguration();
		conf.locale = new Locale(lang);
		res.updateConfiguration(conf, dm);

		Intent refresh = new Intent(this, MainActivity.class);
		startActivity(refresh);
		finish();

	}

	/**
	 * Android calls this only for configuration changes the activity declares it handles itself;
	 * for other changes it recreates the activity instead. The change is passed on to the shown
	 * screen if it implements RotationDetectedListener.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "REACTING TO ROTATION");
		super.onConfigurationChanged(newConfig);
		Fragment loadedFragment = getSupportFragmentManager().findFragmentByTag("ftag");
		if ((loadedFragment != null) && (loadedFragment instanceof RotationDetectedListener)) {
			Log.d(TAG, "PASSING DOWN THE ROTATION EVENT");
			RotationDetectedListener rotationListener = (RotationDetectedListener)loadedFragment;
			rotationListener.reactToRotation();
		}
	}

	/**
	 * Order matters here: the views are bound first, the saved tab is restored only on a fresh
	 * start, and the drawer is set up after its views are looked up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must follow setContentView so the bound views exist for everything below.
		ButterKnife.bind(this);


		// Only the "languagesDidUpdate" action is delivered, and the receiver is unregistered in
		// onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("languagesDidUpdate"));

		// initialize fragments if none is loaded yet
		if (getSupportFragmentManager().findFragmentByTag("ftag") == null) {
			// After a recreation the fragment manager restores the tagged fragment, so the saved
			// tab is replayed only on a fresh start. In that case the fragment fields stay null
			// until a load method calls initFragments.
			initFragments();
			loadTab();
		}


		syncLang();

		initFields();
		// initFields must run first because this sets the adapter and click listener on
		// mDrawerList.
		initSideMenu();

		PelroDorApplication application = ((PelroDorApplication)getApplication());
		mNetworkUtils = application.getNetworkUtils();
		mNetworkUtils.addNetworkChangedListener(this);

		// ask for location permission if needed
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			// The request codes here and below are matched in onRequestPermissionsResult. Both
			// requests can be issued back to back in the same onCreate.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					5645);
		}

		// ask for internet permissions if needed
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.INTERNET)
				!= PackageManager.PERMISSION_GRANTED) {
			// Granting this request switches the screen to the videos tab in
			// onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.INTERNET},
					5647);
		}

	}

	/**
	 * Creates each screen fragment once and keeps it in its field, so switching back to a tab
	 * reuses the same instance with whatever state it holds. Fields that are already set are left
	 * alone, which makes the repeated calls from every loader cheap.
	 */
	private void initFragments() {

		if (homeFragment == null) {
			homeFragment = new HomeFragment();
		}
		if (buddiesFragment == null) {
			buddiesFragment = new BuddiesFragment();
		}
		if (coursesFragment == null) {
			coursesFragment = new CoursesFragment();
		}
		if (certificationsFragment == null) {
			certificationsFragment = new CCardsFragment();
		}
		if (divesFragment == null) {
			divesFragment = new DivesFragment();
		}
		if (spotsFragment == null) {
			spotsFragment = new SitesFragment();
		}
		if (handSignalsFragment == null) {
			handSignalsFragment = new HandSignalsFragment();
		}
		if (tablesFragment == null) {
			tablesFragment = new TablesFragment();
		}
		if (shopsFragment == null) {
			shopsFragment = new ShopsFragment();
		}
		if (profileFragment == null) {
			profileFragment = new ProfileFragment();
		}
		if (supportFragment == null) {
			supportFragment = new SupportFragment();
		}
		if (settingsFragment == null) {
			settingsFragment = new SettingsFragment();
		}
		if (videosFragment == null) {
			videosFragment = new VideosFragment();
		}

	}

	/**
	 * Replays the tab name written by the loaders. An empty value, "home" or any unrecognised name
	 * ends in loadHome. For example, a saved "hand_signals" calls loadHandSignals, while "home"
	 * matches no branch and falls to the final else.
	 */
	private void loadTab() {
		String lastLoadedTab = Util.getPrefString(this, "ftag");
		if (!lastLoadedTab.isEmpty()) {
			if (lastLoadedTab.equals("courses")) {
				loadCourses();
			} else if (lastLoadedTab.equals("buddies")) {
				loadBuddies();
			} else if (lastLoadedTab.equals("ccards")) {
				loadCCards();
			} else if (lastLoadedTab.equals("dives")) {
            	loadDives();
			} else if (lastLoadedTab.equals("videos")) {
				loadVideos();
			} else if (lastLoadedTab.equals("spots")) {
				loadSpots();
			} else if (lastLoadedTab.equals("hand_signals")) {
				loadHandSignals();
			} else if (lastLoadedTab.equals("tables")) {
				loadTables();
			} else if (lastLoadedTab.equals("shops")) {
				loadShops();
			} else if (lastLoadedTab.equals("profile")) {
				loadProfile();
			} else if (lastLoadedTab.equals("support")) {
				loadSupport();
			} else if (lastLoadedTab.equals("settings")) {
				loadSettings();
			} else {
				loadHome();
			}
		} else {
			loadHome();
		}
	}

	@Override
	protected void onDestroy() {

		// remove broadcast receiver and network listener
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		// Must run before super.onDestroy, while the listener registered in onCreate is still this
		// instance.
		mNetworkUtils.removeNetworkChangedListener(this);

		super.onDestroy();
	}

	///////////////////////////////////////////////////////////////////////////////////
	// SIDE MENU
	///////////////////////////////////////////////////////////////////////////////////

	private void initFields() {

        // side menu
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

    }

	/**
	 * Each entry pairs an icon with a language key. The videos entry is added only on API 19 and
	 * above, which shifts the position of every entry after it.
	 */
	private void initSideMenu() {
		final List<SideMenuEntry> sideMenuEntries = new ArrayList<>();
		sideMenuEntries.add(new SideMenuEntry(R.drawable.side_menu_home, "menu_home"));
		sideMenuEntries.add(new SideMenuEntry(R.drawable.side_menu_ccards, "menu_certifications"));
		sideMenuEntries.add(new SideMenuEntry(R.drawable.side_menu_courses, "menu_courses"));
		sideMenuEntries.add(new SideMenuEntry(R.drawable.side_menu_dives, "menu_dives"));
		sideMenuEntries.add(new SideMenuEntry(R.drawable.side_menu_buddy, "menu_buddies"));
		sideMenuEntries.add(new SideMenuEntry(R.drawable.side_menu_sites, "menu_sites"));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			sideMenuEntries.add(new SideMenuEntry(R.drawable.ic_cardboard_black_svg, "menu_videos"));
		}
		sideMenuEntries.add(new SideMenuEntry(R.drawable.side_menu_signals, "menu_signals"));
		sideMenuEntries.add(new SideMenuEntry(R.drawable.side_menu_tables,"menu_tables"));
		sideMenuEntries.add(new SideMenuEntry(R.drawable.side_menu_shops, "menu_shops"));
		sideMenuEntries.add(new SideMenuEntry(R.drawable.side_menu_profile, "menu_profile"));
		sideMenuEntries.add(new SideMenuEntry(R.drawable.side_menu_settings, "menu_settings"));
		sideMenuEntries.add(new SideMenuEntry(R.drawable.side_menu_support, "menu_support"));

		mAdapter = new SideMenuAdapter(this, R.layout.side_menu_row, sideMenuEntries);
		mDrawerList.setAdapter(mAdapter);
		mDrawerList.setSelector(android.R.color.holo_blue_dark);
		// Clicks are dispatched on the entry's text key rather than its position, so the optional
		// videos entry cannot route a click to the wrong screen.
		mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v,
					int position, long id) {
				// The drawer closes even when the chosen screen is already shown and the load call
				// does nothing.
				mDrawerLayout.closeDrawers();
				switch (sideMenuEntries.get(position).text) {
				case "menu_home":
					loadHome();
					break;
				case "menu_buddies":
					loadBuddies();
					break;
				case "menu_courses":
					loadCourses();
					break;
				case "menu_certifications":
					loadCCards();
					break;
                case "menu_dives":
                    loadDives();
                    break;
				case "menu_sites":
					loadSpots();
					break;
				case "menu_signals":
					loadHandSignals();
					break;
				case "menu_tables":
					loadTables();
					break;
				case "menu_shops":
					loadShops();
					break;
				case "menu_profile":
					loadProfile();
					break;
				case "menu_support":
					loadSupport();
					break;
				case "menu_settings":
					loadSettings();
					break;
				case "menu_videos":
					loadVideos();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Called from the action bar's side menu item. It opens or closes the drawer that holds
	 * mDrawerList, depending on its current state.
	 */
	public void toggleSideMenu() {
		if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			mDrawerLayout.openDrawer(mDrawerList);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Tab change
	///////////////////////////////////////////////////////////////////////////////////

	/**
	 * Swaps fragments in the main content view
	 */

	private void loadHome() {
		// Every loader follows this pattern. Nothing happens if the shown "ftag" fragment is
		// already the target type. Otherwise the tab name is saved for loadTab, any missing
		// fragments are created, and the target replaces content_frame in a transaction added to
		// the back stack. Each switch therefore adds one back stack entry, which onBackPressed
		// never pops through the default handling.
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment loadedFragment = fragmentManager.findFragmentByTag("ftag");
		if (loadedFragment == null || !(loadedFragment instanceof HomeFragment)) {
			// Written before the commit, so a restart restores this tab even if the transaction
			// has not run yet.
			Util.setPrefString(this, "ftag", "home");
			initFragments();
			// The replace gives the new fragment the tag "ftag", which is how every other method
			// finds the current screen.
			Fragment fragment = homeFragment;
			if(fragmentManager != null) {
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment, "ftag")
						.addToBackStack("ftag")
						.commit();
			}
		}
	}

	/**
	 * Same pattern as loadHome, saving "buddies", the name loadTab matches.
	 */
	public void loadBuddies() {

		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment loadedFragment = fragmentManager.findFragmentByTag("ftag");
		if (loadedFragment == null || !(loadedFragment instanceof BuddiesFragment)) {
			Util.setPrefString(this, "ftag", "buddies");
			initFragments();
			Fragment fragment = buddiesFragment;
			if(fragmentManager != null) {
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment, "ftag")
						.addToBackStack("ftag")
						.commit();
			}
		}
	}

	/**
	 * Same pattern as loadHome, saving "courses". The courses instance is also the one whose list
	 * clearCourseList empties.
	 */
	public void loadCourses() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment loadedFragment = fragmentManager.findFragmentByTag("ftag");
		if (loadedFragment == null || !(loadedFragment instanceof CoursesFragment)) {
			Util.setPrefString(this, "ftag", "courses");
			initFragments();
			Fragment fragment = coursesFragment;
			if(fragmentManager != null) {
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment, "ftag")
						.addToBackStack("ftag")
						.commit();
			}
		}
	}

	/**
	 * Same pattern as loadHome; the saved name is "ccards" and the fragment is held in
	 * certificationsFragment.
	 */
	public void loadCCards() {

		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment loadedFragment = fragmentManager.findFragmentByTag("ftag");
		if (loadedFragment == null || !(loadedFragment instanceof CCardsFragment)) {
			Util.setPrefString(this, "ftag", "ccards");
			initFragments();
			Fragment fragment = certificationsFragment;
			if(fragmentManager != null) {
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment, "ftag")
						.addToBackStack("ftag")
						.commit();
			}
		}
	}

    /**
     * Same pattern as loadHome, saving "dives".
     */
    public void loadDives() {
        FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment loadedFragment = fragmentManager.findFragmentByTag("ftag");
        if (loadedFragment == null || !(loadedFragment instanceof DivesFragment)) {
			Util.setPrefString(this, "ftag", "dives");
            initFragments();
            Fragment fragment = divesFragment;
            if(fragmentManager != null) {
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment, "ftag")
                        .addToBackStack("ftag")
                        .commit();
            }
        }
    }

	/**
	 * Same pattern as loadHome; the "spots" name and field map to a SitesFragment, the screen
	 * behind the "menu_sites" entry.
	 */
	public void loadSpots() {

		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment loadedFragment = fragmentManager.findFragmentByTag("ftag");
		if (loadedFragment == null || !(loadedFragment instanceof SitesFragment)) {
			Util.setPrefString(this, "ftag", "spots");
			initFragments();
			Fragment fragment = spotsFragment;
			if(fragmentManager != null) {
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment, "ftag")
						.addToBackStack("ftag")
						.commit();
			}
		}
	}

	/**
	 * Same pattern as loadHome, saving "hand_signals", which is the one name with an underscore
	 * that loadTab matches.
	 */
	public void loadHandSignals() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment loadedFragment = fragmentManager.findFragmentByTag("ftag");
		if (loadedFragment == null || !(loadedFragment instanceof HandSignalsFragment)) {
			Util.setPrefString(this, "ftag", "hand_signals");
			initFragments();
			Fragment fragment = handSignalsFragment;
			if(fragmentManager != null) {
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment, "ftag")
						.addToBackStack("ftag")
						.commit();
			}
		}
	}

	/**
	 * Same pattern as loadHome, saving "tables".
	 */
	public void loadTables() {

		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment loadedFragment = fragmentManager.findFragmentByTag("ftag");
		if (loadedFragment == null || !(loadedFragment instanceof TablesFragment)) {
			Util.setPrefString(this, "ftag", "tables");
			initFragments();
			Fragment fragment = tablesFragment;
			if(fragmentManager != null) {
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment, "ftag")
						.addToBackStack("ftag")
						.commit();
			}
		}
	}

	/**
	 * Same pattern as loadHome, saving "shops".
	 */
	public void loadShops() {

		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment loadedFragment = fragmentManager.findFragmentByTag("ftag");
		if (loadedFragment == null || !(loadedFragment instanceof ShopsFragment)) {
			Util.setPrefString(this, "ftag", "shops");
			initFragments();
			Fragment fragment = shopsFragment;
			if(fragmentManager != null) {
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment, "ftag")
						.addToBackStack("ftag")
						.commit();
			}
		}
	}

	/**
	 * Same pattern as loadHome, saving "profile".
	 */
	private void loadProfile() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment loadedFragment = fragmentManager.findFragmentByTag("ftag");
		if (loadedFragment == null || !(loadedFragment instanceof ProfileFragment)) {
			Util.setPrefString(this, "ftag", "profile");
			initFragments();
			Fragment fragment = profileFragment;
			if(fragmentManager != null) {
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment, "ftag")
						.addToBackStack("ftag")
						.commit();
			}
		}
	}

	/**
	 * Same pattern as loadHome, saving "support".
	 */
	private void loadSupport() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment loadedFragment = fragmentManager.findFragmentByTag("ftag");
		if (loadedFragment == null || !(loadedFragment instanceof SupportFragment)) {
			Util.setPrefString(this, "ftag", "support");
			initFragments();
			Fragment fragment = supportFragment;
			if(fragmentManager != null) {
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment, "ftag")
						.addToBackStack("ftag")
						.commit();
			}
		}
	}

	/**
	 * Same pattern as loadHome. Only the drawer is limited by API level, so loadTab can still
	 * reach this on older devices when "videos" is the saved name.
	 */
	private void loadVideos() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment loadedFragment = fragmentManager.findFragmentByTag("ftag");
		if (loadedFragment == null || !(loadedFragment instanceof VideosFragment)) {
			Util.setPrefString(this, "ftag", "videos");
			initFragments();
			Fragment fragment = videosFragment;
			if(fragmentManager != null) {
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment, "ftag")
						.addToBackStack("ftag")
						.commit();
			}
		}
	}

	/**
	 * Same pattern as loadHome, saving "settings".
	 */
	private void loadSettings() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment loadedFragment = fragmentManager.findFragmentByTag("ftag");
		if (loadedFragment == null || !(loadedFragment instanceof SettingsFragment)) {
			Util.setPrefString(this, "ftag", "settings");
			initFragments();
			Fragment fragment = settingsFragment;
			if(fragmentManager != null) {
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment, "ftag")
						.addToBackStack("ftag")
						.commit();
			}
		}
	}

	/**
	 * Opens the certification detail screen as a separate activity. The id travels as a Long extra
	 * under "cert_id", and a null id is put as is.
	 */
	public void loadCertShow(Long _certId) {
		Intent intent = new Intent(this, CertificationShowActivity.class);
		intent.putExtra("cert_id", _certId);
		startActivity(intent);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// onBackPressed Handling for Fragment with BackStack
	///////////////////////////////////////////////////////////////////////////////////

	private boolean mFragmentsResumed = false;
	/**
	 * Set when a camera denial arrives while fragments are not resumed, so the scan overlay is
	 * removed later in onResumeFragments instead.
	 */
	private boolean mCameraPermissionDenied = false;

	/**
	 * Runs a camera denial deferred while fragments were paused, so the back stack pop in
	 * removeQRScan happens only once fragment transactions are allowed again.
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
	 * Clearing initSyncDive lets the first INTERNET event after the activity returns start a new
	 * sync.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mFragmentsResumed = false;
		initSyncDive = false;
	}

	@Override
	public void onBackPressed() {
		// Back presses go first to an open QR display, then to an open QR scan, then to a screen
		// that handles its own back stack, and only then to the quit dialog.
		if (getSupportFragmentManager().findFragmentByTag("QRCodeFragment") != null) {
			removeQRCode();
		} else if (getSupportFragmentManager().findFragmentByTag("QRScanFragment") != null) {
			removeQRScan(null, 0);
		} else if (getSupportFragmentManager().findFragmentByTag("ftag") instanceof BackStackNoticeFragment &&
				BackStackNoticeFragment.handleBackPressed(getSupportFragmentManager())) {

		} else {
			// Reached when no overlay is shown and the screen does not consume the press. Because
			// the default back handling is never called, the user can only leave by confirming
			// this dialog.
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(mLanguageHandler.getStringForKey("quit"))
					.setMessage(mLanguageHandler.getStringForKey("really_quit"))
					.setPositiveButton(mLanguageHandler.getStringForKey("ALERT_OK"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Finishes only this activity. Cancel dismisses the dialog and changes
							// nothing.
							finish();
						}
					})
					.setNegativeButton(mLanguageHandler.getStringForKey("ALERT_CANCEL"), null)
					.show();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.main, menu);
	    return true;
	}

	/**
	 * The home/up button is treated as a back press, so it goes through the same overlay and quit
	 * checks as the hardware key.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret;
		switch (item.getItemId()) {
	    case R.id.action_side_menu:
	    	ret = true;
	    	toggleSideMenu();
	    	break;
	    case android.R.id.home:
	    	ret = true;
	    	onBackPressed();
	    	break;
	    default:
	    	ret = super.onOptionsItemSelected(item);
	    	break;
	    }
	    
	    return ret;
	}

    public void onLoginDialogPositiveClick(String _username, String _password) {
    	// The credentials go into the request URI built by Util.getAuthURI. This activity is
    	// passed to the task and serves as its TokenRequestTask.LoginInterface.
    	new TokenRequestTask(this).execute(Util.getAuthURI(getApplicationContext(), _username, _password));
    }
  
	public void onLoginDialogNegativeClick() {

	}

	public void performLogin() {

	}

	/**
	 * Local records and the in-memory course list are cleared, and the stored username, token and
	 * master id are set to null, all before updateAuthStatus checks Util.isLoggedIn.
	 */
	public void performLogout() {

		deletePersonalData();
		clearCourseList();
		updateEmail(null);
		updateToken(null);
		updateMasterId(null);
		updateAuthStatus();
	}

	/**
	 * Stored under "ssi_username"; performLogout passes null here.
	 */
	@Override
	public void updateEmail(String _username) {
		Util.setPrefString(this,"ssi_username",_username);
	}

	@Override
	public void updateToken(String _token) {
		// Stored under "ssi_token"; performLogout passes null here.
		Util.setPrefString(this,"ssi_token",_token);
	}

	@Override
	public void updateMasterId(String _masterId) {
		// Stored under "ssi_master_id"; performLogout passes null here.
		Util.setPrefString(this,"ssi_master_id",_masterId);
	}

	/**
	 * When the user is logged in, the profile is fetched first with this activity as the task's
	 * ProfileLoadedListener. Otherwise the language change is applied at once through
	 * reactToProfileDataLoaded.
	 */
	@Override
	public void updateLocalization() {
		if (Util.isLoggedIn(this)) {
			ProfileRequestTask profileRequestTask = new ProfileRequestTask(this, null, this);
			profileRequestTask.execute(Util.getProfileURI(this));
		} else {
			reactToProfileDataLoaded();
		}
	}

	@Override
	public void reactToProfileDataLoaded() {
		LanguageHandler.getInstance(this).languageSettingChanged();
	}

	/**
	 * Does nothing when the user is not logged in. Otherwise it starts a sync with this activity
	 * as both context and callback and then tells the shown screen. Unlike networkChanged, it
	 * neither checks nor sets inSyncProgress.
	 */
	@Override
	public void updateAuthStatus() {
		if (Util.isLoggedIn(this)) {
			// start syncing the user's data
			GeneralSyncHandler generalSyncHandler = new GeneralSyncHandler(this,this);
			generalSyncHandler.startSyncing();
			notifyLoggedInListener();
		}
	}

	/**
	 * A null tagged fragment casts to null and is skipped. A fragment that does not implement
	 * LoggedInListener makes this throw ClassCastException with the fragment in the message, so a
	 * screen shown at login time has to implement it.
	 */
	private void notifyLoggedInListener() {
		Fragment loadedFragment = getSupportFragmentManager().findFragmentByTag("ftag");
		LoggedInListener loggedInListener = null;
		try {
			loggedInListener = (LoggedInListener)loadedFragment;
		} catch (ClassCastException e) {
			throw new ClassCastException(loadedFragment.toString() + " must implement LoggedInListener");
		}

		if (loggedInListener != null) {
			loggedInListener.reactToLogin();
		}
	}

	/**
	 * Each data source is opened, cleared and closed in turn, and nothing here catches errors, so
	 * a failure leaves the later tables untouched. Spots lose only their private rows, and the
	 * dive-to-buddy links go before the buddies.
	 */
	public void deletePersonalData() {
		Util.deleteProfileData(this);
		Util.deleteLanguageSetting(this);

		// delete all private records from the local DB
		CertificationDataSource cds = new CertificationDataSource(this);
		cds.open();
		cds.deleteAllCertifications();
		cds.close();
		DiveDataSource dds = new DiveDataSource(this);
		dds.open();
		dds.deleteAllDives();
		dds.close();
		DiveToBuddyDataSource d2bds = new DiveToBuddyDataSource(this);
		d2bds.open();
		d2bds.deleteAll();
		d2bds.close();
		BuddyDataSource bds = new BuddyDataSource(this);
		bds.open();
		bds.deleteAllBuddies();
		bds.close();
		SpotDataSource sds = new SpotDataSource(this);
		sds.open();
		sds.deleteAllPrivateSpots();
		sds.close();

	}

	/**
	 * Empties the list held by the courses fragment in memory. When that fragment was never
	 * created in this instance, there is nothing to clear.
	 */
	public void clearCourseList() {
		// clear the course list if available
		if (coursesFragment != null && coursesFragment.getCourses() != null) {
			coursesFragment.getCourses().clear();
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// BroadcastReceiver
	///////////////////////////////////////////////////////////////////////////////////

	// handler for language update broadcasts
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		// Receives only the action registered in onCreate, compared case-insensitively. Delivery
		// stays inside the app because it goes through LocalBroadcastManager.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("languagesDidUpdate")) {
				onLanguagesUpdated();
			}
		}
	};

	/**
	 * The shown screen is told first. Then notifyDataSetChanged redraws the side menu rows so they
	 * show the updated language.
	 */
	public void onLanguagesUpdated() {
		Fragment loadedFragment = getSupportFragmentManager().findFragmentByTag("ftag");
		if ((loadedFragment != null) && (loadedFragment instanceof LanguagesUpdatedListener)) {
			LanguagesUpdatedListener languagesUpdatedListener = (LanguagesUpdatedListener)loadedFragment;
			languagesUpdatedListener.reactToLanguageUpdate();
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same lazy fetch as syncLang, so callers outside onCreate get a handler even if syncLang has
	 * not run yet.
	 */
	public LanguageHandler getLanguageHandler() {
		if (mLanguageHandler == null) {
			mLanguageHandler = LanguageHandler.getInstance(this);
		}
		return mLanguageHandler;
	}

	/**
	 * While the home screen is shown, it receives every key event and its return value is used in
	 * place of the default handling, which is then not called.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Fragment loadedFragment = getSupportFragmentManager().findFragmentByTag("ftag");
		if (loadedFragment instanceof HomeFragment) {
			return ((HomeFragment)loadedFragment).onFragmentKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Callback received when a permissions request has been completed.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// An empty grantResults, as when the request is interrupted, counts as denied in every
		// case below.
		switch (requestCode) {
			case 5645:
				// Received permission result for location permission.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.d(TAG, "permission location was granted");
					// The shown screen is told only on a grant. A denial just logs, so the screen
					// keeps its state without location.
					Fragment loadedFragment = getSupportFragmentManager().findFragmentByTag("ftag");
					if ((loadedFragment != null) && (loadedFragment instanceof LocationAllowedListener)) {
						LocationAllowedListener locationAllowedListener = (LocationAllowedListener)loadedFragment;
						locationAllowedListener.locationAllowed();
					}
				} else {
					Log.d(TAG, "permission location denied");
				}
				break;
			// A camera denial has to close the scan overlay. If fragments are not resumed, the pop
			// is deferred through mCameraPermissionDenied to onResumeFragments.
			case 5646:
				// Received permission result for camera permission
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
			case 5647:
				// Received permission result for internet permission
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.d(TAG, "permission internet was granted");
					// load the videos fragment
					FragmentManager fragmentManager = getSupportFragmentManager();
					Fragment loadedFragment = fragmentManager.findFragmentByTag("ftag");
					// Granting this permission switches to the videos tab whatever is shown,
					// repeating loadVideos' steps inline, including saving "videos" for the next
					// start.
					if (!(loadedFragment instanceof VideosFragment)) {
						Util.setPrefString(this, "ftag", "videos");
						initFragments();
						Fragment fragment = videosFragment;
						if (fragmentManager != null) {
							fragmentManager.beginTransaction()
									.replace(R.id.content_frame, fragment, "ftag")
									.addToBackStack("ftag")
									.commit();
						}
					}
				} else {
					Log.d(TAG, "permission internet denied");
				}
				break;
		}
	}

}
