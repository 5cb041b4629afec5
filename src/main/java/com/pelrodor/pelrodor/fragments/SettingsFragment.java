/*
 * Shows the settings screen by filling a container with rows built at runtime. There is a cache
 * row showing its size with a delete button, a language row that opens LanguageListActivity, and a
 * disclaimer row with the app version. Texts come from the LanguageHandler of the hosting
 * MainActivity, whose language and rotation callbacks rerun the text and header layout steps.
 * populateSettingsDetails clears the container first, so it may run any number of times. Cache
 * deletion goes through DeleteCacheDialogFragment, which clears the caches and then has this
 * fragment rebuild its rows so the new size shows.
 */
package com.pelrodor.pelrodor.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.activity.LanguageListActivity;
import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;
import com.pelrodor.pelrodor.view.HalfSquareImageView;

public class SettingsFragment extends Fragment implements View.OnClickListener,
		MainActivity.RotationDetectedListener, MainActivity.LanguagesUpdatedListener {
	/**
	 * Uses the runtime class name, so log lines from a subclass carry the subclass name.
	 */
	public final String TAG = getClass().getSimpleName();

	/**
	 * Stays null when the host is not a MainActivity, and every text update below is then skipped.
	 */
	private LanguageHandler mLanguageHandler;

	private HalfSquareImageView mHeaderImage;
	private LinearLayout mHeaderBar;
	private TextView mHeaderTitle;
	private LinearLayout mSettingsDetailsContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");

		View view = inflater.inflate(R.layout.settings_fragment, container,
				false);

		// With a host other than MainActivity, the cast failure is only printed; the screen still
		// builds, with labels left as laid out.
		try {
			MainActivity activity = (MainActivity) getActivity();
			mLanguageHandler = activity.getLanguageHandler();
		} catch (ClassCastException cce) {
			cce.printStackTrace();
		}

		// initFields must run first, because the three calls after it use the views it looks up.
		// reactToLanguageUpdate also repopulates the rows when a handler exists, so
		// populateSettingsDetails can run twice here; its clearing step prevents duplicate rows.
		initFields(view);
		reactToLanguageUpdate();
		populateSettingsDetails();
		reactToRotation();

		return view;
	}

	@Override
	public void reactToLanguageUpdate() {
		Log.d(TAG, "reactToLanguageUpdate");

		if (mLanguageHandler != null) {
			Log.v(TAG,
					"settings header"
							+ mLanguageHandler.getStringForKey("MENU_SETTINGS"));
			mHeaderTitle.setText(mLanguageHandler
					.getStringForKey("MENU_SETTINGS"));
			populateSettingsDetails();
		}
	}

	@Override
	public void reactToRotation() {
		Log.d(TAG, "reactToRotation");

		mHeaderImage
				.setVisibility(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE
						: View.VISIBLE);

		TypedValue tv = new TypedValue();
		// Stays 0 when the theme does not resolve the attribute, which gives the header bar zero
		// height.
		int actionBarHeight = 0;
		if (getActivity().getTheme().resolveAttribute(
				android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					getResources().getDisplayMetrics());
		}

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight);
			params.setMargins(0, actionBarHeight, 0, 10);
			mHeaderBar.setLayoutParams(params);
		} else {

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight);
			params.setMargins(0, 0, 0, 10);
			mHeaderBar.setLayoutParams(params);
		}
	}

	private void initFields(View view) {
		Log.d(TAG, "initFields");

		// Visibility is also set here, so the image is correct before reactToRotation runs.
		mHeaderImage = (HalfSquareImageView) view
				.findViewById(R.id.settings_hsiv_header_image);
		mHeaderImage
				.setVisibility(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE
						: View.VISIBLE);
		mHeaderBar = (LinearLayout) view
				.findViewById(R.id.settings_ll_header_bar);
		mHeaderTitle = (TextView) view
				.findViewById(R.id.settings_tv_header_title);
		mSettingsDetailsContainer = (LinearLayout) view
				.findViewById(R.id.settings_ll_details_container);

	}

	/**
	 * Populate settings into container linear layout
	 */
	private void populateSettingsDetails() {
		Log.d(TAG, "populateSettingsDetails");

		// reset
		mSettingsDetailsContainer.removeAllViews();

		// Both strings stay empty if the package lookup fails, which hides the disclaimer row. On
		// success versionCode is the integer code as text, so it is never empty.
		String versionName = "";
		String versionCode = "";

		try {
			versionName = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName;
			versionCode = ""
					+ getActivity().getPackageManager().getPackageInfo(
							getActivity().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Cache
		if (Util.getArchivesFolder(getActivity()) != null) {
			// The cache row and the language row both appear only when Util.getArchivesFolder
			// returns a folder.
			View cacheRow = getActivity().getLayoutInflater().inflate(
					R.layout.list_item_labeled_info_action, null);

			TextView cacheLabel = (TextView) cacheRow
					.findViewById(R.id.tv_list_row_info_label);
			TextView cacheValue = (TextView) cacheRow
					.findViewById(R.id.tv_list_row_info_value);
			// The size text is recomputed from the folder path on every rebuild, which is how it
			// updates after deletion.
			String cacheValueString = Util.getFolderSize(Util
					.getArchivesFolder(getActivity()).toString());
			cacheValue.setText(cacheValueString);

			ImageButton cacheAction = (ImageButton) cacheRow
					.findViewById(R.id.ib_list_row_action);
			Drawable d1 = getActivity().getResources().getDrawable(
					R.drawable.delete_semi);
			cacheAction.setImageDrawable(d1);
			// Clicks reach onClick and are told apart by the ib_list_row_action id.
			cacheAction.setOnClickListener(this);

			if (mLanguageHandler != null) {
				cacheLabel.setText(mLanguageHandler.getStringForKey("cache_label"));
			}

			mSettingsDetailsContainer.addView(cacheRow);
		}
		
		// SSI Language
		if (Util.getArchivesFolder(getActivity()) != null) {
			View langRow = getActivity().getLayoutInflater().inflate(
					R.layout.list_item_action, null);

			TextView langLabel = (TextView) langRow
					.findViewById(R.id.tv_list_row_action_label);
			Button langButton = (Button) langRow
					.findViewById(R.id.btn_list_row_action_button);
			ImageButton langButtonIndicator = (ImageButton) langRow
					.findViewById(R.id.ib_list_row_action_indicator);
						
			if (mLanguageHandler != null) {
				langLabel.setText(mLanguageHandler.getStringForKey("ssi_language"));
				// The button keeps its layout text when no localization is loaded.
				if (mLanguageHandler.getLocalization() != null) {
					langButton.setText(mLanguageHandler.getLocalization().getName());
				}
				
			}

			// The button and its indicator both lead to the language list.
			langButton.setOnClickListener(this);
			langButtonIndicator.setOnClickListener(this);

			mSettingsDetailsContainer.addView(langRow);
		}

		// add 'disclaimer' row

		if (versionName != null && !versionName.isEmpty()) {
			// Built only when a version name was read.
			View disclaimerRow = getActivity().getLayoutInflater().inflate(
					R.layout.list_item_disclaimer, null);

			TextView versionTextView = (TextView) disclaimerRow
					.findViewById(R.id.tv_disclaimer_app_version);
			TextView copyrightLabelTextView = (TextView) disclaimerRow
					.findViewById(R.id.tv_disclaimer_copyright_label);
			TextView copyrightValueTextView = (TextView) disclaimerRow
					.findViewById(R.id.tv_disclaimer_copyright_value);
			TextView hidLabelTextView = (TextView) disclaimerRow
					.findViewById(R.id.tv_disclaimer_hid_label);
			TextView hidValueTextView = (TextView) disclaimerRow
					.findViewById(R.id.tv_disclaimer_hid_value);
			TextView developerLabelTextView = (TextView) disclaimerRow
					.findViewById(R.id.tv_disclaimer_developer_label);
			TextView developerValueTextView = (TextView) disclaimerRow
					.findViewById(R.id.tv_disclaimer_developer_value);

			// Stays empty without a handler, so the version text then starts with a space.
			String versionString = "";
			if (mLanguageHandler != null) {
				versionString = mLanguageHandler.getStringForKey("version_label");
				copyrightLabelTextView.setText(mLanguageHandler
						.getStringForKey("settings_copyright"));
				copyrightValueTextView.setText(mLanguageHandler
						.getStringForKey("settings_ssi_gmbh"));
				hidLabelTextView.setText(mLanguageHandler
						.getStringForKey("settings_hid"));
				hidValueTextView.setText(mLanguageHandler
						.getStringForKey("settings_ssi_gmbh"));
				developerLabelTextView.setText(mLanguageHandler
						.getStringForKey("settings_developer"));
				developerValueTextView.setText(mLanguageHandler
						.getStringForKey("settings_developer_value"));
			}

			// Example: label L, name 1.2 and code 34 give "L 1.2 (34)".
			if (versionCode != null && !versionCode.isEmpty()) {
				versionString = versionString + " " + versionName + " ("
						+ versionCode + ")";
			} else {
				versionString = versionString + " " + versionName;
			}
			versionTextView.setText(versionString);

			mSettingsDetailsContainer.addView(disclaimerRow);
		}

	}

	@Override
	public void onClick(View v) {
		Log.d(TAG, "onClick");

		int id = v.getId();

		// Ids not listed fall through to the empty default and are ignored.
		switch (id) {
		case R.id.btn_list_row_action_button:
			selectLanguage();
			break;
		case R.id.ib_list_row_action_indicator:
			selectLanguage();
			break;
		case R.id.ib_list_row_action:
			// The dialog gets this fragment so it can refresh the rows after deleting. It is shown
			// through the platform fragment manager because it is a platform DialogFragment, not a
			// support one.
			DeleteCacheDialogFragment dcdf = new DeleteCacheDialogFragment(this);
			dcdf.show(getActivity().getFragmentManager(), null);
			break;

		default:
		}

	}

	private void selectLanguage() {
		Log.d(TAG, "selectLanguage");

		// Starts the activity without waiting for a result.
		Intent intent = new Intent(getActivity(), LanguageListActivity.class);
		startActivity(intent);
	}	

	/**
	 * Public and static, as the framework requires of a fragment class; it reaches
	 * mLanguageHandler and populateSettingsDetails through the settings fragment it is given, so
	 * the lint check on fragment constructors is suppressed.
	 */
	@SuppressLint("ValidFragment")
	public static class DeleteCacheDialogFragment extends DialogFragment {

		/**
		 * Null when the framework recreates the dialog through the no-argument constructor; the
		 * row refresh after deletion is then skipped.
		 */
		private SettingsFragment mSettingsFragment;
		private LanguageHandler mLanguageHandler;

		/**
		 * Used by the framework on recreation. Both fields start null, and the handler is
		 * recovered in onCreateDialog.
		 */
		public DeleteCacheDialogFragment() {
		}

		public DeleteCacheDialogFragment(SettingsFragment settingsFragment) {
			mSettingsFragment = settingsFragment;
			mLanguageHandler = settingsFragment.mLanguageHandler;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			String clearCacheString = "";
			String okString = "";
			String cancelString = "";

			// Falls back to the host's handler when none was passed in, as happens after
			// recreation.
			if (mLanguageHandler == null && getActivity() instanceof MainActivity) {
				mLanguageHandler = ((MainActivity) getActivity()).getLanguageHandler();
			}

			// Without a handler, the title and button texts stay empty.
			if (mLanguageHandler != null) {
				clearCacheString = mLanguageHandler
						.getStringForKey("cache_delete_confirmation_message");
				okString = mLanguageHandler.getStringForKey("ALERT_OK");
				cancelString = mLanguageHandler.getStringForKey("ALERT_CANCEL");
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// Set the dialog title
			builder.setTitle(clearCacheString)
			// Set the action buttons
			.setPositiveButton(okString,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int id) {

							// reset sync time stamp when clear cache is
							// requested
							Util.setPrefLong(getActivity(), "lastSpotSync", 0L);

							// Clears the caches after the sync time reset, then rebuilds the
							// settings rows so the cache row shows the new size.
							Util.clearCaches(getActivity());

							if (mSettingsFragment != null) {
								mSettingsFragment.populateSettingsDetails();
							}
						}
					})
					.setNegativeButton(cancelString,
							new DialogInterface.OnClickListener() {
								// The button's default dismissal closes the dialog, and nothing is
								// cleared.
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// nothing to do here
								}
							});
			return builder.create();
		}
	}

}
