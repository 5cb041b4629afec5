/*
 * Application class that, at startup, sets up crash reporting, multidex and a shared NetworkUtils,
 * and starts the language download. It also watches the lifecycle of its own activities so that a
 * connectivity-change receiver is registered when the tracked activity goes from none to one, and
 * unregistered when that tracked activity stops. The field mCurrentActivity serves both as the
 * tracked activity and as the flag saying whether the receiver is registered. A static list of
 * response types is shared across the process through static add, remove and get methods.
 */
package com.pelrodor.pelrodor;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.NetworkChangedReceiver;
import com.pelrodor.pelrodor.util.NetworkUtils;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class PelroDorApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

	/**
	 * Process-wide and unguarded: add accepts duplicates, remove drops only the first equal entry,
	 * and getSyncedBlocks hands out this same list rather than a copy.
	 */
	public static ArrayList<AsyncTaskResult.AsyncTaskResponseType> syncedBlocks = new ArrayList<AsyncTaskResult.AsyncTaskResponseType>();
	private NetworkUtils mNetworkUtils = null;
	private NetworkChangedReceiver mNetworkStateReceiver = null;
	/**
	 * Null means the receiver is currently unregistered, so the start and resume callbacks
	 * register it only on a null-to-activity change.
	 */
	private Activity mCurrentActivity = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Fabric.with(this, new Crashlytics());		
		MultiDex.install(this);
		mNetworkUtils = new NetworkUtils(this);
		// Built once and bound to the shared NetworkUtils; the lifecycle callbacks below register
		// and unregister this same instance.
		mNetworkStateReceiver = new NetworkChangedReceiver(mNetworkUtils);
		this.registerActivityLifecycleCallbacks(this);
		LanguageHandler.getInstance(this).downloadLanguages(false);
	}
	
	public static ArrayList<AsyncTaskResult.AsyncTaskResponseType> getSyncedBlocks() {
		return syncedBlocks;
	}
	
	public static void addSyncBlock(AsyncTaskResult.AsyncTaskResponseType block) {
		syncedBlocks.add(block);
	}
	
	public static void removeSyncBlock(AsyncTaskResult.AsyncTaskResponseType block) {
		syncedBlocks.remove(block);
	}

	public NetworkUtils getNetworkUtils() {
		return mNetworkUtils;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

	@Override
	public void onActivityDestroyed(Activity activity) {}

	@Override
	public void onActivityPaused(Activity activity) {}

	@Override
	public void onActivityResumed(Activity activity) {
	    // Start and resume both arrive for the same activity, so checking for null keeps the
	    // second callback from registering the receiver again.
	    if (mCurrentActivity == null) {
	    	final IntentFilter networkFilter = new IntentFilter();
	    	networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    	registerReceiver(mNetworkStateReceiver, networkFilter);
	    }
	    mCurrentActivity = activity;

	}

	@Override
	public void onActivityStarted(Activity activity) {
		Log.d("Application", "onActivityStarted");
	    if (mCurrentActivity == null) {
	    	final IntentFilter networkFilter = new IntentFilter();
	    	networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    	registerReceiver(mNetworkStateReceiver, networkFilter);
	    }
	    mCurrentActivity = activity;

		
	}

	@Override
	public void onActivityStopped(Activity activity) {
	    // Only the tracked activity's stop unregisters. When A opens B, B starts and resumes
	    // before A stops, so mCurrentActivity is already B and A's stop leaves the receiver in
	    // place.
	    if (activity == mCurrentActivity) {
	        unregisterReceiver(mNetworkStateReceiver);
	        mCurrentActivity = null;
	    }
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
