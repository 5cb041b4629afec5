// Stand-in for the camview library's ZXDecoder (its zxing decoder, which can't be had here): the
// members this app calls, plus decode, which ScannerLiveView's stand-in calls. A plain stand-in,
// not the real library: it hands the picture to zxing core. The scan area percent keeps that
// share of the width and of the height around the centre (1.0, or unset, is the whole picture).
package eu.branebex.labs.android.camview.scanner.decoder.zxing;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class ZXDecoder {

    private static final String TAG = "ZXDecoder";

    private double mScanAreaPercent = 1.0;

    public void setScanAreaPercent(double scanAreaPercent) {
        mScanAreaPercent = scanAreaPercent;
    }

    /**
     * Returns the text of the code found in the centre area of the picture, or null.
     */
    public String decode(Bitmap bitmap) {
        int width = (int) (bitmap.getWidth() * mScanAreaPercent);
        int height = (int) (bitmap.getHeight() * mScanAreaPercent);
        int left = (bitmap.getWidth() - width) / 2;
        int top = (bitmap.getHeight() - height) / 2;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, left, top, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            Result result = new MultiFormatReader().decode(binaryBitmap);
            return result.getText();
        } catch (ReaderException e) {
            Log.d(TAG, "decode: no code found");
            return null;
        }
    }
}
