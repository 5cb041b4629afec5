// Stand-in for the Google Maps Android API's VisibleRegion (play-services-maps can't be had for
// this support-library code): the box of the map on screen. A plain stand-in, not the real library.
package com.google.android.gms.maps.model;

public class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
