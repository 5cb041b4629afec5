// Stand-in for the Google Maps Android API's BitmapDescriptor (play-services-maps can't be had
// for this support-library code): a marker icon, here only the hue of the default pin. A plain
// stand-in, not the real library.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    final float mHue;

    BitmapDescriptor(float hue) {
        mHue = hue;
    }
}
