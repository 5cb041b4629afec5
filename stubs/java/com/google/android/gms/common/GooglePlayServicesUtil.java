// Stand-in for Google Play services' GooglePlayServicesUtil (the Play services client works only
// through the Google Play services app, which isn't here): the member this app calls. A plain
// stand-in, not the real library: the error dialog names only the error code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GooglePlayServicesUtil {

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .create();
    }
}
