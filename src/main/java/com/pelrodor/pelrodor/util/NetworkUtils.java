/*
 * Tracks connectivity as one of four states and tells registered listeners when it changes.
 * networkChanged first asks ConnectivityManager for a connected network, and with none the state
 * becomes DISCONNECTED at once. Otherwise a GetInternetStateTask runs on the shared thread pool
 * and reports back through the two callbacks here, which set PENDING and then INTERNET or
 * NO_INTERNET. The constructor runs a first check, and the state is null until one of these sets
 * it.
 */
package com.pelrodor.pelrodor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.pelrodor.pelrodor.listeners.IInternetStateTaskListener;
import com.pelrodor.pelrodor.listeners.INetworkChangedListener;
import com.pelrodor.pelrodor.tasks.GetInternetStateTask;

import java.util.ArrayList;

public class NetworkUtils implements IInternetStateTaskListener {

    public enum NetworkState {
        PENDING,
        DISCONNECTED,
        NO_INTERNET,
        INTERNET
    }

    private Context mContext;
    private ArrayList<INetworkChangedListener> mListeners = new ArrayList<INetworkChangedListener>();
    private NetworkState mNetworkState = null;

    public NetworkUtils(Context context) {
        mContext = context;
        networkChanged();
    }

    public void networkChanged() {
        Log.d("NetworkUtils", "networkChanged");
        if (isNetworkAvailable()) {
            GetInternetStateTask internetStateTask = new GetInternetStateTask(this);
            //noinspection deprecation
            internetStateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            setNetworkState(NetworkState.DISCONNECTED);
        }
    }

    public void addNetworkChangedListener(INetworkChangedListener listener) {
        mListeners.add(listener);
    }

    public void removeNetworkChangedListener(INetworkChangedListener listener) {
        mListeners.remove(listener);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public NetworkState getNetworkState() {
        return mNetworkState;
    }

    /**
     * Listeners hear only real transitions, so setting the same state again, such as two
     * DISCONNECTED results in a row, notifies nobody.
     */
    private void setNetworkState(NetworkState networkState) {
        if (mNetworkState != networkState) {
            mNetworkState = networkState;
            for (INetworkChangedListener listener : mListeners) {
                listener.networkChanged(networkState);
            }
        }
    }

    @Override
    public void onGetInternetStateStart() {
        setNetworkState(NetworkState.PENDING);
    }

    @Override
    public void onGetInternetStateFinished(boolean hasConnection) {
        if (hasConnection)
            setNetworkState(NetworkState.INTERNET);
        else
            setNetworkState(NetworkState.NO_INTERNET);
    }
}
