// Stand-in for Google Play services' GoogleApiClient (it works only through the Google Play
// services app, which isn't here): the members this app calls. A plain stand-in, not the real
// library: connect() reports onConnected(null) at once, and the client only carries its Context
// for LocationServices' stand-in.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;

public class GoogleApiClient {

    private static final String TAG = "GoogleApiClient";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context mContext;
        private final ArrayList<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<>();
        /**
         * These listeners are only stored and never called, since this stub's connect() cannot
         * fail, whereas the real client reports a failed connection to them.
         */
        private final ArrayList<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();
        private final ArrayList<Api> mApis = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mConnectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        /**
         * Builds even when no API was added, where the real builder throws
         * IllegalArgumentException.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mConnectionCallbacks, mFailedListeners, mApis);
        }
    }

    private final Context mContext;
    private final ArrayList<ConnectionCallbacks> mConnectionCallbacks;
    private final ArrayList<OnConnectionFailedListener> mFailedListeners;
    private final ArrayList<Api> mApis;
    private boolean mConnected = false;

    private GoogleApiClient(Context context, ArrayList<ConnectionCallbacks> connectionCallbacks,
                            ArrayList<OnConnectionFailedListener> failedListeners, ArrayList<Api> apis) {
        mContext = context;
        mConnectionCallbacks = connectionCallbacks;
        mFailedListeners = failedListeners;
        mApis = apis;
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        Log.d(TAG, "connect");
        mConnected = true;
        for (ConnectionCallbacks callbacks : new ArrayList<>(mConnectionCallbacks)) {
            callbacks.onConnected(null);
        }
    }

    public void disconnect() {
        Log.d(TAG, "disconnect");
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }
}
