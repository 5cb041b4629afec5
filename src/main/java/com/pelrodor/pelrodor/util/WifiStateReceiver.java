/*
 * Relays each broadcast it receives to the listener given at construction, ignoring the context
 * and the intent's contents. Which broadcasts trigger onWifiChanged therefore depends only on how
 * the receiver is registered.
 */
package com.pelrodor.pelrodor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrodor.pelrodor.listeners.IWifiChangedListener;

public class WifiStateReceiver extends BroadcastReceiver {
    private IWifiChangedListener mListener;

    public WifiStateReceiver(IWifiChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mListener.onWifiChanged();
    }
}
