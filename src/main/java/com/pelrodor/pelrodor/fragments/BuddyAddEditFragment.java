/*
 * Shows one buddy in a form that either edits a stored buddy or creates a new one; onCreate picks
 * the mode by looking up the given id among stored buddies. onAttach takes the buddy and QR
 * listeners from the parent fragment or the activity. onCreateView binds views, sets which fields
 * and buttons are enabled or visible for the mode, fills the form, then attaches text watchers
 * that copy edits into mBuddy and enable saving. Save, delete, select and both QR actions hand off
 * to those listeners, and a finished scan reloads mBuddy and switches the form to edit mode.
 */
package com.pelrodor.pelrodor.fragments;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.db.BuddyDataSource;
import com.pelrodor.pelrodor.listeners.BuddyCallbackListener;
import com.pelrodor.pelrodor.listeners.QRCodeDoneListener;
import com.pelrodor.pelrodor.listeners.QRCodeInteractionListener;
import com.pelrodor.pelrodor.model.Buddy;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.TextValidator;
import com.pelrodor.pelrodor.util.Util;

import java.util.ArrayList;

public class BuddyAddEditFragment extends BackStackNoticeFragment implements MainActivity.LanguagesUpdatedListener, QRCodeDoneListener {

	public static final String TAG = "BuddyAddEditFragment";

	/**
	 * Argument keys written by newInstance and read back in onCreate.
	 */
	private final static String BUDDY = "buddy";
	private final static String FROM_DIVE = "fromDive";

	private Buddy mBuddy;

	private BuddyCallbackListener buddyCallbackListener;

	private QRCodeInteractionListener qrCodeInteractionListener;

    private LanguageHandler mLanguageHandler;

	/**
	 * Starts true. onCreate sets it false only when no existing buddy resolves, and onCreateView
	 * reads it to lay out the form, so it must be settled before the view is built.
	 */
	private boolean isEdit = true;

	/**
	 * Raised by any text watcher and cleared only through somethingHasChanged(false). It decides
	 * whether onBackPressed asks before leaving.
	 */
	private boolean somethingHasChanged = false;

	/**
	 * Set in onCreateView and used by save to hide the keyboard.
	 */
	InputMethodManager inputManager;

	/**
	 * When true, onCreateView shows the use-in-dive button. Nothing in this class hides it again.
	 */
	private boolean fromDive = false;

	@Bind(R.id.buddy_image)
	ImageView buddyImage;
	@Bind(R.id.buddy_first_name_label)
	TextView buddyFirstNameLabel;
	@Bind(R.id.buddy_first_name_name)
	TextView buddyFirstNameName;
	@Bind(R.id.buddy_last_name_label)
	TextView buddyLastNameLabel;
	@Bind(R.id.buddy_last_name_name)
	TextView buddyLastNameName;
	@Bind(R.id.buddy_nick_name_label)
	TextView buddyNickNameLabel;
	@Bind(R.id.buddy_nick_name_name)
	TextView buddyNickNameName;
	@Bind(R.id.buddy_mail_label)
	TextView buddyMailLabel;
	@Bind(R.id.buddy_mail_name)
	TextView buddyMailName;
	@Bind(R.id.buddy_delete)
	TextView buddyDelete;
	@Bind(R.id.buddy_save)
	TextView buddySave;
	@Bind(R.id.buddy_use_in_dive)
	Button buddyUseInDive;
	@Bind(R.id.profile_show_qr)
	TextView showQR;
	@Bind(R.id.profile_scan_qr)
	TextView profileScanQr;

	public BuddyAddEditFragment() {
	}

