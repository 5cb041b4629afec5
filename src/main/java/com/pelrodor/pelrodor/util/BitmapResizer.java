/*
 * Computes the missing side from the source ratio and lets Bitmap.createScaledBitmap do the
 * filtered scaling; a null bitmap yields null.
 */
package com.pelrodor.pelrodor.util;

import android.graphics.Bitmap;

/**
 * Scales a bitmap to a given width or height, keeping its aspect ratio.
 */
public class BitmapResizer {

    public static Bitmap resizeBitmapForWidth(Bitmap bitmap, int newWidth) {
        if (bitmap == null) {
            return null;
        }
        // E.g. 400x300 scaled to width 200: 300 * (200 / 400f) = 150. Math.max keeps a very flat
        // image at least 1 pixel high.
        int newHeight = Math.max(1, Math.round(bitmap.getHeight() * (newWidth / (float) bitmap.getWidth())));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    public static Bitmap resizeBitmapForHeight(Bitmap bitmap, int newHeight) {
        if (bitmap == null) {
            return null;
        }
        int newWidth = Math.max(1, Math.round(bitmap.getWidth() * (newHeight / (float) bitmap.getHeight())));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
}
