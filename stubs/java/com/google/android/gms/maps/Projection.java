// Stand-in for the Google Maps Android API's Projection (play-services-maps can't be had for this
// support-library code): screen pixels to map points and back for the camera at the time it was
// taken, on a Web Mercator world of 256 << zoom pixels. A plain stand-in, not the real library.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {

    private final LatLng mTarget;
    private final double mScale;
    private final int mCentreX;
    private final int mCentreY;
    private final int mWidth;
    private final int mHeight;

    Projection(LatLng target, float zoom, int centreX, int centreY, int width, int height) {
        mTarget = target;
        mScale = 256 * Math.pow(2, zoom);
        mCentreX = centreX;
        mCentreY = centreY;
        mWidth = width;
        mHeight = height;
    }

    public Point toScreenLocation(LatLng location) {
        double x = mCentreX + (worldX(location.longitude) - worldX(mTarget.longitude)) * mScale;
        double y = mCentreY + (worldY(location.latitude) - worldY(mTarget.latitude)) * mScale;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng southwest = latLngAt(0, mHeight);
        LatLng northeast = latLngAt(mWidth, 0);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private LatLng latLngAt(int x, int y) {
        double worldX = worldX(mTarget.longitude) + (x - mCentreX) / mScale;
        double worldY = worldY(mTarget.latitude) + (y - mCentreY) / mScale;
        return new LatLng(latitude(worldY), longitude(worldX));
    }

    /** Longitude as a share of the world's width, 0 at -180°. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a share of the world's height, 0 at the top. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.min(Math.max(sin, -0.9999), 0.9999);
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double worldX) {
        return worldX * 360 - 180;
    }

    static double latitude(double worldY) {
        return Math.toDegrees(2 * Math.atan(Math.exp(Math.PI * (1 - 2 * worldY))) - Math.PI / 2);
    }
}
