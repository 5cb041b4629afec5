/*
 * Receiver that ignores the intent's contents and, on every broadcast it gets, asks the given
 * NetworkUtils to check connectivity again.
 */
package com.pelrodor.pelrodor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NetworkChangedReceiver extends BroadcastReceiver {

    private NetworkUtils mNetworkUtils;


    public NetworkChangedReceiver(NetworkUtils networkUtils) {
        mNetworkUtils = networkUtils;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d("NetworkChangedReceiver", "onReceive");
        mNetworkUtils.networkChanged();
    }
}
