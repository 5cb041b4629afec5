// Stand-in for the Google Maps Android API's GoogleMap (play-services-maps can't be had for this
// support-library code): the members this app calls. A plain stand-in, not the real library: no
// tiles are drawn. It keeps its markers, camera, padding and listeners; camera updates are
// applied at once, and the camera-change and finish callbacks follow on the main looper, as does
// onMapLoaded once that callback is set. Each marker is shown in the map view as a line with its
// title, in its pin's hue; a tap on it is passed to the marker click listener and, unless that
// one returns true, to the info window click listener.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class GoogleMap {

    private static final String TAG = "GoogleMap";
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final ArrayList<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private final UiSettings mUiSettings = new UiSettings();
    private int mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom;
    private boolean mMyLocationEnabled = false;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnCameraChangeListener mOnCameraChangeListener;
    private FrameLayout mView;
    private LinearLayout mMarkerViews;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    GoogleMap() {
    }

    /**
     * Shows the map in the given view; called by SupportMapFragment for each view it creates.
     */
    void attachTo(FrameLayout view) {
        mView = view;
        mMarkerViews = new LinearLayout(view.getContext());
        mMarkerViews.setOrientation(LinearLayout.VERTICAL);
        view.addView(mMarkerViews);
        for (Marker marker : mMarkers) {
            addMarkerView(marker);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        addMarkerView(marker);
        return marker;
    }

    private void addMarkerView(final Marker marker) {
        if (mMarkerViews == null) {
            return;
        }
        TextView markerView = new TextView(mMarkerViews.getContext());
        markerView.setText(marker.getTitle());
        Float hue = marker.getIconHue();
        if (hue != null) {
            markerView.setTextColor(Color.HSVToColor(new float[]{hue, 1f, 0.8f}));
        }
        markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean consumed = mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker);
                if (!consumed && mOnInfoWindowClickListener != null) {
                    mOnInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mMarkerViews.addView(markerView);
    }

    public void clear() {
        mMarkers.clear();
        if (mMarkerViews != null) {
            mMarkerViews.removeAllViews();
        }
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = resolve(update);
        Log.d(TAG, "camera " + mCameraPosition.target + " zoom " + mCameraPosition.zoom);
        final CameraPosition position = mCameraPosition;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChange(position);
                }
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Nothing animates and onCancel is never called, whereas in the real map a later camera move
     * cancels a running animation and reports onCancel.
     */
    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    private CameraPosition resolve(CameraUpdate update) {
        if (update.mPosition != null) {
            return update.mPosition;
        }
        if (update.mBounds == null) {
            return new CameraPosition(update.mTarget, clampZoom(update.mZoom));
        }
        LatLngBounds bounds = update.mBounds;
        double west = Projection.worldX(bounds.southwest.longitude);
        double east = Projection.worldX(bounds.northeast.longitude);
        double north = Projection.worldY(bounds.northeast.latitude);
        double south = Projection.worldY(bounds.southwest.latitude);
        LatLng centre = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
        // Before the view is laid out, width and height are 0 or less, so the log is negative
        // infinity or NaN and clampZoom gives MIN_ZOOM; the real map throws IllegalStateException
        // for a bounds update until the map has a size. A box of a single point divides by 0,
        // which gives MAX_ZOOM here.
        double width = getWidth() - mPaddingLeft - mPaddingRight - 2 * update.mPadding;
        double height = getHeight() - mPaddingTop - mPaddingBottom - 2 * update.mPadding;
        double scale = Math.min(width / (east - west), height / (south - north));
        return new CameraPosition(centre, clampZoom(Math.log(scale / 256) / Math.log(2)));
    }

    private static float clampZoom(double zoom) {
        if (Double.isNaN(zoom)) {
            return MIN_ZOOM;
        }
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private int getWidth() {
        return mView != null ? mView.getWidth() : 0;
    }

    private int getHeight() {
        return mView != null ? mView.getHeight() : 0;
    }

    public Projection getProjection() {
        int centreX = mPaddingLeft + (getWidth() - mPaddingLeft - mPaddingRight) / 2;
        int centreY = mPaddingTop + (getHeight() - mPaddingTop - mPaddingBottom) / 2;
        return new Projection(mCameraPosition.target, mCameraPosition.zoom, centreX, centreY, getWidth(), getHeight());
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * The value is only stored: no location dot is drawn and no permission is checked, where the
     * real map throws SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }
}
