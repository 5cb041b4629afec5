/*
 * Shows a two-button alert asking whether to move to a position or stay, with its title, message
 * and button texts looked up by key through LanguageHandler. The chosen button is forwarded to the
 * host activity as onMoveToPosition or onStayOnPosition. onAttach rejects any host that does not
 * implement MovePositionListener, which is what lets the button handlers cast getActivity()
 * without checking.
 */
package com.pelrodor.pelrodor.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelrodor.pelrodor.util.LanguageHandler;

public class MovePositionConfirmDialogFragment extends DialogFragment {

    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks. */
    public interface MovePositionListener {
        /**
         * Called when the positive (move) button is pressed.
         */
        void onMoveToPosition();
        /**
         * Called when the negative (stay) button is pressed.
         */
        void onStayOnPosition();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        if (!(activity instanceof MovePositionListener)) {
            // Failing at attach time surfaces a missing interface immediately, rather than on the
            // first button press when the cast would fail.
            throw new ClassCastException(activity.toString()
                    + " must implement MovePositionListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        LanguageHandler mLanguageHandler = LanguageHandler.getInstance(getActivity());
        // Each text is looked up by key in the current language before the builder is filled.
        final String title = mLanguageHandler.getStringForKey("course_stay_or_move_title");
        final String message = mLanguageHandler.getStringForKey("course_stay_or_move_message");
        final String buttonYes = mLanguageHandler.getStringForKey("course_stay_or_move_button_move");
        final String buttonNo = mLanguageHandler.getStringForKey("course_stay_or_move_button_stay");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
               .setMessage(message)
                .setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
                    // Dismissing the dialog any other way calls neither callback.
                    public void onClick(DialogInterface dialog, int id) {
                        ((MovePositionConfirmDialogFragment.MovePositionListener) getActivity()).onMoveToPosition();
                    }
                })
                .setNegativeButton(buttonNo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ((MovePositionConfirmDialogFragment.MovePositionListener) getActivity()).onStayOnPosition();
                    }
                });

        // Create the AlertDialog object and return it

        return builder.create();
    }


}
