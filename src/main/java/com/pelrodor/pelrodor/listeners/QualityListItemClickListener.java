/*
 * Handles a tap on a quality list item by checking which download sources the item reports. If
 * both the hub and the internet are available, it opens a dialog asking for the source. If only
 * one is available, it passes that source's download quality straight to the listener. In every
 * case it then dismisses the parent dialog, so a source chosen later in the dialog reaches the
 * listener through SourceDialogClickListener rather than through this class.
 */
package com.pelrodor.pelrodor.listeners;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.view.View;

import com.pelrodor.pelrodor.fragments.QualitySelectionDialogFragment;
import com.pelrodor.pelrodor.model.Course;
import com.pelrodor.pelrodor.model.QualityListItem;
import com.pelrodor.pelrodor.util.LanguageHandler;

public class QualityListItemClickListener implements View.OnClickListener {
    private Context mContext;
    private QualitySelectionDialogFragment.QualitySelectionDialogListener mListener;
    private DialogFragment mDialogFragment;
    private QualityListItem mListItem;

    public QualityListItemClickListener(Context _context, DialogFragment _parentDialog, QualitySelectionDialogFragment.QualitySelectionDialogListener _listener, QualityListItem _listItem) {
        mContext = _context;
        mDialogFragment = _parentDialog;
        mListener = _listener;
        mListItem = _listItem;
    }

    @Override
    public void onClick(View view) {
        // Checks availability in this order, so the dialog wins whenever both flags are true;
        // otherwise the single available source is used directly.
        if (mListItem.getHubAvailability() && mListItem.getInternetAvailability()) {
            // Hub and Internet available: Ask for the download source.
            askForSource(mListItem.getQuality());
        }
        else if (mListItem.getHubAvailability()) {
            mListener.onQualityDialogClick(mListItem.getHubDownloadQuality());
        }
        else if (mListItem.getInternetAvailability()) {
            mListener.onQualityDialogClick(mListItem.getInternetDownloadQuality());
        }

        // Runs after every branch, including when neither source is available. In that case no
        // quality reaches the listener at all, and the parent closes without a choice.
        mDialogFragment.dismiss();
    }

    /**
     * Builds a list dialog from localized strings. The item order internet, hub, cancel gives
     * indexes 0, 1 and 2, which SourceDialogClickListener decodes, so both places must change
     * together.
     */
    private void askForSource(Course.CourseQuality _quality) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        LanguageHandler languageHandler = LanguageHandler.getInstance(mContext);
        String messageStr = languageHandler.getStringForKey("select_next_step");
        String internetStr = languageHandler.getStringForKey("select_next_step_internet");
        String hubStr = languageHandler.getStringForKey("select_next_step_hub");
        String cancelStr = languageHandler.getStringForKey("ALERT_CANCEL");

        SourceDialogClickListener clickListener = new SourceDialogClickListener(_quality, mListener);

        dialogBuilder.setTitle(messageStr);
        dialogBuilder.setItems(new String[] { internetStr, hubStr, cancelStr }, clickListener);

        dialogBuilder.show();
    }
}
