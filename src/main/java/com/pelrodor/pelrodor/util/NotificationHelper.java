/*
 * Shows an ongoing status-bar notification for a course download and removes it when done.
 * createNotification builds it with ticker and title text from LanguageHandler and a tap action
 * that opens MainActivity, and completed cancels it. Both use the same fixed id, so a new
 * notification replaces the old one.
 */
package com.pelrodor.pelrodor.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.model.Course;

import java.util.Locale;

public class NotificationHelper {
    private int NOTIFICATION_ID = 1;

    private Context mContext;
    private NotificationCompat.Builder mBuilder;
    private Notification mNotification;
    private CharSequence mContentTitle;
    private PendingIntent mContentIntent;
    private NotificationManager mNotificationManager;

    public NotificationHelper(Context context){
        this.mContext = context;
    }

    public void createNotification(Course _course) {

        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        //Notification properties
        int icon = android.R.drawable.stat_sys_download;

        LanguageHandler languageHandler = LanguageHandler.getInstance(mContext);
        CharSequence tickerText = languageHandler.getStringForKey("courses_download_notification_ticker"); //Ticker-text
        long when = System.currentTimeMillis();         //Notification time

        //Creating a notification view
        String courseTitle = "";
        // A null course or an empty title leaves "", so the title is just the app name followed by
        // ": ".
        if ((_course != null) && (_course.getTitle() != null) && (_course.getTitle().length() > 0)) {
            courseTitle = _course.getTitle();
        }
        mContentTitle = languageHandler.getStringForKey("app_name") + ": " + courseTitle;
        String progressTemplate = languageHandler.getStringForKey("courses_download_progress_text");
        // The progress template is filled with 0, so the first display shows zero progress.
        CharSequence contentText = String.format(Locale.getDefault(), progressTemplate, 0);

        Intent notificationIntent = new Intent(mContext, MainActivity.class);

        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and delivers the
        // intent to it instead of starting a second copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);

        mBuilder = new NotificationCompat.Builder(mContext);
        mNotification = mBuilder
                .setTicker(tickerText)
                .setWhen(when)
                .setContentTitle(mContentTitle)
                .setContentText(contentText)
                .setSmallIcon(icon)
                .setContentIntent(mContentIntent)
                .build();

        // This is an assignment, not an OR, so it replaces the flags build() set; the notification
        // cannot be swiped away and stays until completed cancels it.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;

        //Pass the notification to NotificationManager
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    public void progressUpdate(int percentageComplete){
    }

    public void completed(){
        //Remove notification
        this.getNotificationManager().cancel(NOTIFICATION_ID);
    }

    /**
     * The manager is fetched lazily so that completed works even if createNotification never ran
     * on this instance.
     */
    public NotificationManager getNotificationManager() {
        if ( this.mNotificationManager == null) {
            this.mNotificationManager = (NotificationManager) this.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }
}
