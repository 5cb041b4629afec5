/*
 * Callbacks that bracket a bitmap load: one at the start, one with the loaded Bitmap.
 */
package com.pelrodor.pelrodor.listeners;

import android.graphics.Bitmap;

public interface IBitmapLoaderListener {
    void onBitmapLoadingStart();
    void onBitmapLoadingFinished(Bitmap _bitmap);
}
