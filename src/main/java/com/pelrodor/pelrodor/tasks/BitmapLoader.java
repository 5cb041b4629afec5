/*
 * Decodes a byte array into a Bitmap off the UI thread, optionally scales it to a target width or
 * height, and reports start and finish to an optional listener on the UI thread.
 */
package com.pelrodor.pelrodor.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.pelrodor.pelrodor.listeners.IBitmapLoaderListener;
import com.pelrodor.pelrodor.util.BitmapResizer;
import com.pelrodor.pelrodor.util.Util;

public class BitmapLoader extends AsyncTask<byte[], Void, Bitmap> {
	
	private IBitmapLoaderListener mListener;
	/**
	 * -1 means no resize. resizeForWidth and resizeForHeight each set one field and reset the
	 * other, so at most one scaling step runs. Both must be set before execute, because
	 * doInBackground reads them.
	 */
	private int mNewWidth = -1;
	private int mNewHeight = -1;
	
	public BitmapLoader(IBitmapLoaderListener listener){
		mListener = listener;
	}

	@Override
	protected Bitmap doInBackground(byte[]... params) {
		byte[] rawBitmapData = params[0];
		
		Bitmap bitmap = null;
		
		// Null or empty input skips decoding, so the listener receives null.
		if (rawBitmapData != null && rawBitmapData.length > 0) {
			bitmap = Util.getBitmap(rawBitmapData);
			if(mNewWidth > -1){
				bitmap = BitmapResizer.resizeBitmapForWidth(bitmap, mNewWidth);
			}
			if(mNewHeight > -1){
				bitmap = BitmapResizer.resizeBitmapForHeight(bitmap, mNewHeight);
			}
		}
			
		return bitmap;
	}
	
	@Override
	protected void onPreExecute() {
		if(mListener != null){
			mListener.onBitmapLoadingStart();
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if(mListener != null){
			mListener.onBitmapLoadingFinished(result);
		}
	}
	
	public void resizeForWidth(int newWidth){
		mNewWidth = newWidth;
		mNewHeight = -1;

	}
	public void resizeForHeight(int newHeight){
		mNewHeight = newHeight;
		mNewWidth = -1;
	}
}
