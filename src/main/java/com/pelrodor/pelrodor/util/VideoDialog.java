package com.pelrodor.pelrodor.util;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Error dialogs of the video players. OK only closes the dialog; the player stays open, so it
 * can resume when the connection returns.
 */
public class VideoDialog {

    public static void showNoInternetDialog(Activity activity) {
        showDialog(activity, "offline");
    }

    public static void showVideoNotFoundDialog(Activity activity) {
        showDialog(activity, "video_download_error");
    }

    private static void showDialog(Activity activity, String messageKey) {
        LanguageHandler languageHandler = LanguageHandler.getInstance(activity);
        new AlertDialog.Builder(activity)
                .setTitle(languageHandler.getStringForKey("generic_error_alert_title"))
                .setMessage(languageHandler.getStringForKey(messageKey))
                .setPositiveButton(languageHandler.getStringForKey("ALERT_OK"), null)
                .show();
    }
}
