/*
 * Shows a three-item list dialog, built from LanguageHandler strings, for choosing how to change
 * an image. It hands the tapped index back to the host activity, which must implement
 * ImageSourceDialogListener.
 */
package com.pelrodor.pelrodor.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelrodor.pelrodor.util.LanguageHandler;

public class ImageSourceDialogFragment extends DialogFragment {
    private ImageSourceDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Instantiate the ImageSourceDialogListener so we can send events to the host
            mListener = (ImageSourceDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement ImageSourceDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LanguageHandler lh = LanguageHandler.getInstance(getActivity());
        String imageFromCamera = lh.getStringForKey("image_alert_newFromCamera");
        String imageFromGallery = lh.getStringForKey("image_alert_newFromLibrary");
        String deleteImage = lh.getStringForKey("image_alert_deleteImage");
        // The order here defines the index passed to the listener: 0 for camera, 1 for gallery, 2
        // for delete.
        String[] selectOptions = new String[] {
                imageFromCamera,
                imageFromGallery,
                deleteImage
        };

        builder.setItems(selectOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes this fragment along so one host can tell which dialog produced the click.
                mListener.onDialogListClick(ImageSourceDialogFragment.this, which);
            }
        });
        // Create the AlertDialog object and return it
        return builder.create();
    }




    public interface ImageSourceDialogListener {
        public void onDialogListClick(DialogFragment dialog, int which);

    }
}
