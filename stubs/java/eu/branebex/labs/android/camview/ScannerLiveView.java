// Stand-in for the camview library's ScannerLiveView (a camera preview that scans codes, which
// can't be had here): the members this app calls. A plain stand-in, not the real library: there
// is no camera. startScanner reports onScannerStarted and then, on the main looper, takes the
// picture from the image file named by the system property "pelrodor.camera.image", decodes it
// once with the decoder, and reports onCodeScanned when a code is found, or onScannerError when
// the file is missing or can't be read. stopScanner reports onScannerStopped.
package eu.branebex.labs.android.camview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import eu.branebex.labs.android.camview.scanner.decoder.zxing.ZXDecoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ScannerLiveView extends FrameLayout {

    private static final String TAG = "ScannerLiveView";

    public interface ScannerViewEventListener {
        void onScannerStarted(ScannerLiveView scanner);

        void onScannerStopped(ScannerLiveView scanner);

        void onScannerError(Throwable err);

        void onCodeScanned(String data);
    }

    private ScannerViewEventListener mListener;
    private ZXDecoder mDecoder;
    private boolean mHudVisible;
    private int mDecodeThrottleMillis;
    private boolean mStarted = false;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ScannerLiveView(Context context) {
        super(context);
    }

    public ScannerLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHudVisible(boolean hudVisible) {
        mHudVisible = hudVisible;
    }

    public void setDecodeThrottleMillis(int decodeThrottleMillis) {
        mDecodeThrottleMillis = decodeThrottleMillis;
    }

    public void setScannerViewEventListener(ScannerViewEventListener listener) {
        mListener = listener;
    }

    public void setDecoder(ZXDecoder decoder) {
        mDecoder = decoder;
    }

    public void startScanner() {
        Log.d(TAG, "startScanner");
        mStarted = true;
        if (mListener != null) {
            mListener.onScannerStarted(this);
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                scanImage();
            }
        });
    }

    public void stopScanner() {
        Log.d(TAG, "stopScanner");
        mStarted = false;
        if (mListener != null) {
            mListener.onScannerStopped(this);
        }
    }

    private void scanImage() {
        // A stop before this ran means the picture is not taken.
        if (!mStarted || mListener == null) {
            return;
        }
        String path = System.getProperty("pelrodor.camera.image");
        Log.d(TAG, "scanImage " + path);
        if (path == null || !new File(path).isFile()) {
            mListener.onScannerError(new FileNotFoundException("camera image: " + path));
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            mListener.onScannerError(new IOException("camera image can't be read: " + path));
            return;
        }
        String text = mDecoder != null ? mDecoder.decode(bitmap) : null;
        if (text != null) {
            mListener.onCodeScanned(text);
        }
    }
}
