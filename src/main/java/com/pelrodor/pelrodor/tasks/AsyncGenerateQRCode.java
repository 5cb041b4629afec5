/*
 * Turns the first string passed to execute into a QR bitmap: doInBackground encodes and paints it
 * on the worker thread, and onPostExecute hands the result, possibly null, to the listener on the
 * UI thread.
 */
package com.pelrodor.pelrodor.tasks;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Encodes a string as a square black-on-white QR code bitmap of the given size off the UI thread.
 * The listener receives null when encoding fails.
 */
public class AsyncGenerateQRCode extends AsyncTask<String, Void, Bitmap> {

	private static final String TAG = "AsyncGenerateQRCode";

	public interface QRCodeGeneratorListener {
		void qrCodeGenerated(Bitmap bm);
	}

	private QRCodeGeneratorListener mListener;
	private int mSize;

	public AsyncGenerateQRCode(QRCodeGeneratorListener _listener, int _sizePx) {
		mListener = _listener;
		mSize = _sizePx;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		try {
			// Only params[0] is encoded; the bitmap takes its width and height from the returned
			// matrix rather than from mSize.
			BitMatrix matrix = new QRCodeWriter().encode(params[0], BarcodeFormat.QR_CODE, mSize, mSize);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			// Pixels are filled row by row, so index y * width + x is pixel (x, y), the layout
			// setPixels expects with stride width.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				int offset = y * width;
				for (int x = 0; x < width; x++) {
					pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		} catch (WriterException | IllegalArgumentException e) {
			Log.d(TAG, "encoding failed " + e.getMessage());
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// A null listener simply discards the bitmap.
		if (mListener != null) {
			mListener.qrCodeGenerated(result);
		}
	}
}
