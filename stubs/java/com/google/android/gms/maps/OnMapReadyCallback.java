// Stand-in for the Google Maps Android API's OnMapReadyCallback (play-services-maps can't be had
// for this support-library code). A plain stand-in, not the real library.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
