// Stand-in for the Google Maps Android API's SupportMapFragment (play-services-maps can't be had
// for this code's support-library fragments): the members this app calls. A plain stand-in, not
// the real library: its view is a plain FrameLayout in which GoogleMap lists its markers, and
// getMapAsync hands over the map on the main looper once that view exists.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class SupportMapFragment extends Fragment {

    private static final String TAG = "SupportMapFragment";

    private GoogleMap mMap;
    private final ArrayList<OnMapReadyCallback> mCallbacks = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.rgb(170, 211, 223));
        if (mMap == null) {
            mMap = new GoogleMap();
        }
        mMap.attachTo(view);
        deliverMap();
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        Log.d(TAG, "getMapAsync");
        mCallbacks.add(callback);
        if (mMap != null) {
            deliverMap();
        }
    }

    private void deliverMap() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<OnMapReadyCallback> callbacks = new ArrayList<>(mCallbacks);
                mCallbacks.clear();
                for (OnMapReadyCallback callback : callbacks) {
                    callback.onMapReady(mMap);
                }
            }
        });
    }
}
