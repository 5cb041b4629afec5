// Stand-in for the Google Maps Android API's CameraPosition (play-services-maps can't be had for
// this support-library code): where the map looks and how near. A plain stand-in, not the real
// library.
package com.google.android.gms.maps.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
