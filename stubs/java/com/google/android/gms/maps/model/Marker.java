// Stand-in for the Google Maps Android API's Marker (play-services-maps can't be had for this
// support-library code): a pin added to the map. A plain stand-in, not the real library.
package com.google.android.gms.maps.model;

public class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private final BitmapDescriptor mIcon;
    private Object mTag;

    public Marker(MarkerOptions options) {
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mIcon = options.mIcon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    /**
     * Hue of the pin, or null for the plain default pin. Read by the map stand-in.
     */
    public Float getIconHue() {
        return mIcon != null ? mIcon.mHue : null;
    }
}
