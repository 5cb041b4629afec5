/*
 * Shows a confirm dialog with a caller-supplied title, message and optional icon, and reports OK
 * or Cancel to a listener given in the constructor. The listener lives only in a field. A copy
 * rebuilt by the framework through the empty constructor therefore has no listener and dismisses
 * itself in onCreate.
 */
package com.pelrodor.pelrodor.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelrodor.pelrodor.R;

@SuppressLint("ValidFragment")
public class GenericConfirmDialogFragment extends DialogFragment {
	
	private String mTitle;
	private String mMessage;
	private int mIcon;
	private GenericDialogListener mListener;

	public GenericConfirmDialogFragment() {
	}

	/**
	 * A null icon leaves mIcon at 0, which the builder treats as no icon.
	 */
	public GenericConfirmDialogFragment(String _title, String _message, Integer _icon, GenericDialogListener _listener) {
		mTitle = _title;
		mMessage = _message;
		if(null != _icon) {
			mIcon = _icon;
		}
		mListener = _listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored by the framework without its listener: there is nothing to confirm.
		if (mListener == null) {
			// Turning off the dialog first keeps onCreateDialog from running, where the button
			// handlers would call the missing listener.
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle(mTitle)
		.setIcon(mIcon)
		.setMessage(mMessage)
		.setPositiveButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				mListener.genericConfirmation();
			}
		})
		.setNegativeButton(R.string.ALERT_CANCEL, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Reports the cancel to the listener before closing the dialog.
				mListener.genericCancellation();
				getDialog().cancel();
			}
		});
		
		return builder.create();
	}

	public interface GenericDialogListener {
		public void genericConfirmation();
		public void genericCancellation();
		
	}
}
