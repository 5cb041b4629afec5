// Stand-in for the Google Maps Android API's BitmapDescriptorFactory (play-services-maps can't be
// had for this support-library code): the default pin in a hue (degrees on the colour wheel).
// A plain stand-in, not the real library.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static final float HUE_RED = 0f;
    public static final float HUE_GREEN = 120f;
    public static final float HUE_VIOLET = 270f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
