// Stand-in for Google Play services' ConnectionResult (the Play services client works only through
// the Google Play services app, which isn't here): the members this app calls. A plain stand-in,
// not the real library; the client stand-in always connects, so none is made by it.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }
}
