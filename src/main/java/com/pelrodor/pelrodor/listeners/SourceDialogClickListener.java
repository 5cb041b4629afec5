/*
 * Turns a tap in the source dialog into a download quality for the listener. It combines the
 * tapped index, where 0 means internet and 1 means hub, with the course quality stored at
 * construction. Any other index, such as cancel at 2, only dismisses the dialog.
 */
package com.pelrodor.pelrodor.listeners;

import android.content.DialogInterface;

import com.pelrodor.pelrodor.fragments.CoursesFragment;
import com.pelrodor.pelrodor.fragments.QualitySelectionDialogFragment;
import com.pelrodor.pelrodor.model.Course;

public class SourceDialogClickListener implements DialogInterface.OnClickListener {
    private QualitySelectionDialogFragment.QualitySelectionDialogListener mListener;
    private Course.CourseQuality mQuality;

    public SourceDialogClickListener(Course.CourseQuality _quality, QualitySelectionDialogFragment.QualitySelectionDialogListener _listener) {
        mQuality = _quality;
        mListener = _listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // one of the Internet/Hub options was selected.
        if ((which == 0) || (which == 1)) {
            boolean isInternet = which == 0;
            CoursesFragment.DownloadTaskQuality quality = null;
            // Example: stored HQ and index 1 give HUB_HQ_VIDEOS, while stored SQ and index 0 give
            // STANDARD. Any stored value other than these three leaves quality null, and that null
            // is still passed to the listener.
            switch (mQuality) {
                case SQ:
                    quality = isInternet ? CoursesFragment.DownloadTaskQuality.STANDARD : CoursesFragment.DownloadTaskQuality.HUB_STANDARD;
                    break;
                case NO:
                    quality = isInternet ? CoursesFragment.DownloadTaskQuality.NO_VIDEOS : CoursesFragment.DownloadTaskQuality.HUB_NO_VIDEOS;
                    break;
                case HQ:
                    quality = isInternet ? CoursesFragment.DownloadTaskQuality.HQ_VIDEOS : CoursesFragment.DownloadTaskQuality.HUB_HQ_VIDEOS;
                    break;
            }
            mListener.onQualityDialogClick(quality);
        }

        dialogInterface.dismiss();
    }
}
