/*
 * Asks LocationManager once, in the constructor, for a cached last-known position and keeps the
 * result; nothing is updated afterwards, so a newer reading needs a new instance.
 */
package com.pelrodor.pelrodor.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * Reads the last known device location from the GPS or network provider once, at construction.
 * Latitude and longitude stay 0 when no location is known.
 */
public class GPSTracker {

    private static final String TAG = "GPSTracker";

    private boolean mCanGetLocation = false;
    private double mLatitude = 0;
    private double mLongitude = 0;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without a LocationManager every field keeps its default: no coordinates and
        // canGetLocation false.
        if (locationManager == null) {
            return;
        }

        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Log.d(TAG, "gps " + isGPSEnabled + " network " + isNetworkEnabled);

        if (isGPSEnabled || isNetworkEnabled) {
            // Set as soon as a provider is enabled, before any location is read, so canGetLocation
            // can be true while latitude and longitude are still 0.
            mCanGetLocation = true;
            Location location = null;
            try {
                // GPS first, the network provider when GPS has no fix.
                if (isGPSEnabled) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                if (location == null && isNetworkEnabled) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } catch (SecurityException e) {
                // getLastKnownLocation throws SecurityException when the app lacks location
                // permission; the coordinates then stay 0 while canGetLocation stays true.
                Log.d(TAG, "no location permission");
            }
            if (location != null) {
                mLatitude = location.getLatitude();
                mLongitude = location.getLongitude();
            }
        }
    }

    public boolean canGetLocation() {
        return mCanGetLocation;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