	/**
	 * buddyId may be null for a new buddy, because onCreate skips the lookup when the id is null.
	 */
	public static BuddyAddEditFragment newInstance(String buddyId, boolean fromDive) {
		BuddyAddEditFragment fragment = new BuddyAddEditFragment();
		Bundle args = new Bundle();
		args.putString(BUDDY, buddyId);
		args.putBoolean(FROM_DIVE, fromDive);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			fromDive = getArguments().getBoolean(FROM_DIVE);
			String mBuddyId = getArguments().getString(BUDDY);
			Log.d(TAG, "onCreate mBuddyId "+mBuddyId);
			BuddyDataSource bds = new BuddyDataSource(getActivity());
			bds.open();
			// Loads the non-deleted buddies first so that isAlreadyAdded can check the looked-up
			// buddy against them. Its result replaces mBuddy, and a null result means create mode.
			ArrayList<Buddy> mBuddyList = bds.getAllBuddiesWithoutDelete();
			if(mBuddyId != null) {
				mBuddy = bds.getBuddyByMasterId(mBuddyId);
			}
			// The data source is closed before isAlreadyAdded because the list is already in
			// memory.
			bds.close();
			mBuddy = Buddy.isAlreadyAdded(mBuddyList, mBuddy);
			// Create mode starts from a fresh Buddy with a null id, and isEdit turns false so the
			// form unlocks the name and email fields.
			if (mBuddy == null) {
				isEdit = false;
				mBuddy = new Buddy();
				mBuddy.setId(null);
			}
			Log.d(TAG, "onCreate mBuddyId "+mBuddy.toString());

		}
	}

	/**
	 * Asks for confirmation before deleting. OK deletes through a fresh data source, and Cancel
	 * only dismisses the dialog.
	 */
	@OnClick(R.id.buddy_delete)
	public void onBuddyDeleteClicked() {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(mLanguageHandler.getStringForKey("BUDDY_DELETE_MESSAGE")).setTitle(mLanguageHandler.getStringForKey("BUDDY_DELETE_TITLE"));
		builder.setPositiveButton(mLanguageHandler.getStringForKey("ALERT_OK"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				BuddyDataSource bds = new BuddyDataSource(getActivity());
				bds.open();
				int affectedRows = bds.deleteBuddy(mBuddy);
				bds.close();
				// Only exactly one affected row counts as success and closes the overlay. Zero or
				// fewer shows the in-use message and keeps the form open, and more than one shows
				// nothing.
				if (affectedRows == 1) {
					Toast.makeText(getActivity(), mLanguageHandler.getStringForKey("buddy_delete_success"), Toast.LENGTH_LONG).show();
					buddyCallbackListener.closeOverlay();
				} else if (affectedRows < 1) {
					Toast.makeText(getActivity(), mLanguageHandler.getStringForKey("BUDDY_DELETION_IN_USE"), Toast.LENGTH_LONG).show();
				}
			}
		});
		builder.setNegativeButton(mLanguageHandler.getStringForKey("ALERT_CANCEL"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		// Create the AlertDialog object and show it
		builder.create().show();
	}

	/**
	 * Hides the keyboard first. The save button is enabled only after an edit, so this runs only
	 * once somethingHasChanged(true) has fired.
	 */
	@OnClick(R.id.buddy_save)
	public void onBuddySaveClicked() {
		Log.d(TAG, "onBuddyChooseClicked");
		inputManager.hideSoftInputFromWindow(buddySave.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// When isNameAvailable is false, the empty-name alert is shown and nothing is saved. The
		// second argument to saveBuddy is always false from this fragment.
		if(mBuddy.isNameAvailable()) {
			// The third argument marks a new buddy. It follows isEdit, which onCreate and a QR scan set.
			buddyCallbackListener.saveBuddy(mBuddy, false, !isEdit);
		} else {
			Log.d(TAG, "onBuddyChooseClicked nothing entered");
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(mLanguageHandler.getStringForKey("buddy_create_empty_error_message")).setTitle(mLanguageHandler.getStringForKey("buddy_create_empty_error_title"));
			builder.setNeutralButton(mLanguageHandler.getStringForKey("ALERT_OK"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			// Create the AlertDialog object and show it
			builder.create().show();
		}
	}

	@OnClick(R.id.buddy_use_in_dive)
	public void onSpotUseInDiveClicked() {
		Log.d(TAG, "onSpotUseInDiveClicked");
		// Which id is sent is decided by getBestAvailableId, the same id the QR payload uses.
		buddyCallbackListener.selectBuddy(mBuddy.getBestAvailableId());
	}

	/**
	 * Builds a semicolon-separated payload: the qr_buddy string, the id, then label:value pairs
	 * for first name, last name and email, each only when non-empty. For id 42, first name Tom and
	 * empty last name and email, it gives "<qr_buddy>;42;<qr_firstName>:Tom". The nickname is
	 * never included.
	 */
	@OnClick(R.id.profile_show_qr)
	public void onShowQRClicked() {
		Log.d(TAG, "onShowQRClicked");
		String encodeString = getResources().getString(R.string.qr_buddy);
		encodeString+=";"+ mBuddy.getBestAvailableId();
		if (!mBuddy.getFirstName().isEmpty()) {
			encodeString+=";"+ getResources().getString(R.string.qr_firstName)+":"+ mBuddy.getFirstName();
		}
		if (!mBuddy.getLastName().isEmpty()) {
			encodeString+=";"+ getResources().getString(R.string.qr_lastName)+":"+ mBuddy.getLastName();
		}
		if (!mBuddy.getEmail().isEmpty()) {
			encodeString+=";"+ getResources().getString(R.string.qr_email)+":"+ mBuddy.getEmail();
		}
		qrCodeInteractionListener.showQRCode(encodeString, QRCodeFragment.CODE_IS_BUDDY);
	}

	@OnClick(R.id.profile_scan_qr)
	public void onScanQRClicked() {
		Log.d(TAG, "onScanQRClicked");
		// Passes this fragment as the QRCodeDoneListener, so the scan result comes back through
		// qrCodeScanDone.
		qrCodeInteractionListener.scanQRCode(this, QRScanFragment.FROM_BUDDY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_buddy_add_edit, container, false);
		// Binding must come first, because every view access below and in the click handlers needs
		// these fields. mLanguageHandler and inputManager are also only set here, so the click
		// handlers rely on onCreateView having run.
		ButterKnife.bind(this, view);
		mLanguageHandler = LanguageHandler.getInstance(getActivity());
		inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Edit mode locks first name, last name and email with a transparent background and hides
		// scanning, but leaves the nickname editable. Create mode hides delete and show-QR
		// instead.
		if (isEdit) {
			buddyFirstNameName.setEnabled(false);
			buddyFirstNameName.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.trans));
			buddyLastNameName.setEnabled(false);
			buddyLastNameName.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.trans));
			buddyMailName.setEnabled(false);
			buddyMailName.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.trans));
			profileScanQr.setVisibility(View.GONE);

		} else {
			buddyDelete.setVisibility(View.GONE);
			showQR.setVisibility(View.GONE);
			profileScanQr.setVisibility(View.VISIBLE);
		}
		if (fromDive) {
			buddyUseInDive.setVisibility(View.VISIBLE);
		}
		// The form is filled before addListener, so these setText calls do not pass through
		// watchers and mark the form changed. The final call then forces save off and grey.
		reactToLanguageUpdate();
        addListener();
		somethingHasChanged(false);
		return view;
	}

	/**
	 * For each of the two listener types, the parent fragment is preferred over the activity. If
	 * neither implements it, attaching throws, so any host must provide both.
	 */
	@Override
	public void onAttach(Context context) {
		Log.d(TAG, "onAttach "+context);
		super.onAttach(context);
		if (getParentFragment() instanceof BuddyCallbackListener) {
			buddyCallbackListener = (BuddyCallbackListener) getParentFragment();
		} else if (context instanceof BuddyCallbackListener) {
			buddyCallbackListener = (BuddyCallbackListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement BuddyCallbackListener");
		}
		if (getParentFragment() instanceof QRCodeInteractionListener) {
			qrCodeInteractionListener = (QRCodeInteractionListener) getParentFragment();
		} else if (context instanceof QRCodeInteractionListener) {
			qrCodeInteractionListener = (QRCodeInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement QRCodeInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		buddyCallbackListener = null;
		qrCodeInteractionListener = null;
	}

	/**
	 * Relabels the labels and the delete, save and show-QR buttons, then refills values from
	 * mBuddy. First name, last name and email are set when non-null, and nickname only when
	 * non-empty. The image falls back to the bundled placeholder when Util.getBitmap returns null.
	 */
	@Override
	public void reactToLanguageUpdate() {
		buddyFirstNameLabel.setText(mLanguageHandler.getStringForKey("Buddy_First_Name"));
		buddyLastNameLabel.setText(mLanguageHandler.getStringForKey("Buddy_Last_Name"));
		buddyNickNameLabel.setText(mLanguageHandler.getStringForKey("Buddy_Nickname"));
		buddyMailLabel.setText(mLanguageHandler.getStringForKey("Buddy_Email"));
		buddyDelete.setText(mLanguageHandler.getStringForKey("BUDDY_DELETE_TITLE"));
		buddySave.setText(mLanguageHandler.getStringForKey("save"));
		showQR.setText(mLanguageHandler.getStringForKey("QR_Show"));
		if(mBuddy != null) {
			if (mBuddy.getFirstName() != null) {
				buddyFirstNameName.setText(mBuddy.getFirstName());
			}
			if (mBuddy.getLastName() != null) {
				buddyLastNameName.setText(mBuddy.getLastName());
			}
			if (mBuddy.getNickname() != null && !mBuddy.getNickname().equals("")) {
				buddyNickNameName.setText(mBuddy.getNickname());
			}
			if (mBuddy.getEmail() != null) {
				buddyMailName.setText(mBuddy.getEmail());
			}
			if (Util.getBitmap(mBuddy.getImage()) != null) {
				buddyImage.setImageBitmap(Util.getBitmap(mBuddy.getImage()));
			} else {
				buddyImage.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.buddy_no_picture));
			}
		}
	}

	/**
	 * Each watcher reads the mBuddy field when it fires, not a captured copy, so edits follow
	 * mBuddy even after a scan replaces it. Any non-null text, including an empty string, is
	 * written and marks the form changed.
	 */
	private void addListener() {
		buddyFirstNameName.addTextChangedListener(new TextValidator(buddyFirstNameName) {
			@Override
			public void validate(TextView textView, String text) {
				if (text != null) {
					mBuddy.setFirstName(text);
					BuddyAddEditFragment.this.somethingHasChanged(true);
				}
			}
		});
		buddyLastNameName.addTextChangedListener(new TextValidator(buddyLastNameName) {
			@Override
			public void validate(TextView textView, String text) {
				if (text != null) {
					mBuddy.setLastName(text);
					BuddyAddEditFragment.this.somethingHasChanged(true);
				}
			}
		});
		buddyNickNameName.addTextChangedListener(new TextValidator(buddyNickNameName) {
			@Override
			public void validate(TextView textView, String text) {
				if (text != null) {
					mBuddy.setNickname(text);
					BuddyAddEditFragment.this.somethingHasChanged(true);
				}
			}
		});
		buddyMailName.addTextChangedListener(new TextValidator(buddyMailName) {
			@Override
			public void validate(TextView textView, String text) {
				if (text != null) {
					mBuddy.setEmail(text);
					BuddyAddEditFragment.this.somethingHasChanged(true);
				}
			}
		});
	}

	/**
	 * Keeps the flag and the save button in step. true gives a green, enabled button and false a
	 * grey, disabled one.
	 */
	private void somethingHasChanged(boolean isChanged) {
		Log.d(TAG, "somethingHasChanged "+isChanged);
		somethingHasChanged = isChanged;
		if(isChanged) {
			buddySave.setBackgroundResource(R.drawable.green_button);
			buddySave.setEnabled(true);
		} else {
			buddySave.setBackgroundResource(R.drawable.grey_button);
			buddySave.setEnabled(false);
		}
	}

	/**
	 * Returning true consumes the back press. With pending changes, a confirm dialog appears,
	 * where confirming closes the overlay and cancelling keeps the form. Otherwise the base class
	 * decides.
	 */
	@Override
	public boolean onBackPressed() {
		Log.d(TAG, "onBackPressed "+somethingHasChanged);
		if(somethingHasChanged) {
			String title = mLanguageHandler.getStringForKey("generic_hint_title");
			String message = mLanguageHandler.getStringForKey("buddy_cancel_message");
			DialogFragment dialog = new GenericConfirmDialogFragment(title, message, null, new GenericConfirmDialogFragment.GenericDialogListener() {
				@Override
				public void genericConfirmation() {
					buddyCallbackListener.closeOverlay();
				}

				@Override
				public void genericCancellation() {
				}
			});
			dialog.show(getActivity().getFragmentManager(), "ConfirmCancelDialogFragment");
			return true;
		} else {
			return super.onBackPressed();
		}
	}

	@Override
	public void qrCodeScanDone(String id) {
		Log.d(TAG, "qrCodeScanDone "+id);
		// A null id means no scan result, and the else branch just closes the overlay.
		if (id != null) {
			Log.d(TAG, "qrCodeScanDone mBuddyId "+id);
			BuddyDataSource bds = new BuddyDataSource(getActivity());
			bds.open();
			ArrayList<Buddy> mBuddyList = bds.getAllBuddiesWithoutDelete();
			if(id != null) {
				mBuddy = bds.getBuddyByMasterId(id);
			}
			bds.close();
			// Resolves the scanned id the same way onCreate resolves its argument, then switches
			// the open form to edit mode.
			mBuddy = Buddy.isAlreadyAdded(mBuddyList, mBuddy);
			if (mBuddy == null) {
				buddyCallbackListener.closeOverlay();
			}
			buddyFirstNameName.setEnabled(false);
			buddyFirstNameName.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.trans));
			buddyLastNameName.setEnabled(false);
			buddyLastNameName.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.trans));
			buddyMailName.setEnabled(false);
			buddyMailName.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.trans));
			profileScanQr.setVisibility(View.GONE);
			// From now on, save passes false as the new-buddy flag.
			isEdit = true;
			buddyDelete.setVisibility(View.VISIBLE);
			showQR.setVisibility(View.VISIBLE);
			// Refilling fires the watchers attached in onCreateView and so raises the changed
			// flag. The final somethingHasChanged(false) clears it again and greys save.
			reactToLanguageUpdate();
			addListener();
			somethingHasChanged(false);
		} else {
			buddyCallbackListener.closeOverlay();
		}
	}

}
