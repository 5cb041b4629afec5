// Stand-in for the Google Maps Android API's UiSettings (play-services-maps can't be had for this
// support-library code): the setting this app changes, only kept. A plain stand-in, not the real
// library.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean mMapToolbarEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }
}
