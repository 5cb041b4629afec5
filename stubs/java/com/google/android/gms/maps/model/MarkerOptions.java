// Stand-in for the Google Maps Android API's MarkerOptions (play-services-maps can't be had for
// this support-library code): what a new marker shows. A plain stand-in, not the real library.
package com.google.android.gms.maps.model;

public class MarkerOptions {

    LatLng mPosition;
    String mTitle;
    BitmapDescriptor mIcon;
    float mAnchorU;
    float mAnchorV;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        mAnchorU = u;
        mAnchorV = v;
        return this;
    }
}
